/*
 * Converts a QCOM tiled video image to YUV through a native library that is loaded when the object
 * is constructed.
 */
package uk.org.zenveria.rtsplib

import android.util.Log

class QCOMConversionWrapper() {
// NDK interface for converting QCOM tiled video frames to YUV
    val LOG_HEADER = "QCOM CONV in RTSPLIB"
    private external fun NativeQCOM_S4_Convert(tiled_image: ByteArray, video_width: Int, video_height: Int): ByteArray

    init {
        try {
            System.loadLibrary("rtsplib_vlc_wrapper")
            Log.v("ZENVERIA", LOG_HEADER + "QCOM library loaded")
        } catch (t : Throwable) {
            Log.v("ZENVERIA", LOG_HEADER + "ERROR - Cannot load QCOM library")
        }
    }

    /**
     * Returns null instead of throwing when the native call fails, including when the library did
     * not load, so callers must check for null.
     */
    fun Convert_S4(tiled_image: ByteArray, width: Int, height: Int): ByteArray? {
        var yuv_array: ByteArray? = null
        try {
            yuv_array = NativeQCOM_S4_Convert(tiled_image, width, height)
            Log.v("ZENVERIA", LOG_HEADER + "Converted to YUV size " + yuv_array.size)
        } catch (t : Throwable) {
            yuv_array = null
        }

        return yuv_array

    }
}
