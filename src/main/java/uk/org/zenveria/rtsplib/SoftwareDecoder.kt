package uk.org.zenveria.rtsplib

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import android.widget.ImageView
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * The SoftwareDecoder class is responsible for decoding a H264 video stream using a software
 * decoder, currently FFMPEG.
 * It is responsible for receiving H264 1 frame (NAL payload) at a time and decoding to render a
 * single frame.
 */
class SoftwareDecoder (
    yuv_width: Int,
    yuv_height: Int,
    imageView: ImageView?,
    preview_callback: RTSPVideoPlayer.RTSPPreviewCallback?
    )
{
    val LOG_HEADER = "FFMPEG in RTSPLIB"
    var frame_counter : Long = 0

    // RTSP Preview Stuff
    private var g_preview_callback: RTSPVideoPlayer.RTSPPreviewCallback? = null
    private var rgb_width : Int = 0
    private var rgb_height : Int = 0

    private var save_NALs :Boolean = false
    private var f_out : FileOutputStream? = null

    // Local render data
    private var render_image: ImageView? = null
    private var bitmap : Bitmap ?= null

    init {
        // Load the native libraries needed for decoding
        // TODO: Is there a problem having multiple load statements (different SoftwareDecoder classes)
        try {
            System.loadLibrary("rtsplib_ffmpeg_h264_decoder")
            Log.v("ZENVERIA", LOG_HEADER + "FFMPEG library loaded")
        } catch (t: Throwable) {
            // Failure is only logged, but DecoderLibInit below then throws UnsatisfiedLinkError,
            // so construction still fails.
            Log.v("ZENVERIA", LOG_HEADER + "ERROR - Cannot load library")
        }

        // Initialise the decoder
        var result = DecoderLibInit(yuv_width, yuv_height)
        Log.v("ZENVERIA", LOG_HEADER + "ffmpeg initialise result $result")

        // Set up the preview callback data
        g_preview_callback = preview_callback
        rgb_width = yuv_width
        rgb_height = yuv_height

        // The bitmap size is fixed here; every RGB frame must match yuv_width x yuv_height.
        bitmap = Bitmap.createBitmap(yuv_width, yuv_height, Bitmap.Config.ARGB_8888)
        render_image = imageView
    }

    private external fun DecoderLibInit(video_width : Int, video_height : Int) : Int
    private external fun DecoderLibDecode(new_data : ByteArray, len : Int): Int
    private external fun DecoderLibGotFrame() : Int
    private external fun DecoderLibGetRGBPixels(video_width : Int, video_height : Int, sws_scale : Int) : ByteArray
    private external fun DecoderLibGetNV21Pixels(video_width: Int, video_height: Int) : ByteArray

    fun FeedInNAL(nal_data : ByteArray, sws_scale : Int) {
        // Just write out NALs here if required for debugging
        try {
            if (save_NALs && f_out == null) {
                f_out = FileOutputStream(Environment.getExternalStorageDirectory().path + "/onvif.264")
            }
            f_out!!.write(nal_data)
            f_out!!.flush()
            Log.v("ZENVERIA", LOG_HEADER + "NAL written to file (size " + nal_data.size + ")")
        } catch (t: Throwable) {
            Log.v("ZENVERIA", LOG_HEADER + "Cannot write NAL to sdcard")
        }

        // Actually do the decoding
        this.DecoderLibDecode(nal_data, nal_data.size)
        var got_frame = DecoderLibGotFrame()
        // A NAL can be consumed without completing a picture; only a result of 1 means a frame is
        // ready.
        if(got_frame == 1) {
            Log.v("ZENVERIA", LOG_HEADER + "GOT FRAME $frame_counter")
            frame_counter++

            // Extract the preview frame if callback is set
            if(g_preview_callback != null) {
                val nv21Data = this.DecoderLibGetNV21Pixels(rgb_width, rgb_height)
                try {
                    // Exceptions from the preview consumer are swallowed so they never stop
                    // on-screen rendering.
                    g_preview_callback!!.onPreviewFrame(nv21Data, rgb_width, rgb_height,
                        RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.NV21)
                } catch (t: Throwable) {
                }
            }

            // Get the pixels to display, directly rendering
            val pixels = this.DecoderLibGetRGBPixels(rgb_width, rgb_height, sws_scale)
            // copyPixelsFromBuffer copies raw bytes with no colour conversion, so the native RGB
            // output must already be in ARGB_8888 memory layout and hold at least width*height*4
            // bytes (640x480 needs 1,228,800), or it throws.
            bitmap!!.copyPixelsFromBuffer(ByteBuffer.wrap(pixels))
            // ImageView may only be touched on the UI thread, so the update is posted rather than
            // applied here. Without an ImageView nothing is drawn.
            render_image?.post {
                render_image?.setImageBitmap(bitmap)
            }
        }
    }

}
