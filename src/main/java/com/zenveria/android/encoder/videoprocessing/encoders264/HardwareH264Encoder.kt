package com.zenveria.android.encoder.videoprocessing.encoders264

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Bundle
import android.util.Log
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.QueueData
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * H.264 / H.265 encoder on the platform MediaCodec, used for the stream (forStream true) and for
 * the archive. Frames handed to EncodeImage are queued and encoded on the encoder's own thread, in
 * the layout GetImageType asks for and at the size given to setParameters. Output comes back
 * through EncoderCallback in "NAL32" form: every NAL unit prefixed with its 4-byte big-endian
 * length instead of a start code. Parameter sets (VPS, SPS, PPS) are kept apart from the frames:
 * they go to their own callbacks and stay readable through getMVPS/getMSPS/getMPPS, also after the
 * encoder has stopped.
 *
 * Typical use: setParameters, SetCallHandler, Start, then EncodeImage per frame; InitiateStop and
 * wait_for_encoder_thread_to_finish to end. GenerateSPSandPPS (or GenerateVPSandSPSandPPS for
 * H.265) encodes one blank key frame so that the parameter sets are produced before any real frame.
 */
class HardwareH264Encoder(private val forStream: Boolean) {

    interface EncoderCallback {
        fun VPSCallback32(vps: ByteArray?)
        fun SPSCallback32(sps: ByteArray?)
        fun PPSCallback32(pps: ByteArray?)
        fun NALCallback32(nal: ByteArray?, is_i_frame: Boolean, timestamp_US: Long)
        fun onCodecError(stacktraceString: String)
    }

    private val TAG = if (forStream) "APP-HWEncoder-Stream" else "APP-HWEncoder-Archive"

    private var width = 0
    private var height = 0
    private var bitrate_kbps = 0
    private var fps = 0
    private var i_frame_interval_secs = 0
    private var use_h265 = false
    private var mimeType = MediaFormat.MIMETYPE_VIDEO_AVC

    /**
     * The MediaCodecInfo colour format the encoder is configured with; 0 until setParameters.
     */
    var mColorFormat: Int = 0

    @Volatile
    private var callback: EncoderCallback? = null

    @Volatile
    private var mVPS: ByteArray? = null
    @Volatile
    private var mSPS: ByteArray? = null
    @Volatile
    private var mPPS: ByteArray? = null

    /**
     * Frames waiting for the encoder thread. When it is full, new frames are dropped rather than
     * blocking the camera or compression thread.
     */
    private val inputQueue = ArrayBlockingQueue<QueueData>(5)
    private var encoderThread: Thread? = null
    @Volatile
    private var accepting = false
    @Volatile
    private var stopRequested = false
    /**
     * A key-frame request survives a dropped frame and applies to the next frame encoded.
     */
    @Volatile
    private var syncFrameRequested = false

    @Synchronized
    fun setParameters(
        width: Int,
        height: Int,
        bitrate_kbps: Int,
        fps: Int,
        i_frame_interval_secs: Int,
        use_h265: Boolean
    ) {
        this.width = width
        this.height = height
        this.bitrate_kbps = bitrate_kbps
        this.fps = fps
        this.i_frame_interval_secs = i_frame_interval_secs
        this.use_h265 = use_h265
        mimeType = if (use_h265) MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC
        mColorFormat = chooseColorFormat(mimeType)
        Log.v(TAG, "parameters $mimeType ${width}x$height $bitrate_kbps kbps $fps fps, I-frame every $i_frame_interval_secs s, colour format $mColorFormat")
    }

    fun SetCallHandler(cb: EncoderCallback?) {
        callback = cb
    }

    /**
     * Creates, configures and starts the codec, then starts the encoder thread. A codec that cannot
     * be set up is reported through onCodecError and nothing is started.
     */
    @Synchronized
    fun Start() {
        if (encoderThread != null) return
        val codec: MediaCodec
        try {
            codec = createCodec()
        } catch (e: Throwable) {
            Log.e(TAG, "cannot start encoder: $e")
            callback?.onCodecError(Log.getStackTraceString(e))
            return
        }
        stopRequested = false
        accepting = true
        val thread = Thread({ encoderLoop(codec) }, if (forStream) "StreamEncoderThread" else "ArchiveEncoderThread")
        encoderThread = thread
        thread.start()
    }

    /**
     * Stops taking frames. The encoder thread still encodes the frames already queued and delivers
     * what the codec has left, then releases the codec and ends.
     */
    fun InitiateStop() {
        accepting = false
        stopRequested = true
    }

