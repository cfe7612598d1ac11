package com.zenveria.android.encoder

import android.view.View
import com.zenveria.android.R
import com.zenveria.android.combined.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test (its name keeps it out of `mvn test`): runs the encoder under Robolectric against a video server, e.g. the
 * stand-in `java stubs/server/VideoServer.java`, streaming the USB camera stand-in, and prints what its screens show.
 *   mvn -B test -Dtest=RunEncoder -Dserver=127.0.0.1:8000 -Did=cam1 -Dseconds=60
 * `#launcher` starts from the combined launcher and taps its encoder button first.
 */
@RunWith(RobolectricTestRunner::class)
class RunEncoder {
    private val server = System.getProperty("server", "127.0.0.1:8000")
    private val id = System.getProperty("id", "cam1")
    private val seconds = System.getProperty("seconds", "60").toLong()

    @Test
    fun encoder() = run(EncoderApp())

    @Test
    fun launcher() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("combined launcher: ${launcher.findViewById<android.widget.TextView>(R.id.logoTV).text}, buttons encoder and viewer")
        launcher.findViewById<View>(R.id.button_encoder).performClick()
        println("tapped encoder: starts ${shadowOf(launcher).nextStartedActivity.component!!.className}")
        run(EncoderApp())
    }

    private fun run(encoder: EncoderApp) = encoder.use {
        println("encoder: ${it.activity.resources.getResourceEntryName(it.destination)}")
        it.usbCamera()
        it.until(what = "USB camera") { it.viewModel.settings.usbdevice != null }
        println("USB camera attached: ${it.viewModel.settings.usbdevice!!.productName}")
        it.connectTo(server.substringBefore(':'), server.substringAfter(':'), id)
        it.until(what = "record screen") { it.destination == R.id.encoderVideoRecordFragment }
        it.selectCamera(R.id.btn_usb)
        println("record screen, camera ${it.viewModel.settings.currentCamera}")
        val end = System.currentTimeMillis() + seconds * 1000
        var shown = ""
        while (System.currentTimeMillis() < end) {
            it.until { true }
            val now = "label \"${it.text(R.id.tv_label)}\"" +
                (if (it.view<View>(R.id.tv_sending).visibility == View.VISIBLE) ", ${it.text(R.id.tv_sending)}" else "")
            if (now != shown) println("${java.time.LocalTime.now().withNano(0)} $now").also { shown = now }
            Thread.sleep(200)
        }
    }
}
