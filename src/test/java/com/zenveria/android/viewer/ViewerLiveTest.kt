/*
 * Tests the live view opened from the stream list, with a LoopbackPeer playing the server and the
 * test checking the bytes the viewer sends back. Robolectric's ShadowMediaCodec stands in for the
 * platform decoders. The setup registers an H.264 decoder that counts each queued input in
 * decoded, and the audio test adds an Opus decoder that records each packet. A typical test opens
 * the live page with openLive, sends stream info and parameter sets through startVideo so the page
 * builds its SurfaceView, and fires the surface callbacks by hand. It then sends frames or control
 * messages and waits with until or receive. After each test the app is closed before the peer.
 */
package com.zenveria.android.viewer

import android.graphics.Color
import android.media.MediaFormat
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.R
import com.zenveria.android.e2e.PcmCapture
import com.zenveria.android.e2e.installMicrophone
import com.zenveria.android.str32
import com.zenveria.android.u32
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/** The live view (V5-V7) opened from the stream list; the test plays the server on both of the viewer's links. */
@RunWith(RobolectricTestRunner::class)
class ViewerLiveTest {
    /**
     * One peer per test; openLive connects to it, and close() shuts it down after the app.
     */
    private val peer = LoopbackPeer()
    /**
     * Atomic because the codec callback may run on a thread other than the test's, which reads the
     * count inside until.
     */
    private val decoded = AtomicInteger()
    private lateinit var app: ViewerApp

