/*
 * Takes camera or raw video frames, turns them into NV21 sized for the settings' aspect ratio, and
 * hands them to iCameraListener. putImagePlaneBuffer and putVideoFrame run on the caller's thread
 * and offer frames into a one-slot queue. run() polls that queue on this thread and calls
 * processVideo for each frame. processVideo converts non-NV21 buffers, rotates by 90 or 270,
 * recrops and calls onReciveDatas. The volatile running flag is true from construction, so frames
 * are accepted even before start(); stopProcessing ends the loop and any queued frame is dropped.
 */
package com.zenveria.android.encoder.videoprocessing

import android.graphics.Rect
import android.media.Image
import android.util.Log
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.utils.ImageUtils
import com.zenveria.android.encoder.model.VideoProcessingFrame
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import java.util.Date
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Thread that converts, rotates and crops queued video frames to NV21
 * and passes the processed data to the camera listener.
 */

public class VideoProcessingThread(val iCameraListener: ICameraListener,public val settings:Settings) : Thread() {
    private val TAG: String = VideoProcessingThread::class.qualifiedName.toString()
    @Volatile
    private var running: Boolean = false
    val archiverScale: ScaleMode = ScaleMode()

    init {
        setName("VideoProcessingThread")
        running = true
    }
    fun stopProcessing() {
        running = false
    }
    /**
     * Capacity 1 means a newer frame is dropped while one waits; it never replaces the waiting
     * frame.
     */
    private var queue: BlockingQueue<VideoProcessingFrame> = ArrayBlockingQueue(1)
    /**
     * Holds the millisecond time of the previous putImagePlaneBuffer call and is used only for the
     * FPS log; a 33 ms gap logs about 30.3.
     */
    var lastInputFrameTime = 0L
    /**
     * Both put methods lock this object, so no other producer can fill the slot between the
     * capacity check and the offer; the consumer only removes frames, so the offer below succeeds.
     */
    @Synchronized
    fun putImagePlaneBuffer(iv: Image, rotationDegree: Int, scale: ScaleMode,
                            settings_width: Int, settings_height: Int, settings_archiver_width: Int,
                            settings_archiver_height: Int, enableRecordings: Boolean) {

        val actualTime = Date().time
        // Skips the log when two frames arrive in the same millisecond, which would otherwise
        // divide by zero.
        if ((actualTime-lastInputFrameTime)> 0) {
            Log.d("VideoQuality","input FPS=" + (1000.0/(actualTime - lastInputFrameTime)))
        }
        lastInputFrameTime = actualTime
        // With the slot full, the image is closed at once so the camera buffer is released, and
        // the frame is dropped.
        if (queue.remainingCapacity() <= 0) {
            iv.close()
            return
        }
        // When stopped, the image is only closed and nothing is queued.
        if (running) {
            var cropwidth: Int
            var cropheight: Int
            var archiveImage: ByteArray?
            var imageoriginal: ByteArray?

            try {
                Log.d("VideoQuality","from camera" +iv.getWidth()+","+iv.getHeight())
                val frameRect = Rect(0, 0, iv.getWidth(), iv.getHeight())
                if (rotationDegree == 90 || rotationDegree == 270) {
                    iv.setCropRect(ImageUtils().getCropToRotateRect(frameRect, settings_width, settings_height, scale))
                    //width and height are swapped by the later rotation
                    cropheight = iv.cropRect.width()
                    // Example: a 640x480 crop rect with rotation 90 gives cropwidth 480 and
                    // cropheight 640, the size processVideo produces after rotate90.
                    cropwidth = iv.cropRect.height()
                }
                else {
                    iv.setCropRect(ImageUtils().getCropRect(frameRect, settings_width, settings_height, scale))
                    cropheight = iv.cropRect.height()
                    cropwidth = iv.cropRect.width()
                }

                Log.d("CROP_SCALE","Image rotation: "+rotationDegree)
                Log.d("CROP_SCALE","Profile width"+settings_width+" height"+settings_height)
                Log.d("CROP_SCALE","From Camera width"+iv.getWidth()+" height"+iv.getHeight())
                Log.d("CROP_SCALE","Crop rect x= "+iv.cropRect.left+" y= "+iv.cropRect.top+" width"+iv.cropRect.width()+" height"+iv.cropRect.height())
                // Reads the image planes within the crop rect, so it must run before the image is
                // closed in the finally block.
                imageoriginal = ImageUtils().YUV_420_888toNV21(iv)
                // The archive field holds the same array reference, not a copy; processVideo only
                // checks it for null.
                archiveImage = if (enableRecordings) imageoriginal else null

            } finally {
                // Closes the image even when cropping or conversion throws; the exception then
                // leaves this method and no frame is queued.
                iv.close()
            }
            var recimage = VideoProcessingFrame(
                 imageoriginal,
                cropwidth,
                cropheight,
                archiveImage,
                cropwidth,
                cropheight,
                rotationDegree,ImageType.NV21)
            queue.offer(recimage)
        }
        else
            iv.close()
    }
    @Synchronized
    fun putVideoFrame(width: Int, height: Int, imageType: ImageType, datas: ByteArray, rotation: Int) {
        if (running) {
            // As in putImagePlaneBuffer, the frame carries the size of the rotated result; the
            // buffer itself is still width x height.
            val turned = rotation == 90 || rotation == 270
            val f = VideoProcessingFrame(
                datas,
                if (turned) height else width,
                if (turned) width else height,
                datas,
                if (turned) height else width,
                if (turned) width else height,
                rotation,imageType)
            // The result of offer is ignored, so a frame is silently dropped while the slot is
            // full; the same array is passed as bytes and abytes, so the archive output is never
            // null.
            queue.offer(f)
        }
    }
    override fun run() {
        while (running) {
            var frameResp: VideoProcessingFrame? = null
            try {
                // The 100 ms timeout lets the loop recheck running at least that often after
                // stopProcessing; an interrupt is swallowed and the loop continues.
                frameResp = queue.poll(100, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
            }

            // Checking running again drops a frame that was taken after stopProcessing.
            if (running && frameResp != null) {
                //This try catch is need to avoid thread crash
                try {
                    // Any error drops only this frame; the loop keeps running.
                    processVideo(frameResp)
                } catch (ex: Throwable) {
                }
            }
        }
        // Discards a frame still waiting when the loop ends.
        queue.clear()
    }
    @Throws(InterruptedException::class)
    fun processVideo(frame: VideoProcessingFrame) {
        // frame.width and frame.height are always the post-rotation size, so the raw buffer is
        // height x width for 90 and 270.
        var resizeDataConvertedToNV21 = frame.bytes
        var bytesAreConvertedToNV21 = false

        if(frame.imageType!=ImageType.NV21){
            bytesAreConvertedToNV21 = true
            //send request to converting
            var meta = IntArray(0)
            var scaling = Scale.getSingletonObject(2)!!
            // Converted before the rotation below, so at the buffer's own, unrotated size.
            val turned = frame.rotationDegree == 90 || frame.rotationDegree == 270
            val bufferWidth = if (turned) frame.height else frame.width
            val bufferHeight = if (turned) frame.width else frame.height
            // Changes only the pixel format; input and output sizes are equal. Example: rotation
            // 90 with frame 480x640 converts a 640x480 buffer.
            resizeDataConvertedToNV21 = scaling.ScaleRotateAndOverlay(
                frame.bytes!!,
                bufferWidth,
                bufferHeight,
                frame.imageType,
                0,
                bufferWidth,
                bufferHeight,
                ImageType.NV21,
                meta,settings.sws_scaling)
        }

        //Rotatie screen
        if (frame.rotationDegree == 90) {
            // Passes the unrotated buffer size, which for 90 and 270 is frame.height by
            // frame.width.
            resizeDataConvertedToNV21 = ImageUtils().rotate90(
                resizeDataConvertedToNV21!!,
                frame.height,
                frame.width
            )
            Log.d("CROP_SCALE", "Rotate90")

        } else if (frame.rotationDegree == 270) {
            resizeDataConvertedToNV21 = ImageUtils().rotate270(
                resizeDataConvertedToNV21!!,
                frame.height,
                frame.width
            )
            Log.d("CROP_SCALE", "Rotate270")
        }

        // Captures the current array reference; reassigning resizeDataConvertedToNV21 later does
        // not change it, so the archive is cropped on its own below.
        var resizeRecDataConvertedToNV21 = if (frame.abytes!=null) resizeDataConvertedToNV21 else null
        var flip = 0
        if (frame.rotationDegree == 180) {
            Log.d("CROP_SCALE", "FLIP")
            // 180 is not rotated here; it is passed to the listener as flip.
            flip = 180
        }
        Log.d("VideoQuality","aftercropping" +frame.width+","+frame.height)
        var videoWidth = frame.width
        var videoHeight = frame.height
        var archiverWidth = frame.awidth
        var archiveHeigh = frame.aheight

        // Only converted input is recropped; camera NV21 frames were already cropped in
        // putImagePlaneBuffer.
        if (bytesAreConvertedToNV21) {
            //ReCrop Image can be needed if we convertedImage
            val aspectRatio = settings.width * 1.0 / settings.height //4:3 or 16:9
            val aspectRatioAfterCrop = frame.width * 1.0 / frame.height //may be 16:9
            val deltaAspectRatio = abs(aspectRatio - aspectRatioAfterCrop)
            // Example: settings 640x480 (1.333) and frame 1280x720 (1.778) differ by 0.444, so the
            // frame is clipped to getCropRect's rect and the video size is updated.
            if (deltaAspectRatio > 0.05) {
                val frameRect = Rect(0, 0, frame.width, frame.height)
                var cr = ImageUtils().getCropRect(
                    frameRect,
                    settings.width,
                    settings.height,
                    ScaleMode()
                )
                //Crop image to aspectRatio 4:3 or 16:9
                resizeDataConvertedToNV21 =
                    ImageUtils().clipNV21(
                        resizeDataConvertedToNV21!!,
                        frame.width,
                        frame.height,
                        cr.left,
                        cr.top,
                        cr.width(),
                        cr.height()
                    )
                videoWidth = cr.width()
                videoHeight = cr.height()
            }


            //Recorder
            //Always Fit REC aspect ratio to video aspect ratio resize
            val height = ImageUtils().calculateArchiveHeightAgainstSourceAspect(
                settings.width,
                settings.height,
                settings.archiver_width
            )
            if (resizeRecDataConvertedToNV21 != null) {

                val aspectRatioRec = settings.archiver_width * 1.0 / height //4:3 or 16:9
                val aspectRatioAfterCrop = frame.awidth * 1.0 / frame.aheight //may be 16:9
                val deltaAspectRatio = abs(aspectRatioRec - aspectRatioAfterCrop)
                // Same 0.05 test and clip, using the archive size and archiver aspect ratio.
                if (deltaAspectRatio > 0.05) {
                    val frameRect = Rect(0, 0, frame.awidth, frame.aheight)
                    var cr = ImageUtils().getCropRect(
                        frameRect,
                        settings.archiver_width, height,
                        ScaleMode()
                    )
                    //Crop image to aspectRatio 4:3 or 16:9
                    resizeRecDataConvertedToNV21 =
                        ImageUtils().clipNV21(
                            resizeRecDataConvertedToNV21,
                            frame.awidth,
                            frame.aheight,
                            cr.left,
                            cr.top,
                            cr.width(),
                            cr.height()
                        )
                    archiverWidth = cr.width()
                    archiveHeigh = cr.height()
                }
            }

        }

        // Data is always NV21 here; the archive buffer is null when recordings were disabled.
        iCameraListener.onReciveDatas(
            videoWidth,
            videoHeight,
            ImageType.NV21,
            resizeDataConvertedToNV21!!,
            archiverWidth,
            archiveHeigh,
            resizeRecDataConvertedToNV21,
            flip
        )
    }

}
