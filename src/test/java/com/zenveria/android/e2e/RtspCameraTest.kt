/*
 * Tests the encoder's RTSP camera source against a small RTSP server on loopback that serves Clip
 * as RTP interleaved on the TCP connection. RtspTestServer accepts connections on a daemon thread.
 * It answers OPTIONS, DESCRIBE, SETUP, PLAY and any other method with a fixed 200 reply. The first
 * PLAY on a connection starts a second thread that writes the clip's access units to the same
 * socket every 40 ms. Each test registers a ShadowMediaCodec H.264 decoder, opens the camera,
 * fires the surface callbacks, then waits until the listener has recorded ten frames.
 */
package com.zenveria.android.e2e

import android.media.Image
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import android.widget.FrameLayout
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.model.RTSPServer
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.RtspCamera1
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import com.zenveria.android.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.Base64
import java.util.Collections
import kotlin.concurrent.thread

/**
 * A small RTSP server on loopback that serves [Clip] (looped, 25 fps) as RTP over the RTSP connection itself
 * (interleaved, RFC 2326 10.12), each NAL in one packet or cut into FU-A fragments (RFC 6184).
 */
class RtspTestServer : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port, and the backlog of 5 is plenty for one camera.
     */
    private val server = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    val url = "rtsp://127.0.0.1:${server.localPort}/clip"
    @Volatile private var closed = false

    init {
        thread(isDaemon = true) {
            while (!closed) {
                // close() closes the server socket, which makes accept throw and ends this loop.
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    private val sdp: String get() {
        // The SPS and PPS (NAL types 7 and 8) of the first unit are sent base64-encoded in
        // sprop-parameter-sets, so the client has them before any RTP arrives.
        val sets = Clip.units[0].let(::annexB).filter { (it[0].toInt() and 0x1F) in 7..8 }
        // Content-Length uses sdp.length, a character count; this matches the byte count only
        // because the SDP is ASCII.
        return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=clip\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n" +
            "a=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;sprop-parameter-sets=" +
            sets.joinToString(",") { Base64.getEncoder().encodeToString(it) } + "\r\na=control:streamid=0\r\n"
    }

    private fun serve(socket: Socket) = socket.use {
        val input = DataInputStream(BufferedInputStream(it.getInputStream()))
        val out = it.getOutputStream()
        var playing = false
        try {
            while (!closed) {
                val first = input.read()
                if (first < 0) break
                // Interleaved data from the client is a '$', a channel byte and a 16-bit length.
                // It is skipped so the next byte read starts a request again.
                if (first == '$'.code) {                                   // the client's RTCP reports
                    input.readUnsignedByte()
                    input.skipNBytes(input.readUnsignedShort().toLong())
                    continue
                }
                val head = StringBuilder().append(first.toChar())
                // Reads the request head byte by byte up to the blank line, so no bytes of the
                // next request or of interleaved data are taken too early.
                while (!head.endsWith("\r\n\r\n")) head.append(input.readUnsignedByte().toChar())
                val lines = head.trim().split("\r\n")
                val (method, url) = lines[0].split(" ")
                val headers = lines.drop(1).associate { l -> l.substringBefore(':').trim().lowercase() to l.substringAfter(':').trim() }
                // A request body is skipped unread so it is not parsed as the next request.
                headers["content-length"]?.let { n -> input.skipNBytes(n.toLong()) }
                val (extra, body) = when (method) {
                    "OPTIONS" -> "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN, GET_PARAMETER\r\n" to ""
                    "DESCRIBE" -> "Content-Base: $url/\r\nContent-Type: application/sdp\r\nContent-Length: ${sdp.length}\r\n" to sdp
                    "SETUP" -> "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: 1\r\n" to ""
                    else -> "Session: 1\r\n" to ""
                }
                // CSeq is echoed from the request. The reply writes share the stream with the RTP
                // thread, and the lock keeps each whole write from interleaving with another.
                synchronized(out) { out.write("RTSP/1.0 200 OK\r\nCSeq: ${headers["cseq"]}\r\n$extra\r\n$body".toByteArray()) }
                // Only the first PLAY starts a stream thread, so repeated PLAYs don't send the
                // clip twice. The thread ends on close() or when a write to the closed socket
                // fails.
                if (method == "PLAY" && !playing) {
                    playing = true
                    thread(isDaemon = true) { stream(out) }
                }
                if (method == "TEARDOWN") break
            }
        } catch (e: IOException) {
        } finally {
            playing = false
        }
    }

    private fun stream(out: OutputStream) {
        var seq = 0
        var frame = 0
        try {
            while (!closed) {
                // The clip loops: frame 50 of a 50-unit clip is unit 0 again.
                val nals = annexB(Clip.units[frame % Clip.units.size])
                for ((n, nal) in nals.withIndex()) {
                    // A NAL of up to 1400 bytes goes in one packet. A larger one loses its header
                    // byte and is cut into 1400-byte FU-A parts. For a 3001-byte NAL, the 3000
                    // bytes left give parts of 1400, 1400 and 200. The end bit is set only at i =
                    // 2, since 3 × 1400 ≥ 3000 but 2 × 1400 < 3000.
                    val packets = if (nal.size <= 1400) listOf(nal) else nal.drop(1).chunked(1400).mapIndexed { i, part ->
                        val header = (if (i == 0) 0x80 else 0) or (if ((i + 1) * 1400 >= nal.size - 1) 0x40 else 0) or (nal[0].toInt() and 0x1F)
                        // The FU indicator keeps the NAL's F and NRI bits with type 28. The FU
                        // header carries the start and end bits and the original NAL type.
                        byteArrayOf(((nal[0].toInt() and 0xE0) or 28).toByte(), header.toByte()) + part.toByteArray()
                    }
                    for ((i, payload) in packets.withIndex()) {
                        // The RTP marker bit is set only on the last packet of the last NAL,
                        // marking the end of an access unit.
                        val marker = n == nals.size - 1 && i == packets.size - 1
                        // The RTP header is version 2 with payload type 96 as in the SDP, a 16-bit
                        // sequence number and a fixed SSRC. The timestamp steps 3600 per frame,
                        // which is 90000 Hz / 25 fps.
                        val rtp = ByteBuffer.allocate(12 + payload.size).put(0x80.toByte()).put(((if (marker) 0x80 else 0) or 96).toByte())
                            .putShort(seq++.toShort()).putInt(0x10000 + frame * 3600).putInt(0x5EED).put(payload).array()
                        // Each RTP packet goes on interleaved channel 0, which SETUP announced,
                        // behind a '$' and a two-byte big-endian length.
                        synchronized(out) { out.write(byteArrayOf('$'.code.toByte(), 0, (rtp.size shr 8).toByte(), rtp.size.toByte()) + rtp) }
                    }
                }
                frame++
                Thread.sleep(40)
            }
        } catch (e: IOException) {
        }
    }

    override fun close() {
        closed = true
        server.close()
    }
}

/** The encoder's RTSP camera source (RtspCamera1 through Live555Wrapper and its native) against an RTSP server. */
@RunWith(RobolectricTestRunner::class)
class RtspCameraTest {
    private val rtsp = RtspTestServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every buffer the decoder is given, kept to compare with the clip's units.
     */
    private val fed = Collections.synchronizedList(mutableListOf<ByteArray>())
    /**
     * Size and image type of each frame the camera hands to the listener; the other callbacks are
     * ignored.
     */
    private val frames = Collections.synchronizedList(mutableListOf<Triple<Int, Int, ImageType>>())
    private val listener = object : ICameraListener {
        override fun onReciveImage(image: Image, rotation: Int, scaleMode: ScaleMode) {}
        override fun onReciveDatas(width: Int, height: Int, imageType: ImageType, datas: ByteArray, aWidth: Int, aHeight: Int, adatas: ByteArray?, rotation: Int) {}
        override fun onReceiveVideoFrame(width: Int, height: Int, imageType: ImageType, datas: ByteArray, rotation: Int) {
            frames.add(Triple(width, height, imageType))
        }
        override fun needRestartCamera() {}
    }
    private val settings = Settings().apply {
        // A single RTSP source pointing at the test server. The 320×240 size matches the clip and
        // the decoder's output buffer.
        rtspsources = listOf(RTSPServer().apply { address = rtsp.url; transport = 1 })   // 1 = TCP
        width = 320
        height = 240
    }
    private val camera = RtspCamera1(listener, context, null, settings, FrameLayout(context), null)

    @After
    fun stop() {
        // The camera closes before the server, so the player is not left reading from a closed
        // server.
        camera.closeCamera()
        rtsp.close()
    }

    @Test
    fun rtspCameraDeliversTheServersFrames() {
        // The platform decoder (ShadowMediaCodec has none for H.264) keeps what it is fed and gives NV12 frames.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 18, 320 * 240 * 3 / 2,
            object : ShadowMediaCodec.CodecConfig.Codec {
                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FormatYUV420SemiPlanar)
                    // Crop values are inclusive, so right 319 and bottom 239 describe a 320×240
                    // picture.
                    listOf("crop-left" to 0, "crop-top" to 0, "crop-right" to 319, "crop-bottom" to 239).forEach { (k, v) -> format.setInteger(k, v) }
                }

                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    fed.add(ByteArray(input.remaining()).also { input.get(it) })
                    // Moving the position to the limit marks the output buffer as fully written,
                    // giving a frame of its whole size.
                    output.position(output.limit())
                }
            }))

        camera.openCamera()
        // Firing the view's surface callbacks plays the platform's part of creating the surface.
        // The callback list is copied, so callbacks that change it don't disturb the loop.
        val holder = shadowOf(camera.getCameraView().surfaceView!!).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }

        waitUntil(30, "frames from the RTSP camera") { frames.size >= 10 }
        assertEquals(Triple(320, 240, ImageType.NV12), frames.first())
        // What reaches the decoder, past the parameter sets, is the server's pictures, whole, in Annex B form.
        val pictures = synchronized(fed) { fed.filter { annexB(it).size > 1 || (it[4].toInt() and 0x1F) in 1..5 } }
        assertTrue(pictures.size >= 10)
        // Equal bytes with a Clip unit show that FU-A fragments were joined again and 4-byte start
        // codes put back.
        pictures.forEach { p -> assertTrue("not a picture of the clip: ${p.size} bytes", Clip.units.any { it.contentEquals(p) }) }
    }

    /**
     * Opened again while open, the camera's new player takes the old one's place (which stops); and a platform decoder
     * whose output format names no crop still gives frames.
     */
    @Test
    fun rtspCameraOpenedAgainStreamsWithoutCropKeys() {
        // This decoder sets no crop keys, so the frame size must come from elsewhere, and it keeps
        // none of its input.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 18, 320 * 240 * 3 / 2,
            object : ShadowMediaCodec.CodecConfig.Codec {
                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FormatYUV420SemiPlanar)
                }

                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    output.position(output.limit())
                }
            }))

        camera.openCamera()
        val first = camera.getCameraView()
        camera.openCamera()
        // After the second open, the layout holds just the new camera view followed by imageView,
        // so the first view was taken out.
        assertEquals(listOf(camera.getCameraView(), camera.imageView), (0 until camera.fl.childCount).map { camera.fl.getChildAt(it) })
        assertTrue(first !== camera.getCameraView())
        val holder = shadowOf(camera.getCameraView().surfaceView!!).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        waitUntil(30, "frames from the RTSP camera") { frames.size >= 10 }
        // Frames still come at 320×240 NV12 without crop keys in the output format.
        assertEquals(Triple(320, 240, ImageType.NV12), frames.first())
    }
}
