package com.zenveria.android.encoder

import android.content.ContentValues
import android.provider.MediaStore
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.await
import com.zenveria.android.encoder.model.EncoderSettings
import com.zenveria.android.encoder.videoprocessing.Archiver
import com.zenveria.android.encoder.view.EncoderViewModel
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.newEncoderViewModel
import com.zenveria.android.u32
import com.zenveria.android.waitUntil
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Server commands that EncoderManager's message processors act on, and the auto-profile rules of the output thread. */
@RunWith(RobolectricTestRunner::class)
class EncoderCommandsTest {
    private val peer = LoopbackPeer()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var viewModel: EncoderViewModel

    @After
    fun close() {
        viewModel.disconnect()
        peer.close()
    }

    /** Connects with the stored [profile] and [settings] and waits for the end of the login sequence. */
    private fun connect(profile: Int = 0, settings: EncoderSettings.() -> Unit = {}) {
        viewModel = newEncoderViewModel(profile).apply { encoderSettings.settings() }
        viewModel.connect("127.0.0.1", peer.port, 0, "cam1")
        peer.expect(what = "zero-length frame") { it.isEmpty() }
    }

    /** A profile change restarts the connection with the new profile; its last step asks for a camera restart. */
    private fun restarted() {
        viewModel.needRestartCamera.await(15) { it == true }
        assertEquals(viewModel.ph.targetProfile, viewModel.settings.curProfile)
    }

    /** Auto profile (FE 08 01), as the server sends it and the encoder answers it. */
    private fun auto(decrease: Int, change: Int, target: Int, seconds: Int, progressive: Int) =
        byteArrayOf(-2, 8, 1, decrease.toByte(), change.toByte(), target.toByte()) + u32(seconds) + byteArrayOf(progressive.toByte())

    /** Reads a capabilities reply (FE 03 01) to its last byte; returns the current camera after checking the rest. */
    private fun capabilities(): Int {
        val reply = ByteBuffer.wrap(peer.expect(what = "capabilities") { it.size > 3 && it[0] == (-2).toByte() && it[1] == 3.toByte() })
        fun byte() = reply.get().toInt() and 0xFF
        fun text() = String(ByteArray(byte()).also { reply.get(it) })
        reply.position(9)
        val profiles = byte()
        assertEquals(viewModel.settings.curProfile, byte())
        assertEquals(viewModel.settings.profiles.map { it.name }, List(profiles) { text() })
        val inputs = byte()
        val camera = byte()
        assertEquals(viewModel.settings.encoder_inputs.toList(), List(inputs) { byte() to text() })
        repeat(3) { byte() }
        assertEquals(listOf(1 to "Torch", 2 to "Auto Focus"), List(byte()) { byte() to text() })
        assertEquals("bytes after the camera functions", 0, reply.remaining())
        return camera
    }

    @Test
    fun serverCommandsReachTheEncoder() {
        connect()
        peer.send(byteArrayOf(9))
        assertEquals(CameraType.BackCamera.ordinal, capabilities())
        peer.expect(what = "auto profile") { it[0] == (-2).toByte() && it[1] == 8.toByte() }
        viewModel.isSending.await { it == true }

        // While sending, the encoder pings every second (flag 0).
        peer.expect(what = "ping") { it[0] == 0x0C.toByte() && it.size == 6 && it[5] == 0.toByte() }
        // A ping echo is read unsigned (0xC8 is 200, not -56).
        peer.send(byteArrayOf(0x0C, 0, 0, 0, 0xC8.toByte(), 1))
        waitUntil(5, "ping value 200") { viewModel.encoderManager.ping_receive_value == 200 }

        // Auto profile: decrease, change, target 3, every 30 s, progressive; taken over and echoed.
        peer.send(auto(1, 1, 3, 30, 1))
        assertArrayEquals(auto(1, 1, 3, 30, 1), peer.expect(what = "auto profile echo") { it[0] == (-2).toByte() && it[1] == 8.toByte() })
        with(viewModel.encoderSettings) {
            assertEquals(listOf(true, true, 3, 30, true), listOf(autoIncrementProfile, autoChangeProfile, targetProfile, profileAutoChangeTime, progressiveProfile))
        }

        // Input change to the front camera: the camera restarts and the inputs are announced again.
        peer.send(byteArrayOf(-2, 6, 1, CameraType.FrontCamera.ordinal.toByte()))
        viewModel.needRestartCamera.await { it == true }
        assertEquals(CameraType.FrontCamera.ordinal, capabilities())

        peer.send(byteArrayOf(0x0A))
        viewModel.isSending.await { it == false }
    }