    fun wait_for_encoder_thread_to_finish() {
        val thread = synchronized(this) { encoderThread } ?: return
        try {
            thread.join()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Encodes one blank key frame, so the codec emits its SPS and PPS.
     */
    fun GenerateSPSandPPS() {
        encodeBlankKeyFrame()
    }

    /**
     * Encodes one blank key frame, so the codec emits its VPS, SPS and PPS (H.265).
     */
    fun GenerateVPSandSPSandPPS() {
        encodeBlankKeyFrame()
    }

    fun getMVPS(): ByteArray? = mVPS

    fun getMSPS(): ByteArray? = mSPS

    fun getMPPS(): ByteArray? = mPPS

    /**
     * The raw image layout the codec takes: planar formats take I420 and semi-planar ones NV12
     * (any other format is fed as I420). Null before setParameters.
     */
    fun GetImageType(): ImageType? {
        return when (mColorFormat) {
            0 -> null
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar -> ImageType.I420
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar -> ImageType.NV12
            else -> ImageType.I420
        }
    }

    /**
     * Queues qd (already in GetImageType's layout, at the encoder's size) for encoding and returns
     * at once. qd.timeStampUS is the frame's presentation time and comes back with its NALs.
     */
    fun EncodeImage(qd: QueueData, wantIFrame: Boolean) {
        if (wantIFrame) syncFrameRequested = true
        if (!accepting || qd.data == null) return
        if (!inputQueue.offer(qd)) {
            Log.v(TAG, "encoder busy, frame dropped")
        }
    }

    private fun encodeBlankKeyFrame() {
        val lumaSize = width * height
        val blank = ByteArray(lumaSize + 2 * ((width / 2) * (height / 2)))
        // Black: Y 16 and neutral chroma 128, the same bytes in planar and semi-planar layouts.
        blank.fill(16, 0, lumaSize)
        blank.fill(128.toByte(), lumaSize, blank.size)
        val qd = QueueData()
        qd.type = if (GetImageType() == ImageType.NV12) QueueData.TYPE.YUV_VIDEO_NV12 else QueueData.TYPE.YUV_VIDEO_I420
        qd.data = blank
        qd.width = width
        qd.height = height
        qd.timeStampUS = 0
        EncodeImage(qd, true)
    }

    /**
     * The first colour format of the first encoder for the type that is one of the planar or
     * semi-planar YUV 4:2:0 layouts; else YUV420Flexible if offered; else semi-planar.
     */
    private fun chooseColorFormat(mime: String): Int {
        val known = intArrayOf(
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
        )
        try {
            for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
                if (!info.isEncoder || info.supportedTypes.none { it.equals(mime, ignoreCase = true) }) continue
                val formats = info.getCapabilitiesForType(mime).colorFormats
                formats.firstOrNull { it in known }?.let { return it }
                if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible in formats) {
                    return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                }
                break
            }
        } catch (e: Throwable) {
            Log.w(TAG, "cannot read the codec list: $e")
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
    }

    private fun createCodec(): MediaCodec {
        val codec = MediaCodec.createEncoderByType(mimeType)
        try {
            val format = MediaFormat.createVideoFormat(mimeType, width, height)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat)
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate_kbps * 1000)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, i_frame_interval_secs)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
        } catch (e: Throwable) {
            codec.release()
            throw e
        }
        return codec
    }

    /**
     * Runs on the encoder thread: feeds queued frames and collects output until a stop is asked
     * for and the queue is empty, then ends the stream, drains the codec and releases it.
     */
    private fun encoderLoop(codec: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        var pending: QueueData? = null
        try {
            while (true) {
                if (pending == null) {
                    pending = if (stopRequested) inputQueue.poll() else inputQueue.poll(10, TimeUnit.MILLISECONDS)
                }
                if (pending != null && feed(codec, pending)) pending = null
                drainOutput(codec, info, 0)
                if (stopRequested && pending == null && inputQueue.isEmpty()) break
            }
            // End of stream: the codec hands out every frame it still holds, then the EOS flag.
            val deadline = System.currentTimeMillis() + 1000
            var index = -1
            while (index < 0 && System.currentTimeMillis() < deadline) {
                index = codec.dequeueInputBuffer(10_000)
                if (index < 0) drainOutput(codec, info, 0)
            }
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                while (System.currentTimeMillis() < deadline) {
                    if (drainOutput(codec, info, 10_000)) break
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "encoder failed: $e")
            callback?.onCodecError(Log.getStackTraceString(e))
        } finally {
            accepting = false
            inputQueue.clear()
            try {
                codec.stop()
            } catch (e: Throwable) {
            }
            try {
                codec.release()
            } catch (e: Throwable) {
            }
            Log.v(TAG, "encoder thread ended")
        }
    }

    /**
     * Copies one frame into a free input buffer. False when the codec has no free buffer yet; the
     * frame is then tried again.
     */
    private fun feed(codec: MediaCodec, qd: QueueData): Boolean {
        val index = codec.dequeueInputBuffer(10_000)
        if (index < 0) return false
        if (syncFrameRequested) {
            syncFrameRequested = false
            try {
                val params = Bundle()
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                codec.setParameters(params)
            } catch (e: Throwable) {
                Log.w(TAG, "key frame request failed: $e")
            }
        }
        val buffer: ByteBuffer = codec.getInputBuffer(index)!!
        buffer.clear()
        val data = qd.data!!
        val length = Math.min(data.size, buffer.remaining())
        if (length < data.size) {
            Log.w(TAG, "frame of ${data.size} bytes cut to the codec's input buffer of $length")
        }
        buffer.put(data, 0, length)
        codec.queueInputBuffer(index, 0, length, qd.timeStampUS, 0)
        return true
    }

    /**
     * Hands out every output buffer that is ready. True once the end-of-stream buffer came out.
     */
    private fun drainOutput(codec: MediaCodec, info: MediaCodec.BufferInfo, timeoutUs: Long): Boolean {
        while (true) {
            val index = codec.dequeueOutputBuffer(info, timeoutUs)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) return false
            if (index < 0) continue
            val buffer = codec.getOutputBuffer(index)
            if (buffer != null && info.size > 0) {
                val bytes = ByteArray(info.size)
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                buffer.get(bytes)
                handleEncodedData(bytes, info.flags, info.presentationTimeUs)
            }
            codec.releaseOutputBuffer(index, false)
            if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return true
        }
    }

    /**
     * Splits one output buffer (Annex B) into NAL units. Parameter sets are stored and reported on
     * their own; the other units of the buffer go out together as one NAL32 block.
     */
    private fun handleEncodedData(data: ByteArray, flags: Int, timestamp_US: Long) {
        val cb = callback
        val frame = ByteArrayOutputStream()
        var keyFrame = (flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
        for (nal in splitAnnexB(data)) {
            if (nal.isEmpty()) continue
            val nal32 = toNal32(nal)
            val type = if (use_h265) (nal[0].toInt() shr 1) and 0x3F else nal[0].toInt() and 0x1F
            when {
                use_h265 && type == 32 -> {
                    mVPS = nal32
                    cb?.VPSCallback32(nal32)
                }
                (use_h265 && type == 33) || (!use_h265 && type == 7) -> {
                    mSPS = nal32
                    cb?.SPSCallback32(nal32)
                }
                (use_h265 && type == 34) || (!use_h265 && type == 8) -> {
                    mPPS = nal32
                    cb?.PPSCallback32(nal32)
                }
                else -> {
                    // IDR (H.264 type 5) and IRAP pictures (H.265 types 16 to 21) start a GOP.
                    if ((use_h265 && type in 16..21) || (!use_h265 && type == 5)) keyFrame = true
                    frame.write(nal32)
                }
            }
        }
        if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) return
        if (frame.size() > 0) cb?.NALCallback32(frame.toByteArray(), keyFrame, timestamp_US)
    }

    /**
     * NAL units between 00 00 01 / 00 00 00 01 start codes. Data without a start code is taken as
     * one unit.
     */
    private fun splitAnnexB(data: ByteArray): List<ByteArray> {
        val starts = ArrayList<Int>() // index of the first byte after each start code
        val codeBegins = ArrayList<Int>() // index where each start code begins
        var i = 0
        while (i + 2 < data.size) {
            if (data[i].toInt() == 0 && data[i + 1].toInt() == 0 && data[i + 2].toInt() == 1) {
                codeBegins.add(if (i > 0 && data[i - 1].toInt() == 0) i - 1 else i)
                starts.add(i + 3)
                i += 3
            } else {
                i++
            }
        }
        if (starts.isEmpty()) return listOf(data)
        val nals = ArrayList<ByteArray>()
        for (n in starts.indices) {
            val end = if (n + 1 < starts.size) codeBegins[n + 1] else data.size
            nals.add(data.copyOfRange(starts[n], Math.max(starts[n], end)))
        }
        return nals
    }

    private fun toNal32(nal: ByteArray): ByteArray = Utils().htonl(nal.size) + nal
}
