package com.zenveria.android.encoder

import com.zenveria.android.LoopbackPeer
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.newEncoderViewModel
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncoderSettingsTest {
    private val peer = LoopbackPeer()
    private val viewModel = newEncoderViewModel(targetProfile = 4)

    @After
    fun close() {
        viewModel.disconnect()
        peer.close()
    }

    /** connect hands the picked profile, the typed server and the stored settings to Settings.setValues. */
    @Test
    fun connectMapsProfileServerAndSettings() {
        viewModel.encoderSettings.liveAudio = false
        viewModel.connect(" 127.0.0.1 ", peer.port, 0, "cam9 ")
        // The login's INFO and its XML, which carries the encoder's <vars>.
        assertArrayEquals(byteArrayOf(0x11, 1), peer.expect(what = "INFO") { it[0] == 0x11.toByte() })
        assertTrue(String(peer.expect(what = "XML") { it[0] == 0x0D.toByte() }).contains("<vars>"))

        with(viewModel.settings) {
            assertEquals(4, curProfile)
            assertEquals(listOf(1280, 720, 10, 1000), listOf(width, height, fps, kbps))
            assertEquals(listOf("127.0.0.1", peer.port, "cam9"), listOf(hostname, port, stream_id))
            assertEquals(ConnectionType.NoEncryption, connectionType)
            assertFalse(enable_amr_stream)
        }
        // The login's video stream info carries them: stream 2 of 2 (no audio stream), 1280 x 720, 100 ms a frame.
        val info = peer.expect(what = "video stream info") { it[0] == 0x01.toByte() && it[1] == 2.toByte() }
        assertEquals(2.toByte(), info[2])
        val words = ByteBuffer.wrap(info, 4, 12)
        assertEquals(listOf(1280, 720, 100), List(3) { words.int })
    }
}
