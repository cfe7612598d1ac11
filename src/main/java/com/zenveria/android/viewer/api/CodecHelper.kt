/*
 * Decodes length-prefixed H.264 or H.265 units with MediaCodec onto a surface. Units that arrive
 * before startDecoder are kept in nalBuffer, and parameter sets from feedInParameters go to its
 * front. Once the decoder is ready, feedInNALData replays that queue before the current unit.
 * processNAL turns each prefix into a start code in place, and the first buffer it queues is
 * flagged as codec config. A thread started by startDecoder renders every output buffer until stop
 * or stopDecoder raises the terminate flag.
 */
package com.zenveria.android.viewer.api

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import android.view.SurfaceHolder
import com.zenveria.android.combined.utils.Utils
import java.nio.ByteBuffer
import java.util.LinkedList
import kotlin.concurrent.thread

class CodecHelper {
    private val TAG = CodecHelper::class.qualifiedName
    private var readThread: Thread? = null
    private var decoder: MediaCodec? = null
    /**
     * Null until the read loop sees INFO_OUTPUT_FORMAT_CHANGED; after that it holds the codec's
     * latest output format.
     */
    var decoderOutputFormat: MediaFormat? = null
    /**
     * Checked by readLoop on each pass; the loop notices it only after the current dequeue
     * returns.
     */
    private var readThreadTerminate = false
    /**
     * Captured after the codec starts and indexed by the index dequeueInputBuffer returns.
     */
    private var inputBuffers: Array<ByteBuffer>? = null
    var info = MediaCodec.BufferInfo()
    /**
     * While false, feedInNALData stores units instead of decoding them; startDecoder sets it last,
     * once inputBuffers exists.
     */
    private var decoderReadyForNAL = false
    var nalBuffer = LinkedList<NalCache>()
    /**
     * Stays true once set, so only the first buffer this instance ever queues carries
     * BUFFER_FLAG_CODEC_CONFIG.
     */
    private var configFeeded: Boolean = false
    var wantRawFrame = false
    /**
     * The width, height and encodingFormat are read only by startDecoder; any encodingFormat other
     * than "H265" selects AVC.
     */
    var videoWidth = 640
    var videoHeight = 480
    var videoInterval = 1
    var encodingFormat = ""


    fun start() {
        readThreadTerminate = false
        readThread = thread(start = true) { readLoop() }
    }

    fun stop() {
        readThreadTerminate = true
    }

