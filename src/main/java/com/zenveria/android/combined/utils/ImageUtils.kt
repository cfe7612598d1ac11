/*
 * Helpers for camera frames: they pick a capture size from a list of supported sizes, compute
 * 16-aligned crop rectangles from a target resolution and a ScaleMode, and handle raw NV21 buffers
 * (Y plane followed by interleaved V/U bytes). The NV21 helpers convert an android.media.Image
 * into NV21, rotate it by 90 or 270 degrees, clip a region, or turn it into a Bitmap through JPEG.
 * getCropRect and getCropToRotateRect both go through getRect, which calls roundTo16. No method
 * keeps state between calls.
 */
package com.zenveria.android.combined.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.util.Log
import android.util.Size
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Comparator
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Has no fields, so each result depends only on the arguments. An instance is still needed to call
 * the methods.
 */
class ImageUtils {

    /**
     * Orders sizes by ascending pixel area. Two sizes with equal area compare as 0, whatever their
     * shapes.
     */
    class CompareSizesByArea : Comparator<Size> {

        override fun compare(lhs: Size, rhs: Size): Int {
            // We cast here to ensure the multiplications won't overflow
            return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
        }

    }

    /**
     * Rounds to the nearest multiple of 16, with a floor of 16. Any size at or above limit returns
     * limit unchanged, even when limit is not a multiple of 16.
     */
    private fun roundTo16(size: Int, limit: Int): Int {
        if (size >= limit) {
            return limit
        } else {
            val size16 = size / 16.0f

            // Only a fraction strictly above one half rounds up, so ties round down: 536 gives
            // 33.5 and returns 528, while 540 gives 33.75 and returns 544.
            val targetSize16 = if (size16 - size16.toInt() > 0.5f) {
                size16.plus(0.5).toInt() * 16
            } else {
                size16.toInt() * 16
            }
            // Sizes under 8 would round to 0, so they are raised to 16. For example, 5 becomes 16.
            if (targetSize16 < 16) {
                return 16
            }
            return targetSize16
        }
    }

    /**
     * Fits the largest crop of the given width/height aspect into iv and centres it. It then
     * shrinks the crop by zoomScale and shifts it from the base crop's top-left by the scale
     * fractions. Example: iv 1920x1080, aspect 1.0 and zoomScale 0.5 give a base of 1072x1080 at
     * x=424, then a zoomed size of 528x544.
     */
    private fun getRect(iv: Rect, aspect: Double, scaleMode: ScaleMode, isYX: Boolean): Rect {
        // Base crop with the requested aspect, aligned down to a multiple of 16
        var cropH = iv.height()
        var cropW = (iv.height() * aspect * 1.0 / 16).toInt() * 16

        // Used when the aspect is too wide for the full height. The crop then takes the full width
        // and a 16-aligned height instead.
        if (cropW > iv.width()) {
            cropW = iv.width()
            cropH = (iv.width() * 1.0 / aspect / 16).toInt() * 16
        }

        val initialX = ((iv.width() - cropW) * 1.0 / 2).toInt()
        val initialY = ((iv.height() - cropH) * 1.0 / 2).toInt()

        // Zoomed crop size, rounded to 16 and limited by the base crop
        val cropW2 = roundTo16(((cropW) * 1.0 * scaleMode.zoomScale).toInt(), cropW);
        val cropH2 = roundTo16(((cropH) * 1.0 * scaleMode.zoomScale).toInt(), cropH);

        // For the pre-rotation frame the axes are swapped, so the x fraction applies vertically
        // and the y fraction horizontally.
        val xScale = if (isYX) scaleMode.yScale else scaleMode.xScale
        val yScale = if (isYX) scaleMode.xScale else scaleMode.yScale

        val clippedBorderY = (yScale * (cropH) * 1.0 / 16).toInt() * 16
        val clippedBorderX = (xScale * (cropW) * 1.0 / 16).toInt() * 16
        val cropW_diff = cropW - cropW2;
        val cropH_diff = cropH - cropH2;
        // Each offset is capped at the room left between the base and zoomed crops, so the zoomed
        // rect stays inside the base crop. If zoomScale is 1 or more, that room is 0 and the
        // offset is 0.
        val clippedBorderX2 = if (clippedBorderX < cropW_diff) clippedBorderX else cropW_diff;
        val clippedBorderY2 = if (clippedBorderY < cropH_diff) clippedBorderY else cropH_diff;

        val x = initialX + clippedBorderX2;
        val y = initialY + clippedBorderY2;
        return Rect(x, y, x + cropW2, y + cropH2)
    }

