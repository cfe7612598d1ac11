/*
 * Runs an Android MediaCodec H.264 decoder that takes Annex B data in and passes decoded frames
 * either to a Surface or to a preview callback. FeedInNALbitstream splits a raw byte stream at
 * start codes and hands each whole NAL to FeedInNAL, which queues it into a codec input buffer. A
 * separate Codec_Read_Thread dequeues output buffers, copies and converts the YUV data when a
 * preview callback exists, and returns each buffer to the codec. The feeding methods and Stop
 * share the decoder_init and decoder_stopping flags and are synchronized, so Stop waits for any
 * NAL being queued. The codec and the read thread are built in init, so every other method returns
 * at once if that setup threw.
 */
package uk.org.zenveria.rtsplib

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import java.nio.ByteBuffer

/**
 * The decoder is sized by yuv_width and yuv_height and renders to surface; preview_callback, when
 * present, receives copied frames and turns rendering off.
 */
class HardwareDecoder(
    yuv_width: Int,
    yuv_height: Int,
    surface: Surface?,
    preview_callback: RTSPVideoPlayer.RTSPPreviewCallback?
) {
    private val TAG = "HWDecoder"
    /**
     * Reused for every dequeueOutputBuffer call on the read thread; the frame path reads its
     * offset, size and timestamp.
     */
    var info: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
    /**
     * Null until the codec reports INFO_OUTPUT_FORMAT_CHANGED. A frame arriving before that throws
     * on the !! in the frame path, and the outer catch still releases its buffer.
     */
    private var decoderOutputFormat: MediaFormat? = null
    /**
     * Holds the bytes seen since the last start code, with the start code itself removed, and
     * carries them across FeedInNALbitstream calls.
     */
    private val nal_cache = ArrayList<Byte>()
    private var g_preview_callback: RTSPVideoPlayer.RTSPPreviewCallback? = preview_callback
    private var decoder: MediaCodec? = null
    var inputBuffers: Array<ByteBuffer>? = null
    /**
     * Once set it stays set; the read loop and both feed methods check it and stop working.
     */
    private var decoder_stopping = false
    var codec_read_thread: Codec_Read_Thread? = null
    /**
     * Counts NALs queued with the codec-config flag; only the first two fed get that flag.
     */
    private var finished_first_pass = 0
    private var decoder_init = false

    /**
     * Sets the stopping flag first so the read loop and feeders exit, then stops and releases the
     * codec. A second call, or a call after a failed init, returns without doing anything.
     */
    @Synchronized
    fun Stop() {
        if (!decoder_init)
        {
            return
        }
        if (decoder_stopping) {
            return
        }
        decoder_stopping = true
        codec_read_thread!!.setRunning(false)
        codec_read_thread!!.interrupt()
        if (decoder != null) {
            decoder!!.stop()
            decoder!!.release()
            decoder_init = false
        }
    }

    /**
     * Pulls decoded output until told to stop. It keeps its own reference to the codec and writes
     * the outer info and decoderOutputFormat fields.
     */
    inner class Codec_Read_Thread(private var decoder: MediaCodec?) : Thread() {
        private var _run = true
        var qcom: QCOMConversionWrapper? = null
        fun setRunning(run: Boolean) {
            _run = run
        }

        override fun run() {
            var outputBuffers = decoder!!.outputBuffers
            Log.v(TAG, "Hardware decoder output thread Started")
            // Checks three exit conditions: setRunning(false), a null codec, and the outer
            // stopping flag set by Stop.
            while (_run && decoder != null && !decoder_stopping) {
                var res = 0
                try {
                    // Waits up to 2,000,000 microseconds (2 s). An exception, for example after
                    // Stop has released the codec, becomes -1 and goes to the unknown-error
                    // branch.
                    res = decoder!!.dequeueOutputBuffer(info, 2000000)
                    Log.v(TAG, "got output buffer (thread) " + res + " timestampUs=" + info.presentationTimeUs)
                } catch (ex: Throwable) {
                    Log.v(TAG, "exception getting output buffer")
                    res = -1
                }
                // Stop may have cleared _run while this thread was waiting, and then the buffer
                // index must not be touched.
                if (!_run) continue
                try {
                    // Each negative value is an information or error code, not a buffer index, so
                    // each of these branches goes straight to the next dequeue.
                    if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED")
                        outputBuffers = decoder!!.outputBuffers
                        continue
                    } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        decoderOutputFormat = decoder!!.outputFormat
                        Log.d(TAG, "New format " + decoderOutputFormat)
                        continue
                    } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.d(TAG, "dequeueOutputBuffer timed out!")
                        continue
                    } else if (res < 0) {
                        Log.d(TAG, "unknown error from Hardware Decoder " + res)
                        continue
                    } else if (g_preview_callback == null) {
                        // no preview consumer, so render the frame straight to the surface
                        Log.v(TAG, "Release and render output $res")
                        // The true argument renders the buffer to the configured surface as it is
                        // returned.
                        decoder!!.releaseOutputBuffer(res, true)
                        continue
                    }
                } catch (ex: Throwable) {
                    continue
                }
                try {
                    run frame@{
                        // An empty buffer still reaches the releaseOutputBuffer call after the
                        // block.
                        if (info.size == 0) {
                            Log.d(TAG, "zero byte decoded frame")
                            return@frame
                        }
                        // The position and limit are narrowed to the valid bytes so that the get
                        // calls below copy exactly info.size bytes.
                        val buf = outputBuffers!![res] ?: return@frame
                        buf.position(info.offset)
                        buf.limit(info.offset + info.size)
                        Log.v(
                            TAG,
                            "YUV data and size is " + info.size + " " + decoderOutputFormat!!.getInteger(MediaFormat.KEY_WIDTH) + " " + decoderOutputFormat!!.getInteger(
                                MediaFormat.KEY_HEIGHT
                            )
                        )
                        val colorFormat =
                            decoderOutputFormat!!.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                        val colorFormatString = GetColorFormatString(colorFormat)
                        // Frames in any colour format that GetColorFormatString does not list are
                        // skipped, but their buffer is still released.
                        if (colorFormatString == "") {
                            Log.d(TAG, "unable to handle colorFormat=" + Integer.toHexString(colorFormat))
                            return@frame
                        }
                        Log.d(
                            TAG,
                            "have a usable format " + Integer.toHexString(colorFormat) + " " + colorFormatString
                        )
                        // Get width and height
                        val width = decoderOutputFormat!!.getInteger(MediaFormat.KEY_WIDTH)
                        val height = decoderOutputFormat!!.getInteger(MediaFormat.KEY_HEIGHT)

                        var left: Int
                        var top: Int
                        var right: Int
                        var bottom: Int
                        // A format without crop keys is not cropped.
                        left = if (decoderOutputFormat!!.containsKey("crop-left")) decoderOutputFormat!!.getInteger("crop-left") else 0
                        right = if (decoderOutputFormat!!.containsKey("crop-right")) decoderOutputFormat!!.getInteger("crop-right") else width - 1
                        top = if (decoderOutputFormat!!.containsKey("crop-top")) decoderOutputFormat!!.getInteger("crop-top") else 0
                        bottom = if (decoderOutputFormat!!.containsKey("crop-bottom")) decoderOutputFormat!!.getInteger("crop-bottom") else height - 1
                        var yuv: ByteArray?
                        if (g_preview_callback == null) return@frame
                        // For 0x7FA30C04 the padded luma and chroma planes are copied into a
                        // tightly packed buffer of width*height*3/2 bytes, with luma rows first
                        // and then interleaved chroma rows.
                        if (colorFormat == 0x7FA30C04) {
                            //NV12
                            val nv12 = ByteArray(info.size)
                            buf.get(nv12)

                            // the chroma plane follows the luma plane, which is padded to 128 x 32
                            // and rounded up to a 4096 byte boundary
                            val slice_height = (Math.ceil(height.toFloat() / 32.0) * 32).toInt()
                            val nWidth = (Math.ceil(width.toFloat() / 128.0) * 128).toInt()
                            val UVStride = nWidth
                            val FrameOffset = (Math.ceil((slice_height * nWidth).toFloat() / 4096.0) * 4096).toInt()
                            // For even sizes this is width*height*3/2, one luma byte per pixel
                            // plus half as many chroma bytes.
                            yuv = ByteArray(width * height + (width/2) * (height/2) + (width/2) * (height/2))
                            // When no row padding exists (for example 1280x720, where nWidth =
                            // 1280), each plane is one contiguous block copied in a single call;
                            // for 1280x720 that is 921600 luma bytes, then 460800 chroma bytes
                            // starting at FrameOffset 942080.
                            if (nWidth == width) {
                                System.arraycopy(nv12, 0, yuv, 0, width * height)
                                System.arraycopy(nv12, FrameOffset, yuv, width * height, (width/2) * (height/2) + (width/2) * (height/2))
                            } else {
                                // k walks the padded source in steps of nWidth and l walks the
                                // packed output in steps of width, dropping the padding at the end
                                // of each row.
                                var k = 0
                                var l = 0
                                for (j in 0 until height) {
                                    System.arraycopy(nv12, k, yuv, l, width)
                                    k += nWidth
                                    l += width
                                }
                                // Each interleaved chroma row holds width bytes, and there are
                                // height/2 rows, read from FrameOffset onward in steps of
                                // UVStride.
                                val uvHeight = height / 2
                                var l2 = width * height
                                l = FrameOffset
                                for (j in 0 until uvHeight) {
                                    System.arraycopy(nv12, l, yuv, l2, width)
                                    l += UVStride
                                    l2 += width
                                }
                            }
                        } else if (colorFormat == 0x7FA30C03) {
                            // 0x7FA30C03 frames are copied whole and converted by
                            // QCOMConversionWrapper.Convert_S4, which is created once on the first
                            // such frame and then reused.
                            val tiled_image = ByteArray(info.size)
                            buf.get(tiled_image)
                            if (qcom == null) qcom = QCOMConversionWrapper()
                            yuv = qcom!!.Convert_S4(tiled_image, width, height)
                        } else {
                            // Every other listed format is passed to the callback exactly as the
                            // codec laid it out.
                            yuv = ByteArray(info.size)
                            buf.get(yuv)
                        }
                        // Both vendor formats leave this block already converted, so they are
                        // reported as NV12 rather than through the mapping function.
                        val previewFormat: RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat = if (colorFormat == 0x7FA30C04 || colorFormat == 0x7FA30C03) {
                            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.NV12
                        } else {
                            MapColourFormatToPreviewFormat(colorFormat)
                        }
                        g_preview_callback!!.onPreviewFrame(
                            yuv,
                            width,
                            height,
                            previewFormat
                        )
                    }
                    // The false argument returns the buffer without rendering it, since the
                    // callback has taken a copy.
                    decoder!!.releaseOutputBuffer(res, false)
                } catch (ex: Throwable) {
                    // A frame that fails still hands its buffer back, or the codec runs out of them.
                    try {
                        decoder!!.releaseOutputBuffer(res, false)
                    } catch (e: Throwable) {
                    }
                }
            }
            Log.v(TAG, "Hardware decoder output thread Stopped")
        }

        init {
            setName("Codec_Read_Thread")
        }
    }

    /**
     * Queues one NAL with the given timestamp. It blocks while holding the lock until the codec
     * offers an input buffer, a dequeue throws, or stopping starts.
     */
    @Synchronized
    fun FeedInNAL(
        nal_data: ByteArray,
        timeStampUs: Long
    ) {
        if (!decoder_init)
        {
            return
        }
        if (decoder_stopping) {
            return
        }
        var inputBufferIndex = 0
        var continuing = true
        // A negative index from the timed wait loops back to try again; continuing only turns
        // false after an attempt to fill a buffer.
        while (decoder != null && !decoder_stopping && continuing) {
            Log.v(TAG, "NAL get buffer")
            try {
                inputBufferIndex = decoder!!.dequeueInputBuffer(500000)
                Log.v(TAG, "NAL got input buffer $inputBufferIndex")
                // Returns the index of an input buffer to be filled with valid data or -1 if no
                // such buffer is currently available.
                // This method will return immediately if timeoutUs == 0, wait indefinitely
                // for the availability of an input buffer if timeoutUs < 0 or wait up
                // to "timeoutUs" microseconds if timeoutUs > 0.
                if (inputBufferIndex < 0) continue
            } catch (ex: Throwable) {
                // A codec that throws here (in an error state) drops this NAL rather than being
                // asked again and again while the lock is held.
                return
            }
            try {
                inputBuffers!![inputBufferIndex].clear()
                inputBuffers!![inputBufferIndex].put(nal_data)
                // The first two NALs ever fed are marked BUFFER_FLAG_CODEC_CONFIG and all later
                // ones are marked with no flags.
                if (finished_first_pass < 2) {
                    decoder!!.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        nal_data.size,
                        timeStampUs,
                        MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                    )
                    finished_first_pass++
                } else {
                    decoder!!.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        nal_data.size,
                        timeStampUs,
                        0
                    )
                }
                Log.v(TAG, "NAL returned buffer")
            } catch (ex: Throwable) {
            }
            // The NAL counts as handled even if filling or queueing threw, so it is dropped rather
            // than retried.
            continuing = false
        }
    }

    /**
     * Accepts any slice of an Annex B stream and forwards each NAL once the start code that
     * follows it has arrived, so the final NAL stays in nal_cache until more data comes.
     */
    @Synchronized
    fun FeedInNALbitstream(new_data: ByteArray, off: Int, len: Int) {
        if (!decoder_init)
        {
            return
        }

        if (decoder_stopping) {

            return
        }
        var idx = off
        val max = off + len
        while (idx < max) {
            val b = new_data[idx]
            nal_cache.add(b)
            var found = false
            val l = nal_cache.size
            var ms = 0
            // The four-byte pattern is tested first so that its leading zero is removed rather
            // than left at the end of the previous NAL.
            if (nal_cache.size >= 4 && nal_cache[l - 4] == 0x00.toByte() && nal_cache[l - 3] == 0x00.toByte() && nal_cache[l - 2] == 0x00.toByte() && nal_cache[l - 1] == 0x01.toByte()) {
                ms = nal_cache.size - 4
                found = true
            } else if (l >= 3 && nal_cache[l - 3] == 0x00.toByte() && nal_cache[l - 2] == 0x00.toByte() && nal_cache[l - 1] == 0x01.toByte()) {
                ms = nal_cache.size - 3
                found = true
            }
            if (found) {
                // Example: bytes 00 00 00 01 67 AA 00 00 01 68. At the first 01, ms = 0, so only
                // the cache is cleared. At the second 01, ms = 2, and 00 00 00 01 67 AA is fed; 68
                // waits in the cache.
                val bitstream = ByteArray(ms + 4)
                bitstream[0] = 0
                bitstream[1] = 0
                bitstream[2] = 0
                bitstream[3] = 1
                for (i in 0 until ms) {
                    bitstream[i + 4] = nal_cache[i]
                }
                // Every NAL is rebuilt with a four-byte start code and fed with timestamp 0; a
                // match with nothing before it feeds nothing.
                if (bitstream.size > 4) FeedInNAL(bitstream, 0)
                nal_cache.clear()
            }
            idx++
        }
    }

    /**
     * Unknown values fall back to I420; in run() the two vendor values are already mapped to NV12
     * before this is called.
     */
    private fun MapColourFormatToPreviewFormat(colorFormat: Int): RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat {
        return if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.I420
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
            // NV12
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.NV12
        } else if (colorFormat == 0x7FA30C03) {
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.QCOM_S4
        } else if (colorFormat == 0x7FA30C04) {
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.QCOM_S5
        } else {
            // else default
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.I420
        }
    }

    companion object {
        /**
         * Returns a label for each supported colour format and an empty string for anything else,
         * which run() treats as a format it cannot handle.
         */
        private fun GetColorFormatString(colorFormat: Int): String {
            return if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                "YUV420Planar"
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                "YUV420PackedPlanar"
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                "YUV420SemiPlanar"
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                "YUV420PackedSemiPlanar"
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                "TI_YUV420PackedSemiPlanar"
            } else if (colorFormat == 0x7FA30C03) {
                "OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka"
            } else if (colorFormat == 0x7FA30C04) {
                "OMX_QCOM_COLOR_FormatYVU420SemiPlanarInterlace"
            } else ""
        }

        /**
         * Returns true for exactly the seven values that GetColorFormatString labels.
         */
        private fun isRecognizedFormat(colorFormat: Int): Boolean {
            return when (colorFormat) {
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, 0x7FA30C03 -> true
                0x7FA30C04 -> true
                else -> false
            }
        }
    }

    init {
        // create and start the H.264 decoder
        try {
            val MIME_TYPE = "video/avc" // H.264 Advanced Video Coding
            val mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, yuv_width, yuv_height)
            decoder = MediaCodec.createDecoderByType(MIME_TYPE)
            // Passing a non-null surface makes the codec render there, which the read thread uses
            // when no preview callback exists.
            decoder!!.configure(mediaFormat, surface, null, 0)
            decoder!!.start()
            inputBuffers = decoder!!.inputBuffers
            // The thread is started only after start() and the inputBuffers fetch, because its
            // run() reads the output buffers at once.
            codec_read_thread = Codec_Read_Thread(decoder)
            codec_read_thread!!.setRunning(true)
            codec_read_thread!!.start()
            // Set last, so a throw at any earlier step leaves the decoder marked uninitialised and
            // makes Stop and both feed methods do nothing.
            decoder_init = true
            Log.v(TAG, "Hardware decoder initialised")
        } catch (t: Throwable) {
            // this case can't complete
            Log.v(TAG, "hardware decoder error $t")
        }
    }
}
