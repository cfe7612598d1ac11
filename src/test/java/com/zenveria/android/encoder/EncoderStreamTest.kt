package com.zenveria.android.encoder

import com.zenveria.android.LoopbackPeer
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.encoder.view.EncoderViewModel
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.str32
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EncoderStreamTest {
    private val peer = LoopbackPeer()
    private val context = RuntimeEnvironment.getApplication()
    private val viewModel = EncoderViewModel().apply {
        ph = PreferencesHelper(context)
        init(context)
    }

    @After
    fun close() {
        viewModel.disconnect()
        peer.close()
    }

    @Test
    fun logsInStreamsAfterStartAndCountsPingEchoes() {
        viewModel.connect("127.0.0.1", peer.port, 0, "cam1")

        assertEquals("cam1", peer.expect(what = "STREAM_ID") { it[0] == 0x0B.toByte() }.str32(1))
        assertArrayEquals(byteArrayOf(0x11, 1), peer.expect(what = "INFO") { it[0] == 0x11.toByte() })
        assertTrue(String(peer.expect(what = "XML") { it[0] == 0x0D.toByte() }).contains("<vars>"))
        peer.expect(what = "video stream info") { it[0] == 0x01.toByte() }
        peer.expect(what = "zero-length frame") { it.isEmpty() }

        peer.send(byteArrayOf(9))
        val width = viewModel.settings.width
        val height = viewModel.settings.height
        val frame = ByteArray(width * height * 3 / 2) { (it % 251).toByte() }
        var feeding = true
        val camera = thread {
            while (feeding) {
                viewModel.onReciveDatas(width, height, ImageType.NV21, frame, width, height, null, 0)
                Thread.sleep(40)
            }
        }
        val video = try {
            peer.expect(seconds = 10, what = "video PACKET_DATA") { it[0] == 0x07.toByte() && it[1] == 2.toByte() }
        } finally {
            feeding = false
            camera.join()
        }
        assertTrue(video.size > 10)

        // While sending, the encoder pings every second; the server's echo (flag 1) is what it counts.
        val ping = peer.expect(what = "ping") { it[0] == 0x0C.toByte() && it.size == 6 && it[5] == 0.toByte() }
        peer.send(ping.copyOf().also { it[5] = 1 })
        val count = java.nio.ByteBuffer.wrap(ping, 1, 4).int
        val end = System.currentTimeMillis() + 5000
        while (viewModel.encoderManager.ping_receive_value != count && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(count, viewModel.encoderManager.ping_receive_value)
    }
}
