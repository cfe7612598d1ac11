package com.zenveria.android.encoder

import android.view.View
import com.zenveria.android.R
import com.zenveria.android.combined.view.MainActivity
import com.zenveria.android.e2e.installMicrophone
import android.media.MediaFormat
import com.zenveria.android.combined.model.Settings
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowMediaCodec
import java.io.ByteArrayOutputStream
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test (its name keeps it out of `mvn test`): runs the encoder under Robolectric against a video server, e.g. the
 * stand-in `java stubs/server/VideoServer.java`, streaming the USB camera stand-in (H.264 by libx264 through Debian's
 * ffmpeg), and prints what its screens show.
 *   mvn -B test -Dtest=RunEncoder#encoder -Dserver=127.0.0.1:8000 -Did=cam1 -Dseconds=60
 * `#launcher` starts from the combined launcher and taps its encoder button first.
 */
@RunWith(RobolectricTestRunner::class)
class RunEncoder {
    private val server = System.getProperty("server", "127.0.0.1:8000")
    private val id = System.getProperty("id", "cam1")
    private val seconds = System.getProperty("seconds", "60").toLong()

    @Before
    fun platform() {
        installMicrophone() // a 440 Hz tone, paced like a microphone (Robolectric's AudioRecord returns at once)
        installX264()
    }

    @Test
    fun encoder() = run(EncoderApp())

    @Test
    fun launcher() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("combined launcher: ${launcher.findViewById<android.widget.TextView>(R.id.logoTV).text}, buttons encoder and viewer")
        launcher.findViewById<View>(R.id.button_encoder).performClick()
        val started = shadowOf(launcher).nextStartedActivity
        println("tapped encoder: starts ${started.component!!.className}")
        run(EncoderApp(started))
    }

    private fun run(encoder: EncoderApp) = encoder.use {
        try {
            println("encoder: ${it.activity.resources.getResourceEntryName(it.destination)}")
            it.usbCamera()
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
        } finally {
            synchronized(x264) { x264.values.forEach { it.process.destroy() } }
        }
    }

    private val x264 = HashMap<Pair<Int, Int>, X264>()

    /**
     * The platform H.264 encoder on this host (Robolectric's MediaCodec only copies its input): libx264 through
     * Debian's ffmpeg, one process per frame size (the stream's and the archive's), so the server gets real H.264.
     */
    private fun installX264() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1920 * 1088 * 3 / 2, 1 shl 20) { input, output ->
            val frame = ByteArray(input.remaining()).also { input.get(it) }
            val settings = Settings.getSingletonObject()
            val width = listOf(settings.width, settings.archiver_width).firstOrNull { frame.size * 2 % (3 * it) == 0 }
            if (width != null) {
                val size = width to frame.size * 2 / (3 * width)
                output.put(synchronized(x264) { x264.getOrPut(size) { X264(size.first, size.second) } }.encode(frame))
            }
        })
    }

    private class X264(width: Int, height: Int) {
        val process: Process = ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "rawvideo", "-pix_fmt", "nv12",
            "-s", "${width}x$height", "-i", "-", "-c:v", "libx264", "-preset", "ultrafast", "-tune", "zerolatency", "-g", "50",
            "-x264-params", "repeat-headers=1", "-flush_packets", "1", "-f", "h264", "-").start()

        private var started = false

        /** Writes one NV12 frame and returns what the encoder gives for it (until its output pauses). */
        @Synchronized
        fun encode(frame: ByteArray): ByteArray {
            process.outputStream.apply { write(frame); flush() }
            val out = ByteArrayOutputStream()
            var last = 0L
            // The first frame waits for ffmpeg to start.
            val end = System.currentTimeMillis() + if (started) 1000 else 10000
            started = true
            while (System.currentTimeMillis() < end) {
                val n = process.inputStream.available()
                if (n > 0) out.write(process.inputStream.readNBytes(n)).also { last = System.currentTimeMillis() }
                else if (out.size() > 0 && System.currentTimeMillis() - last > 15) break
                else Thread.sleep(2)
            }
            return out.toByteArray()
        }
    }
}
