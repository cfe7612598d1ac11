/*
 * Resizes an image into a requested output format, through a native scaler when its library loaded
 * and otherwise through a nearest-neighbour Kotlin fallback that builds a 4:2:0 buffer.
 * getSingletonObject hands out up to four instances keyed 0 to 3. It records in the shared
 * library_loaded whether the load worked, which picks the path for every ScaleRotateAndOverlay
 * call. The native path maps ImageType values to integer codes and passes the instance number as
 * handle. The fallback converts RGB or RGBA with fixed-point BT.601 maths, copies one byte per
 * pixel for other formats, and draws the overlay as a bar in the luma plane.
 */
package com.zenveria.android.encoder.videoprocessing

import android.os.Debug
import android.util.Log
import java.lang.CloneNotSupportedException

class Scale(var instance: Int) {
    @Throws(CloneNotSupportedException::class)
    fun clone(): Any {
        throw CloneNotSupportedException()
    }

     enum class FORMAT {
        FMT_YUV420P, FMT_NV12, FMT_NV21, RGB, RGBA
    }

    /**
     * The instance number 0 to 3 from getSingletonObject, passed as the first argument of the
     * native call.
     */
    private var handle: Int = instance

    @Synchronized
    fun ScaleRotateAndOverlay(
        src_data: ByteArray,
        src_width: Int,
        src_height: Int,
        src_format: ImageType,
        rotation: Int,
        output_width: Int,
        output_height: Int,
        output_format: ImageType,
        overlay_pixels: IntArray,
        sws_scaling: Int
    ): ByteArray {
        Log.v("VEM", "scale - calling from Java with a YUV image of size " + src_data.size)

        var outPicSize = 0
        //software fallback when the native scaler could not be loaded
        if (!library_loaded) {
            // luma plane plus two quarter-size chroma planes
            outPicSize = output_width * output_height +
                    2 * ((output_width shr 1) * (output_height shr 1))

            // For 640x480 the buffer is 307200 + 2 * 76800 = 460800 bytes; the shr 1 halves round
            // down for odd sizes.
            val out_buf = ByteArray(outPicSize)

            var out_line = 0
            // For 640x480, u_pos is 307200 and v_pos is 384000, the starts of the two quarter
            // planes.
            var u_pos = (output_width * output_height)
            var v_pos = u_pos + (output_width shr 1) * (output_height shr 1)
            var v_step = 1
            var u_step = 1

            //formats not handled below write the chroma from the start of the buffer
            var u_pos_default_value = 0
            var u_step_default_value = 1
            var v_pos_default_value = 0
            var v_step_default_value = 1

            //interleaved chroma, U first
            if (output_format == ImageType.NV12) {
                // For 640x480 the U samples go to 307200, 307202 and so on, and the V samples to
                // 307201, 307203 and so on, sharing one interleaved plane.
                u_pos_default_value = u_pos
                v_pos_default_value = u_pos + 1

                u_step_default_value = 2
                v_step_default_value = 2
            }

            //interleaved chroma, V first
            if (output_format == ImageType.NV21) {
                // This is the same plane as NV12 with U and V swapped, so V lands on the even
                // offsets after the luma.
                u_pos_default_value = u_pos + 1
                v_pos_default_value = u_pos

                u_step_default_value = 2
                v_step_default_value = 2
            }

            //planar chroma, U plane then V plane
            if (output_format == ImageType.I420) {
                u_pos_default_value = u_pos
                v_pos_default_value = v_pos
                u_step_default_value = 1
                v_step_default_value = 1
            }

            //planar chroma, V plane then U plane
            if (output_format == ImageType.YV12) {
                // V takes the first quarter plane and U the second.
                u_pos_default_value = v_pos
                v_pos_default_value = u_pos
                u_step_default_value = 1
                v_step_default_value = 1
            }

            u_pos = u_pos_default_value
            v_pos = v_pos_default_value
            v_step = v_step_default_value
            u_step = u_step_default_value

            // accounting y here
            for (y in 0 until output_height) {
                //simple scale here
                val src_y = y * src_height / output_height
                val src_line = src_y * src_width

                for (x in 0 until output_width) {
                    // The source format is tested for each pixel. RGB rows are packed at three
                    // bytes per pixel, so the pixel starts at (src_line + src_x) * 3.
                    if (src_format == ImageType.RGB) {
                        // params for the next pixel
                        val src_x = x * src_width / output_width
                        // ------------------------------
                        var r = src_data[src_line * 3 + src_x * 3 + 0].toInt() and 0xFF
                        var g = src_data[src_line * 3 + src_x * 3 + 1].toInt() and 0xFF
                        var b = src_data[src_line * 3 + src_x * 3 + 2].toInt() and 0xFF

                        // Fixed-point RGB to YUV (BT.601) with coefficients scaled by 256. For
                        // inputs 0..255, Y stays within 16..235 before the clamp; the U and V
                        // coefficients each sum to zero, so greys keep neutral chroma.
                        val converted_y =
                            ((r * 66 + g * 129 + b * 25) shr 8) + 16
                        val converted_u =
                            ((r * -38 + g * -74 + b * 112) shr 8) + 128
                        val converted_v =
                            ((r * 112 + g * -94 + b * -18) shr 8) + 128

                        // Traced through the code, pure blue (0, 0, 255) gives Y 40, U 239 and V
                        // 110, so the clamps change nothing here.
                        out_buf[out_line++] = Math.max(0, Math.min(255, converted_y)).toByte()
                        // Chroma comes from the top-left pixel of each 2x2 block. With even output
                        // sizes the cursors write output_width/2 samples on each of
                        // output_height/2 rows, one quarter plane each.
                        if (x % 2 == 0 && y % 2 == 0) {
                            out_buf[u_pos] = Math.max(0, Math.min(255, converted_u)).toByte()
                            out_buf[v_pos] = Math.max(0, Math.min(255, converted_v)).toByte()
                            u_pos += u_step
                            v_pos += v_step
                        }
                    } else if (src_format == ImageType.RGBA) {
                        // params for the next pixel
                        val src_x = x * src_width / output_width
                        // ------------------------------
                        var r = src_data[src_line * 4 + src_x * 4 + 0].toInt() and 0xFF
                        var g = src_data[src_line * 4 + src_x * 4 + 1].toInt() and 0xFF
                        var b = src_data[src_line * 4 + src_x * 4 + 2].toInt() and 0xFF

                        val converted_y =
                            ((r * 66 + g * 129 + b * 25) shr 8) + 16
                        val converted_u =
                            ((r * -38 + g * -74 + b * 112) shr 8) + 128
                        val converted_v =
                            ((r * 112 + g * -94 + b * -18) shr 8) + 128

                        out_buf[out_line++] = Math.max(0, Math.min(255, converted_y)).toByte()
                        if (x % 2 == 0 && y % 2 == 0) {
                            out_buf[u_pos] = Math.max(0, Math.min(255, converted_u)).toByte()
                            out_buf[v_pos] = Math.max(0, Math.min(255, converted_v)).toByte()
                            u_pos += u_step
                            v_pos += v_step
                        }
                    } else {
                        // params for the next pixel
                        val src_x = x * src_width / output_width
                        // ------------------------------
                        out_buf[out_line++] = src_data[src_line + src_x]
                        if (x % 2 == 0 && y % 2 == 0) {
                            //neutral chroma, the luma is copied as is
                            out_buf[u_pos] = 127
                            out_buf[v_pos] = 127
                            u_pos += u_step
                            v_pos += v_step
                        }
                    }
                }
            }

            //overlay pixels
            var pixels_len = overlay_pixels.count()

            // The overlay is a bar at the top-left of the luma plane, w wide and r rows tall; an
            // output 640 pixels wide gives w 426 and r 42.
            if (pixels_len > 0) {
                var w = output_width * 2 / 3
                var r = w / 10
                var pixel_width = output_width + 1

                for (y in 0 until r) {
                    var write_pos = y * output_width

                    // this shows a bar horisontally
                    for (x in 0 until w - 1) {
                        // Maps the bar position onto overlay_pixels by scaling x into 0..319 and y
                        // into a row step of 320. With w 426, r 42, x 213 and y 21 this gives 160
                        // + 16 * 320 = 5280.
                        var pos = x * 320 / w + y * 32 / r * 320
                        if (pos < pixels_len) {
                            var rgb = overlay_pixels[pos]
                            var b = ((rgb shr 16) and  255)
                            // A nonzero value in bits 16 to 23 writes a 0xFF luma byte and sets to
                            // 0 the byte output_width + 1 past the advanced write_pos, one row
                            // down and two columns right. A zero value leaves the luma as it is
                            // and only advances write_pos.
                            if (b > 0) {
                                out_buf[write_pos++] = 0xFF.toByte()
                                if (x + 1 < output_width)
                                    if (y + 1 < output_height)
                                        out_buf[write_pos + pixel_width] = 0
                            } else write_pos++;
                        }

                    }
                }
            }
            return out_buf
        } else {
            val ARRAY_CODE = 1
            val I420_CODE = 2
            val NV12_CODE = 3
            val YV12_CODE = 4
            val RGB_CODE = 5
            val RGBA_CODE = 6
            val YUYV_CODE = 7

            // Each step keeps the previous code unless its format matches, so NV21, UNKNOWN and
            // the QCOM formats fall through to ARRAY_CODE 1.
            val src_image_format =
                if (src_format == ImageType.I420) I420_CODE else ARRAY_CODE

            val src_image_format_final =
                if (src_format == ImageType.NV12) NV12_CODE else src_image_format
            val src_image_format_final2 =
                if (src_format == ImageType.YV12) YV12_CODE else src_image_format_final
            val src_image_format_final3 =
                if (src_format == ImageType.RGB) RGB_CODE else src_image_format_final2
            val src_image_format_final4 =
                if (src_format == ImageType.RGBA) RGBA_CODE else src_image_format_final3
            val src_image_format_final5 =
                if (src_format == ImageType.YUYV) YUYV_CODE else src_image_format_final4


            // Only I420, NV12 and YV12 outputs get their own codes; any other output format, NV21
            // included, is sent as 1.
            val output_image_format =
                if (output_format == ImageType.I420) I420_CODE else ARRAY_CODE
            val output_image_format_final =
                if (output_format == ImageType.NV12) NV12_CODE else output_image_format
            val output_image_format_final2 =
                if (output_format == ImageType.YV12) YV12_CODE else output_image_format_final


            Log.d("VEM", "HEAP(before)=" + Debug.getNativeHeapSize())
            Log.d(
                "CROP_SCALE",
                "Scale input width" + src_width + " height" + src_height + " rotatoion" + rotation
            )
            // rotation and sws_scaling are used only on this path, and the array the native call
            // returns goes straight back to the caller.
            val output_image = NativeOverlay(
                handle,
                src_data,
                src_width,
                src_height,
                src_image_format_final5,
                rotation,
                output_width,
                output_height,
                output_image_format_final2,
                overlay_pixels,
                sws_scaling
            )
            Log.d(
                "CROP_SCALE",
                "Scale output width" + output_width + " height" + output_height
            )
            return output_image
        }

    }