    private fun readLoop() {
        try {
            while (!readThreadTerminate) {
                decoder?.let {
                    // Waits up to 0.5 s, so the terminate flag is rechecked at least that often.
                    val i = it.dequeueOutputBuffer(info, 500000)
                    if (i >= 0) {
                        // Passing true renders the frame to the configured surface.
                        it.releaseOutputBuffer(i, true)
                    } else if (i == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        decoderOutputFormat = it.outputFormat
                    } else if (i == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                    } else {
                        Log.e(TAG, "Unknown error from hardware decoder $i")
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.toString())
        }
    }

    /**
     * Timestamp 0 and offerFirst put the parameter sets ahead of queued frames; if the decoder is
     * already running, they go out on the next feedInNALData call.
     */
    fun feedInParameters(nalData32: List<ByteArray>) {
        val nalDataList = ArrayList<Int>()
        val data = processNALList(nalData32, nalDataList)
        nalBuffer.offerFirst(NalCache(data, 0))
    }

    /**
     * With sizes 24, 8 and 4 this returns a 36-byte array and adds those sizes to nalDataList; a
     * list of any other length yields an empty array.
     */
    private fun processNALList(
        nalData32: List<ByteArray>,
        nalDataList: MutableList<Int>
    ): ByteArray {
        var data = ByteArray(0)
        when (nalData32.size) {
            3 -> {
                //vps
                //sps
                //pps
                nalDataList.add(nalData32[0].size)
                nalDataList.add(nalData32[1].size)
                nalDataList.add(nalData32[2].size)
                data = nalData32[0] + nalData32[1] + nalData32[2]
            }
            2 -> {
                //sps
                //pps
                nalDataList.add(nalData32[0].size)
                nalDataList.add(nalData32[1].size)
                data = nalData32[0] + nalData32[1]
            }
        }
        return data
    }

    fun feedInNALData(
        nalData: ByteArray, timeStampUs: Long, renderFrame: Boolean, wantRawImage: Boolean
    ) {
        if (!decoderReadyForNAL) {
            // Queued units lose their render and raw-image flags; they are replayed with false.
            nalBuffer.offer(NalCache(nalData, timeStampUs))
            return
        }
        if (nalBuffer.isNotEmpty()) {
            // The count is fixed first, so the loop polls exactly the entries present now.
            val times = nalBuffer.size
            for (idx in 0 until times) {
                val p = nalBuffer.poll()
                p?.let { processNAL(it.nalData32, it.timeStamp, false, false) }
            }
        }
        processNAL(nalData, timeStampUs, renderFrame, wantRawImage)
    }

    /**
     * The buffer 00 00 00 05 +5 bytes +00 00 00 03 +3 bytes (16 bytes) takes x to 9, then 16. If a
     * prefix is short, negative or runs past the end, nothing is queued, though earlier prefixes
     * stay rewritten.
     */
    private fun processNAL(nalData32: ByteArray, timeStampUs: Long, renderFrame: Boolean, wantRawImage: Boolean) {
        var nalLen = 0
        var x = 0
        while (x < nalData32.size) {
            if (nalData32.size - x < 4) return
            nalLen = Utils().ntohl(nalData32[x], nalData32[x + 1], nalData32[x + 2], nalData32[x + 3])
            if (nalLen < 0 || nalLen > nalData32.size - x - 4) return
            // Overwrites the caller's array, so the same bytes must not be parsed as
            // length-prefixed again.
            nalData32[x] = 0
            nalData32[x + 1] = 0
            nalData32[x + 2] = 0
            nalData32[x + 3] = 1
            x += (nalLen + 4)
        }
        // If no input slot frees within 0.5 s, the unit is dropped.
        decoder?.let { codec ->
            val inputBufferIndex: Int = codec.dequeueInputBuffer(500000)
            if (inputBufferIndex >= 0) {
                inputBuffers!![inputBufferIndex].clear()
                inputBuffers!![inputBufferIndex].put(nalData32)

                if (configFeeded) {
                    wantRawFrame = wantRawImage
                    codec.queueInputBuffer(inputBufferIndex, 0, nalData32.size, timeStampUs, 0)
                } else {
                    codec.queueInputBuffer(
                        inputBufferIndex, 0, nalData32.size, timeStampUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                    )
                    configFeeded = true
                }
            }
        }
    }

    /**
     * Does nothing if a decoder already exists. A device matching the brand and model check gets
     * that codec by name, and every other device gets one by MIME type.
     */
    fun startDecoder(surfaceHolder: SurfaceHolder) {
        if (decoder != null) return
        var mediaString = MediaFormat.MIMETYPE_VIDEO_AVC
        if (encodingFormat == "H265") mediaString = MediaFormat.MIMETYPE_VIDEO_HEVC
        val format = MediaFormat.createVideoFormat(mediaString, videoWidth, videoHeight)
        decoder = if (Build.BRAND.uppercase()
                == "SAMSUNG" && Build.MODEL.uppercase() == "SM-G900F"
        ) MediaCodec.createByCodecName("OMX.SEC.hevc.sw.dec") else MediaCodec.createDecoderByType(mediaString)

        decoder!!.configure(format, surfaceHolder.surface, null, 0 /* Decode */)
        decoder?.start()
        start()
        // Taken after start, before decoderReadyForNAL becomes true, so processNAL only indexes a
        // populated array.
        inputBuffers = decoder!!.inputBuffers

        decoderReadyForNAL = true
    }

    /**
     * Clearing decoderReadyForNAL makes later units queue again until the next startDecoder; any
     * exception is only logged.
     */
    fun stopDecoder() {
        try {
            stop()
            if (decoder == null) return
            decoder?.stop()
            decoder?.release()
            decoder = null
            decoderReadyForNAL = false
        } catch (ex: Exception) {
            Log.e(TAG, ex.toString())
        }
    }
}