    @Before
    fun start() {
        // The platform's H.264 decoder: counts what CodecHelper queues into it.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output ->
            decoded.incrementAndGet()
            output.put(input)
        })
        // Built in @Before, so every test starts from a fresh instance; the field is lateinit
        // because it is set only here.
        app = ViewerApp()
    }

    @After
    fun close() {
        app.close()
        peer.close()
    }

    /**
     * Writes a 4-byte length followed by the bytes; nal32(0x65, 1, 2, 3) is 4 + 4 = 8 bytes.
     */
    private fun nal32(vararg nal: Byte) = u32(nal.size) + nal

    /** Stream info (video 320x240 on stream 2) and the parameter sets: the live page builds its video surface. */
    private fun startVideo(video: LoopbackPeer): SurfaceView {
        video.send(byteArrayOf(0x0E, 1, 2, 2, 0, 0, 0, 0) + u32(320) + u32(240) + u32(40))
        // 0x67 and 0x68 open H.264 NAL units of types 7 and 8, the sequence and picture parameter
        // sets.
        video.send(byteArrayOf(4, 2) + nal32(0x67, 0x42, 0, 0x1E) + nal32(0x68, 0xCE.toByte(), 0x3C))
        // The page adds its SurfaceView as the frame's only child once it has both the stream info
        // and the parameter sets.
        app.until(what = "video surface") { app.view<FrameLayout>(R.id.videoFrame).childCount == 1 }
        return app.view<FrameLayout>(R.id.videoFrame).getChildAt(0) as SurfaceView
    }

    @Test
    fun v5LiveVideoIsDecodedWithItsLabelsThenWaitsAndCloses() {
        val video = app.openLive(peer, config = """{"showBandwidth":true}""")
        // Before any video arrives, the waiting overlay is shown.
        assertEquals(View.VISIBLE, app.view<View>(R.id.w84s).visibility)
        val surface = startVideo(video)
        app.until(what = "codec label") { app.view<TextView>(R.id.tv_codec).text == "H264" && app.view<View>(R.id.w84s).visibility == View.GONE }
        // The platform creates the surface: the decoder starts on it.
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        // Frames at 25 fps for over a second: the kbps label is worked out every half second.
        for (i in 0 until 30) {
            // 0x65 opens an H.264 IDR slice. The NAL is 500 bytes, and with its 4-byte length the
            // payload is 504, the length given just before it; timestamps step by 40 ms, which is
            // 25 frames a second.
            video.send(byteArrayOf(6, 2) + u32(i * 40) + u32(504) + nal32(0x65, *ByteArray(499) { it.toByte() }))
            Thread.sleep(40)
        }
        app.until(what = "frames decoded, kbps shown") {
            // The suffix is stripped from the label and the rest parsed; text that does not parse
            // counts as not yet shown.
            decoded.get() > 30 && app.view<TextView>(R.id.tv_kbps).text.removeSuffix(" kb/s").toString().toFloatOrNull()?.let { it > 0 } == true
        }
        // A one-byte message from the server brings the waiting overlay back without closing the
        // page.
        video.send(byteArrayOf(7))
        app.until(what = "waiting for source") { app.view<View>(R.id.w84s).visibility == View.VISIBLE }
        app.click(R.id.iv_close)
        // Closing the page sends the single byte 10, which the test names STOP, before the app
        // returns to the stream list.
        app.receive(video, "STOP") { it.contentEquals(byteArrayOf(10)) }
        app.until(what = "back to the stream list") { app.destination == R.id.viewerMainFragment }
    }

    @Test
    fun v6LiveControlsReachTheEncoder() {
        val video = app.openLive(peer, config = """{"recordButton":true}""")
        val surface = startVideo(video)
        // Capabilities: PTZ up-left, zoom in/out and aux; profiles High/Low; cameras Back (0) and Front (1); aux 3 "Light".
        video.send(byteArrayOf(-2, 3, 1, 0, 0) + u32(16 or 256 or 512 or 524288) + byteArrayOf(2, 0, 4) + "High".toByteArray() +
            byteArrayOf(3) + "Low".toByteArray() + byteArrayOf(2, 0, 0, 4) + "Back".toByteArray() + byteArrayOf(1, 5) +
            "Front".toByteArray() + byteArrayOf(0, 0, 0, 1, 3, 5) + "Light".toByteArray())
        // Waiting until auxiliariesList holds Light shows the capability message has been read, so
        // the controls below have something to act on.
        app.until(what = "capabilities") { app.viewModel.auxiliariesList.value == listOf("Light") }

        app.click(R.id.iv_profiles)
        // The shadow does not click menu items, so item id 1 is handed straight to the menu's
        // listener; that id is the last byte of the expected request.
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(1)) }
        app.receive(video, "profile switch") { it.contentEquals(byteArrayOf(-2, 5, 1, 1)) }

        // PTZ is locked until the lock overlay is tapped; then a drag up-left moves and the release stops.
        app.touch(surface, MotionEvent.ACTION_DOWN)
        app.until(what = "PTZ lock shown") { app.view<View>(R.id.ptz_lock).visibility == View.VISIBLE }
        app.click(R.id.ptz_lock)
        app.touch(surface, MotionEvent.ACTION_DOWN)
        // Only the size and the first four bytes are checked; the last two are left open.
        app.receive(video, "PTZ up-left") { it.size == 6 && it.copyOf(4).contentEquals(byteArrayOf(-2, 4, 1, 5)) }
        app.touch(surface, MotionEvent.ACTION_UP)
        // Releasing the touch sends a stop whose two trailing bytes are zero.
        app.receive(video, "PTZ stop") { it.contentEquals(byteArrayOf(-2, 4, 1, 18, 0, 0)) }
        app.touch(app.view(R.id.iv_zoomIn), MotionEvent.ACTION_DOWN)
        app.receive(video, "zoom in") { it.contentEquals(byteArrayOf(-2, 4, 1, 9, 0, 0)) }

        app.click(R.id.iv_aux)
        val aux = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.aux_rv)
        app.until { aux.childCount == 1 }
        aux.getChildAt(0).findViewById<View>(R.id.toggle_on).performClick()
        // Row 0 is Light, output 3; switching it on ends the request with 3 and then 1.
        app.receive(video, "aux on") { it.contentEquals(byteArrayOf(-2, 4, 1, 19, 3, 1)) }

        app.click(R.id.iv_bookmark)
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.et_choice).setText("door")
            findViewById<View>(R.id.tv_ok).performClick()
        }
        val bookmark = app.receive(video, "bookmark") { it[0] == 0x32.toByte() && it[1] == 0x2B.toByte() }
        // The camera name starts at offset 9, and its 4-byte length plus "cam1" end at 17, where
        // the bookmark text starts: camera 0, a bar, then the typed word.
        assertEquals(listOf("cam1", "0|door"), listOf(bookmark.str32(9), bookmark.str32(17)))

        // Recording status of camera 0 (off): the record icon shows; tapping it asks to switch recording on.
        video.send(byteArrayOf(0x32, 0x26, 1, -1, -1) + u32(4) + "cam1".toByteArray() + byteArrayOf(1, 0, 7, 0, 4) + "Back".toByteArray() + byteArrayOf(0))
        app.until(what = "record icon") { app.view<View>(R.id.ivRecStatus).visibility == View.VISIBLE }
        app.click(R.id.ivRecStatus)
        // The request for camera 0 ends with that camera and then 1, which switches recording on.
        app.receive(video, "recording on") { it.contentEquals(byteArrayOf(0x32, 0x1B, 3, -1, -1) + u32(4) + "cam1".toByteArray() + byteArrayOf(0, 1)) }

        // A camera switch (which drops the PTZ and aux capabilities until the encoder sends its new ones).
        app.click(R.id.iv_cam)
        val cameras = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.camera_rv)
        app.until { cameras.childCount == 2 }
        // Row 1 is Front, camera 1, and the request ends with that 1.
        cameras.getChildAt(1).performClick()
        app.receive(video, "camera switch") { it.contentEquals(byteArrayOf(-2, 6, 1, 1)) }

        app.click(R.id.iv_hideUI)
        // Hiding the UI hides the navigation panel and leaves only the button that brings it back.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(app.view<View>(R.id.navPanel).visibility, app.view<View>(R.id.iv_showUI).visibility))
        app.click(R.id.iv_showUI)
        assertEquals(View.VISIBLE, app.view<View>(R.id.navPanel).visibility)

        // The new camera's two aux outputs: the row of Light, switched on, re-used for Gate shows neither side on.
        video.send(byteArrayOf(-2, 3, 1, 0, 0) + u32(524288) + byteArrayOf(0, 0, 2, 1, 0, 4) + "Back".toByteArray() + byteArrayOf(1, 5) +
            "Front".toByteArray() + byteArrayOf(0, 0, 0, 2, 3, 5) + "Light".toByteArray() + byteArrayOf(4, 4) + "Gate".toByteArray())
        app.until(what = "two aux outputs") { app.viewModel.auxiliariesList.value == listOf("Light", "Gate") }
        app.click(R.id.iv_aux)
        val auxes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.aux_rv)
        app.until { auxes.childCount == 2 }
        val light = auxes.findViewHolderForAdapterPosition(0)!!
        light.itemView.findViewById<View>(R.id.toggle_on).performClick()
        // Light is switched on before its holder is rebound to Gate, yet both of Gate's labels are
        // black, so the previous row's on state is not carried over.
        val gate = auxes.bind(light, 1)
        assertEquals(listOf(Color.BLACK, Color.BLACK), listOf(R.id.toggle_on, R.id.toggle_off).map { gate.findViewById<TextView>(it).currentTextColor })
    }

    @Test
    fun v7TalkBackSendsTheMicrophoneWhileHeld() {
        // Must run before openLive, since the viewer opens its microphone as soon as PTT is
        // offered.
        installMicrophone()
        val video = app.openLive(peer)
        video.send(byteArrayOf(-56, 0))   // PTT available, Speex: the viewer opens its microphone
        video.send(byteArrayOf(-53, 2))   // PTT free
        app.until(what = "PTT button") { app.view<View>(R.id.iv_ptt).visibility == View.VISIBLE }
        app.touch(app.view(R.id.iv_ptt), MotionEvent.ACTION_DOWN)
        // Holding the button only asks for the channel; talking waits for the grant below.
        app.receive(video, "PTT request on") { it.contentEquals(byteArrayOf(-54, 1)) }
        video.send(byteArrayOf(-53, 0))   // granted: this viewer talks
        // Audio is sent only after the grant, as messages that start with byte -55 and carry data.
        app.receive(video, "Speex talk") { it[0] == (-55).toByte() && it.size > 1 }
        app.touch(app.view(R.id.iv_ptt), MotionEvent.ACTION_UP)
        // Releasing the button withdraws the request.
        app.receive(video, "PTT request off") { it.contentEquals(byteArrayOf(-54, 0)) }
    }

    @Test
    fun liveButtonsBeforeTheCapabilitiesSayWhatIsMissing() {
        val video = app.openLive(peer)
        app.click(R.id.iv_aux)
        // Before any capability message arrives, the aux and camera buttons show a toast instead
        // of a dialog.
        assertEquals(app.activity.getString(R.string.no_aux), ShadowToast.getTextOfLatestToast())
        app.click(R.id.iv_cam)
        assertEquals(app.activity.getString(R.string.no_cameras), ShadowToast.getTextOfLatestToast())
        // A preset must be given (1..255).
        app.click(R.id.iv_preset)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        // An empty field is refused with a toast, and nothing is sent.
        assertEquals(app.activity.getString(R.string.preset_wrong), ShadowToast.getTextOfLatestToast())
        // Too many digits for a number is out of range as well.
        dialog.findViewById<EditText>(R.id.et_choice).setText("99999999999")
        // 99999999999 lies beyond the Int range and is refused in the same way.
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        dialog.findViewById<EditText>(R.id.et_choice).setText("7")
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        // Only the third try reaches the encoder, with preset 7 carried as its own byte.
        app.receive(video, "go to preset 7") { it.contentEquals(byteArrayOf(-2, 4, 1, 16, 7, 0)) }
        app.click(R.id.iv_tour)
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.et_choice).setText("99999999999")
            findViewById<View>(R.id.tv_ok).performClick()
            // The tour dialog refuses the same out-of-range number by staying open.
            assertEquals(true, isShowing)
        }
        // A screenshot before any video takes nothing.
        app.touch(app.view(R.id.iv_screen), MotionEvent.ACTION_DOWN)
        // With no video frame, the flash still ends and the overlay goes back to gone.
        app.until(what = "flash over") { app.view<View>(R.id.pnlFlash).visibility == View.GONE }
    }

    @Test
    fun aStreamStartWaitsForTheStreamName() {
        val video = app.openLive(peer)
        // A blank encoder id stands for a stream name that is not yet known.
        app.viewModel.encoderId = ""
        app.viewModel.startStream()
        // A poll that is true at once drains pending main-thread work, so a request made too early
        // would already have been sent.
        app.until { true }
        app.viewModel.encoderId = "cam1"
        // The request, whose first byte is 2, appears only once the name is set.
        app.receive(video, "stream request once the name is known") { it[0] == 2.toByte() }
    }

    @Test
    @Config(shadows = [PcmCapture::class])
    fun v5LiveAudioAmrThenOpusIsDecoded() {
        // Synchronized because the codec callback adds packets off the test thread; the iteration
        // below locks the same list.
        val opus = Collections.synchronizedList(mutableListOf<List<Byte>>())
        // The callback keeps a copy of each input's remaining bytes, so the test can compare
        // exactly what reached the decoder.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_OPUS, ShadowMediaCodec.CodecConfig(512, 512) { input, _ ->
            opus.add(ByteArray(input.remaining()).also { input.get(it) }.toList())
        })
        // written is a static map keyed by writer name, and clearing it keeps frames from earlier
        // tests out of the count.
        PcmCapture.written.clear()
        val video = app.openLive(peer)
        // AMR on stream 3: one payload with a 12.2 kbit/s frame (32 bytes) and a 4.75 kbit/s one (13 bytes).
        video.send(byteArrayOf(0x0E, 1, 1, 3) + u32(7))
        // The length 45 is the two frames back to back: 1 + 31 bytes for the first and 1 + 12
        // bytes for the second.
        video.send(byteArrayOf(6, 3) + u32(0) + u32(45) + byteArrayOf(0x3C) + ByteArray(31) + byteArrayOf(0x04) + ByteArray(12))
        // Both frames must reach the writer named AudioHelper.
        app.until(what = "two AMR frames played") { PcmCapture.written["AudioHelper"]?.size == 2 }

        // Opus: each packet reaches the decoder whole, in turn; the jitter buffer may repeat one once when it runs dry.
        video.send(byteArrayOf(0x0E, 1, 1, 3) + u32(10))
        // Each packet has its own contents, with bytes starting at n * 16, so packets can be told
        // apart when compared.
        val packets = (1..5).map { n -> ByteArray(60) { (n * 16 + it).toByte() }.toList() }
        for (p in packets) {
            video.send(byteArrayOf(6, 3) + u32(0) + u32(p.size) + p)
            Thread.sleep(40)
        }
        app.until(what = "Opus packets decoded") { opus.lastOrNull() == packets.last() }
        val runs = mutableListOf<Pair<List<Byte>, Int>>()
        // Consecutive equal packets collapse into one run with a count, so [p1, p1, p2] gives (p1,
        // 2), (p2, 1).
        synchronized(opus) { opus.forEach { p -> if (runs.lastOrNull()?.first == p) runs[runs.size - 1] = p to runs.last().second + 1 else runs.add(p to 1) } }
        // The runs, in order, must be exactly the five packets, with none lost, split or
        // reordered.
        assertEquals(packets, runs.map { it.first })
        // A count above 2 would mean a packet was repeated more than once.
        assertTrue("runs ${runs.map { it.second }}", runs.all { it.second <= 2 })
        // The Opus decoder is stopped here, apart from the app's close.
        app.viewModel.opusDecoder.stopOpus()
    }

    @Test
    fun v5VideoAfterAPauseWhileWaitingForTheSourceIsDecoded() {
        app.openLive(peer)
        // Taken before the pause, so the reconnection after resume can be read from it.
        val again = peer.next()
        app.controller.pause()
        // Pausing and resuming while the page still waits for the source makes the viewer log in
        // again.
        app.controller.resume()
        app.receive(again, "AUTH") { it[0] == 11.toByte() }
        val surface = startVideo(again)
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        // More frames than the decoder has buffers: they go through only while its output is drained.
        for (i in 0 until 20) {
            // The payload length 8 is the 4-byte NAL length plus four NAL bytes.
            again.send(byteArrayOf(6, 2) + u32(i * 40) + u32(8) + nal32(0x65, 1, 2, 3))
            Thread.sleep(40)
        }
        app.until(what = "frames decoded") { decoded.get() > 20 }
    }
}
