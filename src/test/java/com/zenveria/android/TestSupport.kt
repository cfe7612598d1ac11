package com.zenveria.android

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [check] holds (LiveData posts land there), or fails after [seconds]. */
fun <T> LiveData<T>.await(seconds: Long = 5, check: (T?) -> Boolean = { it != null }): T? {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check(value)) return value
        if (System.currentTimeMillis() > end) throw AssertionError("LiveData did not reach the expected value; last: $value")
        Thread.sleep(20)
    }
}

fun u32(v: Int): ByteArray = java.nio.ByteBuffer.allocate(4).putInt(v).array()

/** Reads a str32 (u32 big-endian length, then the bytes) at [at]. */
fun ByteArray.str32(at: Int): String {
    val len = java.nio.ByteBuffer.wrap(this, at, 4).int
    return String(this, at + 4, len)
}
