/*
 * Holds one queued item: frame, NAL or audio bytes tagged with a TYPE, or an end-of-queue marker,
 * plus dimensions, rotation, timestamp and an optional overlay array, all mutable.
 */
package com.zenveria.android.encoder.videoprocessing

class QueueData {
    enum class TYPE {
        UNKNOWN,
        YUV_VIDEO_NV21,
        YUV_VIDEO_NV12,
        YUV_VIDEO_I420,
        YUV_VIDEO_YV12,
        YUV_VIDEO_YUYV,
        RGB,
        RGBA,
        H264_NAL,
        H264_NAL_I_FRAME,
        H264_SPS,
        H264_PPS,
        AUDIO_44K,
        AMR_AUDIO,
        END_OF_QUEUE
    }

    var type: TYPE = TYPE.UNKNOWN
    var width: Int = 0
    var height: Int = 0
    var rotation: Int = 0
    var timeStampUS: Long = 0
    var data: ByteArray? = null
    var overlay: IntArray? = null

}
