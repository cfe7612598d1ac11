package com.zenveria.android

import android.os.Looper
import androidx.lifecycle.LiveData
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.usbcamera.USBCameraManager
import com.zenveria.android.encoder.view.EncoderViewModel
import com.zenveria.android.viewer.view.ViewerViewModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** Runs [pump] and polls [check] every 20 ms until it holds, or fails after [seconds]. */
fun waitUntil(seconds: Long = 10, what: String = "condition", pump: () -> Unit = {}, check: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        pump()
        if (check()) return
        if (System.currentTimeMillis() > end) throw AssertionError("$what not met within $seconds s")
        Thread.sleep(20)
    }
}

/** Runs the main looper until [check] holds (LiveData posts land there), or fails after [seconds]. */
fun <T> LiveData<T>.await(seconds: Long = 5, check: (T?) -> Boolean = { it != null }): T? {
    try {
        waitUntil(seconds, "LiveData value", { shadowOf(Looper.getMainLooper()).idle() }) { check(value) }
    } catch (e: AssertionError) {
        throw AssertionError("LiveData did not reach the expected value; last: $value")
    }
    return value
}

/** The viewer's view model as its login screen sets it up. */
fun newViewerViewModel() = ViewerViewModel().apply {
    helper = PreferencesHelper(RuntimeEnvironment.getApplication())
    setupHelpers()
    loginSetup()
}

/** One process runs every test: the encoder's process-wide singletons start afresh, as in a new process. */
fun resetEncoderSingletons() {
    for ((type, field) in listOf(USBCameraManager::class.java to "usbCameraManager", Settings::class.java to "settings")) {
        runCatching { type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }
}

/** The encoder's view model as its activity sets it up, with [targetProfile] stored first when given. */
fun newEncoderViewModel(targetProfile: Int? = null): EncoderViewModel {
    resetEncoderSingletons()
    val context = RuntimeEnvironment.getApplication()
    return EncoderViewModel().apply {
        ph = PreferencesHelper(context)
        targetProfile?.let { ph.saveTargetProfile(it) }
        init(context)
    }
}

fun u32(v: Int): ByteArray = java.nio.ByteBuffer.allocate(4).putInt(v).array()

fun str32(s: String): ByteArray = java.nio.ByteBuffer.allocate(4 + s.length).putInt(s.length).put(s.toByteArray()).array()

/** Reads a str32 (u32 big-endian length, then the bytes) at [at]. */
fun ByteArray.str32(at: Int): String {
    val len = java.nio.ByteBuffer.wrap(this, at, 4).int
    return String(this, at + 4, len)
}

fun gzip(text: String) = ByteArrayOutputStream().also { b -> GZIPOutputStream(b).use { it.write(text.toByteArray()) } }.toByteArray()

/** A 32 2F configuration push, as the server sends it to either program. */
fun config(json: String) = byteArrayOf(0x32, 0x2F, 1, -1, -1) + u32(json.length) + json.toByteArray()

/** The server's stream-status message (101) with [xml]. */
fun streamStatus(xml: String) = byteArrayOf(101) + u32(xml.length) + xml.toByteArray()
