/*
 * Wraps the native vemotionencoder library as an H.264 encoder, with up to four shared objects
 * numbered 0 to 3 obtained from getSingletonObject, which loads the library on the first request.
 * Each object passes its instance number as the handle to every native call. H264EncoderInit must
 * run before the SPS and PPS getters return data, since it generates the headers and caches them.
 * H264EncodeImage then maps each ImageType to a pixel format code and returns the native output.
 * The public methods are synchronized, so calls on one object never overlap.
 */
package com.zenveria.android.encoder.videoprocessing.encoders264

import android.util.Log
import com.zenveria.android.encoder.videoprocessing.ImageType

class H264Encoder(instance: Int) {
    var instance: Int
    /**
     * Identifies this encoder to the native side; init sets it equal to instance.
     */
    private var handle: Int
    /**
     * SPS and PPS headers cached by H264EncoderInit; they stay null until native initialisation
     * has completed.
     */
    private var sps: ByteArray? = null
    private var pps: ByteArray? = null
    private var width = 0
    private var height = 0
    private var fps = 0f
    private var bitrate_kbps = 0
    private var nal_max_size = 0
    /**
     * When true, init records the parameters but skips native work, and encoding returns an empty
     * array.
     */
    private var block_calls = false
    @Synchronized
    fun H264EncoderInit(
        _width: Int,
        _height: Int,
        _fps: Float,
        _bitrate_kbps: Int,
        _nal_max_size: Int
    ) {
        // The parameters are stored before the guards, so they are kept even when native
        // initialisation is skipped.
        width = _width
        height = _height
        fps = _fps
        bitrate_kbps = _bitrate_kbps
        nal_max_size = _nal_max_size
        if (block_calls == true) {
            return
        }
        if (!library_loaded) {
            return
        }
        EncoderInit(handle, _width, _height, _fps, _bitrate_kbps, _nal_max_size)
        Log.v(TAG, "H264 Initialised with size " + width + "x" + height)
        //Generate Headers
        Log.v(TAG, "H264 Generate Headers")
        EncoderGenerateHeaders(handle)
        sps = EncoderGetSPS(handle)
        pps = EncoderGetPPS(handle)
        // The NALs produced by header generation are read only to log their sizes; the stored
        // headers come from the SPS and PPS calls above.
        val num_nals: Int = EncoderGetNumNals(handle)
        Log.v(TAG, "H264 Header has " + num_nals + " NALS")
        for (counter in 0 until num_nals) {
            val nal = EncoderGetNal(handle, counter)
            Log.v(TAG, "H264 NAL " + counter + " is " + nal.size + "bytes")
        }
    }

    @Synchronized
    fun H264EncoderGetSPS(): ByteArray? {
        return sps
    }

    @Synchronized
    fun H264EncoderGetPPS(): ByteArray? {
        return pps
    }

    @Synchronized
    fun H264EncodeImage(
        raw_image_data: ByteArray,
        frame_type: ImageType,
        want_i_frame: Boolean,
        raw_width: Int,
        raw_height: Int,
        sw_rotation: Int,
        overlay_pixels: IntArray
    ): ByteArray {
        // Returns an empty array instead of failing when calls are blocked or the library did not
        // load.
        if (block_calls == true) {
            return ByteArray(0)
        }
        if (!library_loaded) {
            return ByteArray(0)
        }
        Log.v(
            TAG,
            "H264 Encoding a YUV image " + raw_width + "x" + raw_height + " " + raw_image_data.size + " bytes"
        )
        // Each supported ImageType selects a fixed format code: NV21 1, I420 2, NV12 3, YV12 4,
        // RGB 5, RGBA 6, YUYV 7. Any other type leaves this empty array as the result.
        var nal_data = ByteArray(0)
        if (frame_type == ImageType.NV21) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                1,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        if (frame_type == ImageType.NV12) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                3,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        if (frame_type == ImageType.I420) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                2,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        if (frame_type == ImageType.YV12) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                4,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        if (frame_type == ImageType.RGB) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                5,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        if (frame_type == ImageType.RGBA) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                6,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        if (frame_type == ImageType.YUYV) {
            nal_data = EncoderEncode(
                handle,
                raw_image_data,
                7,
                want_i_frame,
                raw_width,
                raw_height,
                sw_rotation,
                overlay_pixels
            )
        }
        Log.v(
            TAG,
            "H264 Got Packed NAL data from X264. Size " + nal_data.size
        )
        return nal_data
    }

    /**
     * These native entry points are implemented in the loaded library, and calling them before a
     * successful load would throw. That is why each method that reaches them checks library_loaded
     * first.
     */
    private external fun EncoderInit(
        handle: Int,
        width: Int,
        height: Int,
        fps: Float,
        bitrate_kbps: Int,
        nal_max_size: Int
    ): Int

    private external fun EncoderGenerateHeaders(handle: Int): Int
    private external fun EncoderEncode(
        handle: Int,
        byte_data_image: ByteArray,
        pix_fmt: Int,
        Want_IFrame: Boolean,
        w: Int,
        h: Int,
        sw_rotation: Int,
        overlay_pixels: IntArray
    ): ByteArray

    private external fun EncoderGetNumNals(handle: Int): Int
    private external fun EncoderGetNal(handle: Int, index: Int): ByteArray
    private external fun EncoderGetSPS(handle: Int): ByteArray
    private external fun EncoderGetPPS(handle: Int): ByteArray

    companion object {
        var TAG = "APP-H264Encoder"

        //#########################SINGLETONS
        private var library_loaded = false
        private var singleton_ref_0: H264Encoder? = null
        private var singleton_ref_1: H264Encoder? = null
        private var singleton_ref_2: H264Encoder? = null
        private var singleton_ref_3: H264Encoder? = null
        /**
         * The library load is tried only while no instance exists yet. Once one is created, a
         * failed load is not retried, and library_loaded stays false for all encoders. An index
         * outside 0 to 3 creates nothing and returns null: a first call with 5 loads the library
         * but returns null, so the next call tries loading again.
         */
        @Synchronized
        fun getSingletonObject(instance: Int): H264Encoder? {
            if (singleton_ref_0 == null && singleton_ref_1 == null && singleton_ref_2 == null && singleton_ref_3 == null) {
                //If this is the first reference then try and load the library
                library_loaded = false //assume failure
                try {
                    System.loadLibrary("vemotionencoder") // load it
                    library_loaded = true //success!
                    Log.v(TAG, "H264 codec loaded")
                } catch (except: Throwable) {
                    Log.v(TAG, "H264 codec - FAILED TO LOAD library")
                }
            }
            // Instances are created lazily and then reused, so repeated calls with 2 return the
            // same object.
            if (instance == 0 && singleton_ref_0 == null) singleton_ref_0 = H264Encoder(0)
            if (instance == 1 && singleton_ref_1 == null) singleton_ref_1 = H264Encoder(1)
            if (instance == 2 && singleton_ref_2 == null) singleton_ref_2 = H264Encoder(2)
            if (instance == 3 && singleton_ref_3 == null) singleton_ref_3 = H264Encoder(3)
            if (instance == 0) return singleton_ref_0
            if (instance == 1) return singleton_ref_1
            if (instance == 2) return singleton_ref_2
            return if (instance == 3) singleton_ref_3 else null
        }
    }

    init {

        //Set the instance identifier
        this.instance = instance
        handle = instance
    }
    /**
     * Always throws, so cloning cannot yield a second object sharing this handle.
     */
    @Throws(CloneNotSupportedException::class)
    fun clone(): Any {
        //Singleton clones should prevent it
        throw CloneNotSupportedException()
    }
}