    //Actually  it returns the rect for the frame before rotation
    fun getCropToRotateRect(iv: Rect, settingsWidth: Int, settingsHeight: Int, scaleMode: ScaleMode): Rect {
        //Inverse aspect
        return getRect(iv, settingsHeight * 1.0 / settingsWidth, scaleMode, true)
    }

    //Crop rectangle in first acquired frame from resolution and postion
    fun getCropRect(iv: Rect, settingsWidth: Int, settingsHeight: Int, scaleMode: ScaleMode): Rect {
        return getRect(iv, settingsWidth * 1.0 / settingsHeight, scaleMode, false)
    }

    /**
     * Rotates an NV21 frame 90 degrees clockwise. The output is height wide and width tall, with
     * chroma sized for even dimensions.
     */
    fun rotate90(input: ByteArray, width: Int, height: Int): ByteArray {
        var i = 0

        val frameSize = width * height
        val qFrameSize = (height shr 1) * (width shr 1)
        val d = ByteArray(frameSize + 2 * (qFrameSize))

        run {
            var y = 0
            // Each source column becomes one output row, read from the bottom row up. yi starts at
            // the last row and steps back by width.
            while (y < width) {
                var x = height - 1
                var yi = (height - 1) * width + y
                while (x >= 0) {
                    d[i++] = input[yi]
                    yi -= width
                    x--
                }
                y++
            }
        }

        val w2 = width shr 1
        val h2 = height shr 1
        // Row step of the interleaved VU plane
        val uvRowStride = w2 * 2

        i = frameSize

        var leftOffset = 0
        var y = 0

        // Walks the chroma columns and copies each V/U byte pair from the bottom chroma row
        // upward. This keeps the pairs interleaved in the rotated frame.
        while (y < w2) {
            var stepV = (h2 - 1) * uvRowStride + frameSize + leftOffset
            var x = h2 - 1
            var yi = stepV + 1
            while (x >= 0) {
                d[i++] = input[stepV]
                d[i++] = input[yi]
                yi -= uvRowStride
                stepV -= uvRowStride
                x--
            }
            leftOffset += 2
            y++
        }
        return d
    }

    /**
     * Rotates an NV21 frame 90 degrees counterclockwise. It reads source columns right to left,
     * each from the top row down.
     */
    fun rotate270(input: ByteArray, width: Int, height: Int): ByteArray {
        var i = 0

        val frameSize = width * height
        val qFrameSize = (height shr 1) * (width shr 1)
        val d = ByteArray(frameSize + 2 * (qFrameSize))

        run {
            var y = 0
            var rightOffset = width - 1
            while (y < width) {
                var x = 0
                var yi = rightOffset

                while (x < height) {
                    d[i++] = input[yi]
                    yi += width
                    x++
                }
                rightOffset--
                y++
            }
        }

        val w2 = width shr 1
        val h2 = height shr 1

        i = frameSize

        var rightOffset = w2 - 1
        var y = 0

        // Chroma columns are taken from the rightmost pair leftward, stepping by width per chroma
        // row. That step equals the interleaved row length when width is even.
        while (y < w2) {
            var stepV = 2 * (rightOffset) + frameSize
            var yi = stepV + 1
            var x = 0
            while (x < h2) {
                d[i++] = input[stepV]
                stepV += width
                d[i++] = input[yi]
                yi += width
                x++
            }
            rightOffset--
            y++
        }

        return d
    }

