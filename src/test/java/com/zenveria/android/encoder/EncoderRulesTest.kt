package com.zenveria.android.encoder

import android.widget.CompoundButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer
import android.media.Image
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.CompressionThread
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.QueueData
import com.zenveria.android.encoder.videoprocessing.Scale
import com.zenveria.android.encoder.videoprocessing.VideoProcessingThread
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Rules the encoder's screens rest on: settings tabs to the running encoder, server profiles, reconnecting. */
@RunWith(RobolectricTestRunner::class)
class EncoderRulesTest {
    private val links = Links()
    private val encoder = EncoderApp()

    @After
    fun close() {
        encoder.close()
        links.close()
    }

    /** The login's video stream info (stream 2): width, height, frame interval. */
    private fun videoInfo() = ByteBuffer.wrap(links.peer.expect(what = "video stream info") { it.size == 16 && it[0] == 0x01.toByte() && it[1] == 2.toByte() })
        .let { listOf(it.getInt(4), it.getInt(8), it.getInt(12)) }

    /** What the tabs set reaches the encoder when the settings screen is left (it reconnects with them). */
    @Test
    fun settingsTabsApplyWhenLeft() {
        encoder.logIn(links.peer)
        encoder.settingsTab(6)
        encoder.view<Spinner>(R.id.scaling_pick_sw).setSelection(3)
        encoder.settingsTab(1)
        encoder.view<CompoundButton>(R.id.r90_rb).isChecked = true
        encoder.view<CompoundButton>(R.id.live_video_sw).isChecked = false
        encoder.settingsTab(3)
        encoder.view<Spinner>(R.id.fps_pick_sw).setSelection(4)
        encoder.until { encoder.viewModel.settings.archiver_fps == 30 }
        encoder.click(R.id.ic_back)
        links.next(encoder)
        with(encoder.viewModel.settings) {
            // Scaling option n is the scaler flag 1 shl n.
            assertEquals(listOf(8, 90, 30), listOf(sws_scaling, rotation, archiver_fps))
            assertFalse(live_video_enabled)
        }
    }

    /**
     * Without the profile editing permission the server's profiles replace the local ones (sizes from their
     * resolution), its default profile is taken, and the profiles tab only shows them.
     */
    @Test
    fun serverProfilesReplaceTheLocalOnes() {
        encoder.logIn(links.peer)
        val config = """{"profileEditingPermission":false,"defaultProfile":"1280*720 25fps 1500kbps","profiles":[""" +
            """{"name":"low","resolution":"640*480 VGA","frames":10,"bitrate":300},""" +
            """{"name":"high","resolution":"1280*720","frames":25,"bitrate":1500}]}"""
        links.peer.send(config(config))
        links.next(encoder)
        assertEquals(listOf(1280, 720, 40), videoInfo())
        assertEquals(listOf(640 to 480, 1280 to 720), encoder.viewModel.encoderSettings.profiles.map { it.height to it.width })

        encoder.click(R.id.iv_profile)
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().menu.size())
        encoder.settingsTab(5)
        val list = encoder.view<RecyclerView>(R.id.profiles_rv)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        encoder.until { true }
        assertEquals(encoder.activity.getString(R.string.profile_permission), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.encoderSettingsMainFragment, encoder.destination)
    }

    /** A link the server drops is counted down on the label and made again. */
    @Test
    fun aDroppedLinkIsCountedDownAndMadeAgain() {
        encoder.logIn(links.peer)
        encoder.until(what = "connected") { encoder.text(R.id.tv_label).startsWith("Connected") }
        links.drop()
        encoder.until(10, "countdown") { encoder.text(R.id.tv_label).startsWith(encoder.activity.getString(R.string.connecting_in)) }
        links.next(encoder, 15)
        encoder.until(what = "connected again") { encoder.text(R.id.tv_label).startsWith("Connected") }
    }

    /**
     * Frames converted to NV21 in Kotlin (the native scaler is not there): greys keep neutral chroma, from RGB and
     * RGBA alike, and a frame put in turned by 90 degrees comes out turned whole, at the turned size.
     */
    @Test
    fun convertedFramesKeepGreysNeutralAndTurnWhole() {
        for ((format, bytes) in listOf(ImageType.RGB to 3, ImageType.RGBA to 4)) {
            val grey = ByteArray(4 * 2 * bytes) { 200.toByte() }
            val nv21 = Scale.getSingletonObject(0)!!.ScaleRotateAndOverlay(grey, 4, 2, format, 0, 4, 2, ImageType.NV21, IntArray(0), 2)
            assertEquals("$format chroma", List(4) { 128 }, nv21.drop(8).map { it.toInt() and 0xFF })
        }

        val frames = LinkedBlockingQueue<Pair<List<Int>, ByteArray>>()
        val processing = VideoProcessingThread(object : ICameraListener {
            override fun onReciveImage(image: Image, rotation: Int, scaleMode: ScaleMode) {}
            override fun onReciveDatas(width: Int, height: Int, imageType: ImageType, datas: ByteArray, aWidth: Int, aHeight: Int, adatas: ByteArray?, rotation: Int) {
                frames.add(listOf(width, height) to datas)
            }
            override fun onReceiveVideoFrame(width: Int, height: Int, imageType: ImageType, datas: ByteArray, rotation: Int) {}
            override fun needRestartCamera() {}
        }, Settings().apply { width = 4; height = 8 })
        processing.start()
        // 8 x 4 RGB, white in its left column: turned clockwise, that column is the top row of a 4 x 8 frame.
        val rgb = ByteArray(8 * 4 * 3) { if (it / 3 % 8 == 0) -1 else 0 }
        processing.putVideoFrame(8, 4, ImageType.RGB, rgb, 90)
        val (size, nv21) = frames.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no processed frame")
        processing.stopProcessing()
        assertEquals(listOf(4, 8), size)
        assertEquals(List(4) { 235 } + List(28) { 16 }, nv21.take(32).map { it.toInt() and 0xFF })
    }

    /** NALs queued for sending go out with the encoder's microsecond timestamps as milliseconds. */
    @Test
    fun queuedNalsAreSentWithMillisecondTimestamps() {
        encoder.logIn(links.peer)
        val sender = CompressionThread(encoder.viewModel.encoderManager, encoder.viewModel.encoderVideoDataProcessor!!)
        sender.setRunning(true)
        sender.start()
        sender.addToQueue(QueueData().apply { type = QueueData.TYPE.H264_NAL; data = byteArrayOf(0, 0, 0, 1, 0x41, 1); timeStampUS = 3_000_000 })
        val packet = links.peer.expect(what = "video PACKET_DATA") { it.size > 10 && it[0] == 0x07.toByte() && it[1] == 2.toByte() }
        sender.setRunning(false)
        assertEquals(3000, ByteBuffer.wrap(packet, 2, 4).int)
    }
}