    /** The server's archive commands: listing (32 19), download in segments (32 0A), delete (32 18); only inside the records folder. */
    @Test
    fun archiveIsListedDownloadedAndDeleted() {
        connect()
        val records = File(viewModel.settings.internalStoreage).apply { mkdirs() }
        val clip = File(records, "20240105_101500_1_Back Camera.3gp").apply { writeBytes(ByteArray(12000) { it.toByte() }) }
        val outside = File(records.parentFile, "secret.3gp").apply { writeBytes(ByteArray(10)) }
        val name = "20240105_101500_1_Back Camera.mp4"
        fun vb20(type: Int, id: Int, text: String) = byteArrayOf(0x32, type.toByte(), 1, 0, id.toByte(), 3) + text.toByteArray()
        // On API 29+ the listing comes from MediaStore, where FileWriter registers each closed recording.
        context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, name)
            put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Video.Media.SIZE, clip.length())
            put(MediaStore.Video.Media.RELATIVE_PATH, Archiver.archive_media_path)
        })

        peer.send(vb20(0x19, 7, "01012000000000" + "01012100000000"))
        val listing = peer.expect(what = "listing") { it[0] == 0x32.toByte() && it[1] == 0x19.toByte() }
        assertEquals(listOf(0, 7, 3), listing.copyOfRange(3, 6).map { it.toInt() })
        val gz = listing.copyOfRange(38, listing.size)
        assertEquals(MessageDigest.getInstance("MD5").digest(gz).joinToString("") { "%02x".format(it) }, String(listing, 6, 32))
        assertEquals("! ! ! ! 12000 M 0 0 $name\r\n", GZIPInputStream(gz.inputStream()).readBytes().decodeToString())

        peer.send(vb20(0x0A, 8, name))
        val segments = List(3) { n -> peer.expect(what = "segment $n") { it[0] == 0x32.toByte() && it[1] == 0x0A.toByte() } }
        for ((index, segment) in segments.withIndex()) {
            assertEquals(listOf(2, 0, 8, 1), segment.copyOfRange(2, 6).map { it.toInt() })
            assertEquals(listOf(5000, 3, index), ByteBuffer.wrap(segment, 6, 12).let { b -> List(3) { b.int } })
        }
        assertArrayEquals(clip.readBytes(), segments.map { it.copyOfRange(18, it.size) }.reduce { a, b -> a + b })
        peer.send(vb20(0x0A, 9, "../secret.mp4"))
        assertArrayEquals(byteArrayOf(0x32, 0x0A, 2, 0, 9, 0), peer.expect(what = "refusal") { it[0] == 0x32.toByte() && it[1] == 0x0A.toByte() })

        peer.send(vb20(0x18, 10, "../secret.mp4"))
        peer.send(vb20(0x18, 11, name))
        waitUntil(5, "clip deleted") { !clip.exists() }
        assertTrue(outside.exists())
    }

    /** With auto decrease on (after 1 ping of lag), pings the server leaves unanswered step the profile down by one. */
    @Test
    fun unansweredPingsStepTheProfileDown() {
        connect(profile = 3) {
            autoIncrementProfile = true
            profileDecreaseTime = 1
        }
        peer.send(byteArrayOf(9))
        assertEquals(2, viewModel.defaultProfile.await(10) { it != 0 })
        assertEquals(2, viewModel.ph.targetProfile)
        restarted()
    }

    /** Progressive auto change toward a target past the last profile steps no further than the last one (7 of 8). */
    @Test
    fun progressiveAutoChangeStopsAtTheLastProfile() {
        connect(profile = 7)
        peer.send(auto(0, 1, 10, 0, 1))
        assertEquals(7, viewModel.defaultProfile.await(10) { it != 0 })
        assertEquals(7, viewModel.ph.targetProfile)
        restarted()
    }
}