    //if we try to keep the convention of width height as STANDARD linear storage
    //width.height, height.width.
    private external fun NativeOverlay(
        instance: Int,
        src_image: ByteArray,
        src_width: Int,         //width
        src_height: Int,        //height
        src_image_format: Int,  // 1 for ARRAY_CODE, 2 for I420_CODE, 3 for NV12_CODE,
        // 4 for YV12_CODE, 5 for RGB_CODE, 6 for RGBA_CODE, 7 for YUYV_CODE
        rotation: Int,          //rotation
        output_width: Int,      //width
        output_height: Int,     //height
        dst_image_format: Int,  // 1 for ARRAY_CODE, 2 for I420_CODE, 3 for NV12_CODE,
        // 4 for YV12_CODE
        rgba_overlay: IntArray?,
        scale_type: Int
    ): ByteArray

    companion object {
        /**
         * There is one slot per instance number 0 to 3, each filled on its first request.
         */
        private var scale_singleton_ref_0: Scale? = null
        private var scale_singleton_ref_1: Scale? = null
        private var scale_singleton_ref_2: Scale? = null
        private var scale_singleton_ref_3: Scale? = null


        /**
         * Shared by all instances: set on each load attempt in getSingletonObject and read by
         * ScaleRotateAndOverlay to choose the native or the fallback path.
         */
        private var library_loaded = false

        /**
         * The library load is attempted only while all four slots are empty. Asking for 2 first
         * loads it and fills slot 2, and later requests for 0, 1 or 3 reuse the result. A number
         * outside 0..3 returns null and fills no slot, so the next call tries loading again.
         */
        @Synchronized
        fun getSingletonObject(instance: Int): Scale? {

            /**
             * try to load the native library
             * if it fails, move on to the software fallback.
             */
            if ((null == scale_singleton_ref_0) && (null == scale_singleton_ref_1) &&
                (null == scale_singleton_ref_2) && (null == scale_singleton_ref_3)
            ) {
                try {
                    System.loadLibrary("vemotionscaler")
                    Log.v("VEM", "Scale and Rotate loaded")
                    library_loaded = true
                } catch (e: Throwable) {
                    Log.v("VEM", "Scale and Rotate could not load library")
                    library_loaded = false
                }

            }

            if (instance == 0 && null == scale_singleton_ref_0) scale_singleton_ref_0 =
                Scale(instance)
            if (instance == 1 && null == scale_singleton_ref_1) scale_singleton_ref_1 =
                Scale(instance)
            if (instance == 2 && null == scale_singleton_ref_2) scale_singleton_ref_2 =
                Scale(instance)
            if (instance == 3 && null == scale_singleton_ref_3) scale_singleton_ref_3 =
                Scale(instance)


            if (instance == 0)
                return scale_singleton_ref_0
            else if (instance == 1)
                return scale_singleton_ref_1
            else if (instance == 2)
                return scale_singleton_ref_2
            else if (instance == 3) {
                return scale_singleton_ref_3 
            }else
                return null
        }
    }


}
