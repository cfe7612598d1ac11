/*
 * Runs a background loop that takes queued media items and hands each one to the matching encoder
 * call. setRunning(true) must be called before start(), because run exits at once while the flag
 * is false, and addToQueue drops items until it is set. Raw YUV and RGB frames go to the
 * EncoderVideoDataProcessor. H.264 NAL units go straight to the EncoderManager's NAL send, with a
 * flag that marks I-frames. After setRunning(false), the loop ends within about one 100 ms poll
 * and any pending items are discarded.
 */
package com.zenveria.android.encoder.videoprocessing

import android.util.Log
import com.zenveria.android.encoder.api.EncoderManager
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit

class CompressionThread(var vm: EncoderManager, var vdp: EncoderVideoDataProcessor) : Thread() {
    /**
     * Read by the run loop without taking the lock that setRunning and addToQueue use.
     */
    @Volatile
    private var _run: Boolean = false
    /**
     * Holds at most five items; offer returns false instead of blocking when the queue is full, so
     * a new item is dropped while encoding lags behind.
     */
    private var queue: BlockingQueue<QueueData>? = ArrayBlockingQueue<QueueData>(5)

    init {
        name = "CompressionThread"
    }

    /**
     * Sets internal running state of [com.zenveria.android.encoder.videoprocessing.CompressionThread], thread-safe.
     */
    @Synchronized
    fun setRunning(run: Boolean) {
        _run = run
    }

    /**
     * Puts new [QueueData] to queue, thread-safe.
     * @param new_data New data to compression.
     * @see com.zenveria.android.encoder.videoprocessing.QueueData
     */
    @Synchronized
    fun addToQueue(new_data: QueueData) {
        if (_run) {
            queue!!.offer(new_data)
        }
    }

    override fun run() {
        while (_run) {
            var data: QueueData? = null
            try {
                // The 100 ms timeout lets the loop recheck _run even when nothing arrives; an
                // interrupt leaves data null, so that pass does nothing.
                data = queue!!.poll(100, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
            }
            // Any failure while handling one item is caught here, so that item is lost and the
            // loop goes on with the next one.
            try {
                if (_run && data != null) {
                    Log.v("ZENVERIA", "COMPRESSION THREAD " + this + " has " + data.type)

                    // NV21 is only a default; each YUV or RGB type below overwrites it, and the
                    // other types never read it.
                    var image_type: ImageType = ImageType.NV21
                    var is_yuv_input: Boolean = false
                    var is_rgb_input: Boolean = false
                    var is_amr_input: Boolean = false
                    var is_h264_nal_input: Boolean = false
                    var is_h264_nal_idr_input: Boolean = false
                    if (data.type == QueueData.TYPE.YUV_VIDEO_NV21) {
                        image_type = ImageType.NV21
                        is_yuv_input = true
                    }
                    if (data.type == QueueData.TYPE.YUV_VIDEO_NV12) {
                        image_type = ImageType.NV12
                        is_yuv_input = true
                    }
                    if (data.type == QueueData.TYPE.YUV_VIDEO_I420) {
                        image_type = ImageType.I420
                        is_yuv_input = true
                    }
                    if (data.type == QueueData.TYPE.YUV_VIDEO_YV12) {
                        image_type = ImageType.YV12
                        is_yuv_input = true
                    }
                    if (data.type == QueueData.TYPE.RGB) {
                        image_type = ImageType.RGB
                        is_rgb_input = true
                    }
                    if (data.type == QueueData.TYPE.RGBA) {
                        image_type = ImageType.RGBA
                        is_rgb_input = true
                    }
                    if (data.type == QueueData.TYPE.YUV_VIDEO_YUYV) {
                        image_type = ImageType.YUYV
                        is_yuv_input = true
                    }

                    if (data.type == QueueData.TYPE.AMR_AUDIO) is_amr_input = true
                    if (data.type == QueueData.TYPE.H264_NAL) is_h264_nal_input = true
                    if (data.type == QueueData.TYPE.H264_NAL_I_FRAME) is_h264_nal_idr_input = true

                    if (is_yuv_input || is_rgb_input) {
                        vdp.EncodeAndSendImage(data.data, image_type, data.width, data.height, data.rotation, data.overlay, vdp._sws_scaling);
                    }

                    if (is_h264_nal_input) {
                        // The encoder's microseconds go out as milliseconds. The last argument is
                        // false for ordinary NALs and true for I-frames.
                        vm.zenveria_Encoder_Send_NAL32(vm.soc, data.data!!, (data.timeStampUS / 1000).toInt(), false);
                    }
                    // For example, a timeStampUS of 2,500,750 is sent as 2500; the Int cast
                    // overflows past 2,147,483,647 ms, which is about 24.8 days.
                    if (is_h264_nal_idr_input) {
                        vm.zenveria_Encoder_Send_NAL32(vm.soc, data.data!!, (data.timeStampUS / 1000).toInt(), true);
                    }
                }
            } catch (e: Throwable) {
            }
        }
        // Runs only after the loop ends; items still queued are discarded instead of encoded.
        queue!!.clear()
        queue = null
    }
}