    /**
     * Copies the Image's crop rect into a tightly packed NV21 array, dropping row padding and
     * pixel gaps. Example: a 640x480 crop uses 12 bits per pixel for YUV_420_888, which gives
     * 460800 bytes with chroma starting at 307200.
     */
    fun YUV_420_888toNV21(image: Image): ByteArray {
        val nv21: ByteArray
        val crop: Rect = image.cropRect
        val format: Int = image.format
        val width: Int = crop.width()
        val height: Int = crop.height()
        val planes: Array<Image.Plane> = image.planes
        nv21 = ByteArray(width * height * ImageFormat.getBitsPerPixel(format) / 8)
        val rowData = ByteArray(planes[0].rowStride)

        var channelOffset = 0
        var outputStride = 1
        for (i in planes.indices) {
            when (i) {
                0 -> {
                    channelOffset = 0
                    outputStride = 1
                }
                1 -> {
                    // NV21 puts V first, so U bytes land on the odd slots after the Y plane and V
                    // bytes on the even ones.
                    channelOffset = width * height + 1
                    outputStride = 2
                }
                2 -> {
                    channelOffset = width * height
                    outputStride = 2
                }
            }
            val buffer: ByteBuffer = planes[i].buffer
            val rowStride: Int = planes[i].rowStride
            val pixelStride: Int = planes[i].pixelStride
            val shift = if (i == 0) 0 else 1
            val w = width shr shift
            val h = height shr shift
            // Chroma planes are half resolution, so the crop origin is halved for them before
            // seeking.
            buffer.position(rowStride * (crop.top shr shift) + pixelStride * (crop.left shr shift))
            for (row in 0 until h) {
                val length: Int
                if (pixelStride == 1 && outputStride == 1) {
                    length = w
                    buffer.get(nv21, channelOffset, length)
                    channelOffset += length
                } else {
                    // Reads only up to the row's last sample rather than a full rowStride, so the
                    // final row does not need trailing padding in the buffer.
                    length = (w - 1) * pixelStride + 1
                    buffer.get(rowData, 0, length)
                    for (col in 0 until w) {
                        nv21[channelOffset] = rowData[col * pixelStride]
                        channelOffset += outputStride
                    }
                }
                // The skip to the next row start is left out after the last row, where the buffer
                // may already end.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length)
                }
            }
        }
        return nv21
    }

    /**
     * Scales the source height to archiver_width at the same aspect and rounds to the nearest
     * multiple of 16. Example: 640x480 at width 1000 gives 750, then 46.875 rounds to 47, which
     * returns 752.
     */
    fun calculateArchiveHeightAgainstSourceAspect(width: Int, height: Int,archiver_width:Int): Int {
       val aspect =1.0*height/width;

        val r = (aspect*archiver_width)/16
        return r.roundToInt()*16
    }


    /**
     * Returns Size(w, h) for an empty list. Otherwise it picks a size at least w by h whose
     * height/width lies between the target aspect and 0.75, on the target's side of 0.75.
     */
    fun getStreamCameraResolution(sizes: Array<Size>, w: Int, h: Int): Size {
        if (sizes.size <= 0) {
            return Size(w, h)
        }


        val aspect = h * 1.0 / w
        Log.d("SELECT_RESOLUTION", "input $w, $h , $aspect");
        Log.d("SELECT_RESOLUTION", "list");

        var result: Size? = null

        for (opt_size in sizes.reversed()) {
            val opt_aspect = opt_size.height * 1.0 / opt_size.width
            Log.d("SELECT_RESOLUTION", "" + opt_size.width + " x " + opt_size.height + ", " + opt_aspect)
            // Only 1 means accept, and both -1 and 0 reject. Example: a 1280x720 target (0.5625)
            // accepts 1920x1080 (0.5625) and 1280x960 (0.75), but not 1600x1200 (0.75) if the
            // target is 0.6.
            val comparator = if (aspect >= 0.75) {
                if (opt_aspect < 0.75) {
                    -1
                } else
                    if (opt_aspect in 0.75..aspect)
                        1
                    else
                        0

            } else {
                if (opt_aspect > 0.75) {
                    -1
                } else
                    if (opt_aspect in aspect..0.75)
                        1
                    else
                        0
            }
            if (opt_size.height >= h && opt_size.width >= w) {
                if (comparator > 0) {
                    // The list is scanned in reverse and the first match is kept, so the winner is
                    // the qualifying size nearest the end of the array.
                    if (result == null) {
                        result = opt_size
                    }
                }
            }
        }
        if (result != null) {
            Log.d("SELECT_RESOLUTION", "---result  " + result.width + "x" + result.height + " ");
            Log.d("SELECT_RESOLUTION", "---result otput apect  " + result.height * 1.0 / result.width + " ");
            return result
        }
        // If no size qualifies, the first entry is returned, whatever its size or aspect.
        return  sizes[0]
    }

    /**
     * Among sizes whose width/height is within 0.1 of w/h, picks the one whose height is closest
     * to h.
     */
    fun getOptimalImageSizeXam(sizes: Array<Size>, w: Int, h: Int): Size {
        val ASPECT_TOLERANCE = 0.1
        val targetRatio = w * 1.0 / h

        var optimalSize: Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        for (size in sizes) {
            val ratio = size.width * 1.0 / size.height
            if (abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue
            // Uses <= here, so among equally close heights the later size in the array wins.
            if (abs((size.height - h).toDouble()) <= minDiff) {
                optimalSize = size
                minDiff = abs((size.height - h).toDouble())
            }
        }

        // If no size is close enough in aspect, the aspect is ignored and the closest height wins,
        // with ties going to the earlier size.
        if (optimalSize == null) {
            var s: Size? = null
            minDiff = java.lang.Double.MAX_VALUE
            for (size in sizes) {
                if (abs((size.height - h).toDouble()) < minDiff) {
                    s = size
                    minDiff = abs((size.height - h).toDouble())
                }
            }
            optimalSize = s
        }

        if (optimalSize == null) {
            return sizes[0]
        }
        return optimalSize
    }

    /**
     * Encodes the whole NV21 frame as JPEG at quality 50, then decodes it back. The image is
     * lossy, and the result is null if decoding fails.
     */
    fun yuvToBitmap(data: ByteArray, width: Int, height: Int): Bitmap? {
        val os = ByteArrayOutputStream()
        val yuv = YuvImage(data, ImageFormat.NV21, width, height, null)
        yuv.compressToJpeg(Rect(0, 0, width, height), 50, os)
        val jpegByteArray = os.toByteArray()
        return BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.size)
    }

    /**
     * Returns src unchanged if the region does not fit inside the frame. Otherwise it copies the
     * region into a new NV21 array.
     */
    fun clipNV21(
        src: ByteArray,
        width: Int,
        height: Int,
        left: Int,
        top: Int,
        clip_w: Int,
        clip_h: Int
    ): ByteArray {
        val dst: ByteArray

        if (left > width || top > height) {
            return src
        }
        if (left + clip_w > width || top + clip_h > height) {
            return src
        }
        // Offsets and sizes are aligned down to multiples of 4. This keeps them even, so each
        // chroma row maps to a luma row pair and V/U pairs are not split.
        var left_ = (left / 4) * 4
        var top_ = (top / 4) * 4
        val clip_w_ = (clip_w / 4) * 4
        val clip_h_ = (clip_h / 4) * 4
        dst = ByteArray(clip_w_ * clip_h_ + clip_w_ * clip_h_ / 2)
        val uv_top_ = top_ / 2
        // Chosen so that (i shr 1) * clip_w_ + uv_offset_ equals the chroma start plus (i/2 -
        // top_/2) rows. Example: top 10 aligns to 8, so source chroma row 4 lands at clip_w_ *
        // clip_h_.
        val uv_offset_ = clip_w_ * clip_h_ - uv_top_ * clip_w_
        for (i in top_ until top_ + clip_h_) {
            System.arraycopy(
                src,
                i * width + left_,
                dst,
                (i - top_) * clip_w_,
                clip_w_
            )
            // Since top_ is even, every even luma row copies exactly one chroma row, which fills
            // clip_h_/2 rows.
            if ((i) % 2 == 0) {
                System.arraycopy(
                    src,
                    (i shr 1) * width + width * height + left_,
                    dst,
                    (i shr 1) * clip_w_ + uv_offset_,
                    clip_w_
                )
            }
        }
        return dst
    }

    /**
     * Builds a new bitmap rotated by angle degrees with filtering. Its size is the bounding box of
     * the rotated source, so angles other than multiples of 90 enlarge it.
     */
    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

}
