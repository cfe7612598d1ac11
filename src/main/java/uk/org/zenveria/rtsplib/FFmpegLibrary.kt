package uk.org.zenveria.rtsplib

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.view.Surface
import android.widget.ImageView
import java.io.FileOutputStream
import java.nio.ByteBuffer

class FFmpegLibrary
{
    private var surface: Surface? = null                // Surface for hardware decoder
    private var render_image: ImageView? = null                               // Render image for JNI generated images
    val LOG_HEADER = "VEMOTIONCORELIB-FFMPEG"
    // The native side is asked for RGB frames of this size, so ffplay-mode frames are expected at
    // 352x288, which needs 352*288*4 = 405,504 bytes per ARGB_8888 frame.
    private val rgb_width = 352
    private val rgb_height = 288
    var rtsp_thread : RTSPThread? = null
    var use_hardware_decoder = false
    var use_ffplay_decoder = false
    var use_software_decoder = false
    private var software_decoder: SoftwareDecoder? = null
    private var f_out: FileOutputStream? = null
    private var save_NALs = false
    private var hardware_decoder: HardwareDecoder? = null
    private var stream_hardware_decoder: HardwareDecoder? = null
    var drop = 0
    var frame_counter: Long = 0
    private var bitmap: Bitmap? = null
    private var mock_timestampUs = 0L
    private var g_preview_callback: RTSPVideoPlayer.RTSPPreviewCallback? = null
    private var handle: Int = 1

    init
    {
        try
        {
            System.loadLibrary("rtsplib_ffmpeg_wrapper")
            Log.v("ZENVERIA", LOG_HEADER + "FFMPEG library loaded")
        }
        catch (t: Throwable)
        {
            Log.v("ZENVERIA", LOG_HEADER + "ERROR - Cannot load library")
        }

        // The handle is fetched only after loadLibrary has run, because an external call before
        // the library is loaded cannot be resolved; every later native call passes this handle
        // back.
        handle = NativeGetHandle()
        Log.v("ZENVERIA", LOG_HEADER + "Handle used is " + handle)
    }

    private external fun NativeConnectToStream(RTSPString: String?, rgb_width: Int, rgb_height: Int, enable_NAL_callback: Boolean, enable_RGB_callback: Boolean, enable_NV21_callback: Boolean, rtsp_type: Int, use_handle : Int)
    private external fun NativeGetHandle() : Int
    private external fun NativeEnableNV21Callback(use_handle : Int, enable: Boolean)
    private external fun NativeStopStream(use_handle : Int)
    private fun ConnectToStreamWrapper(RTSPString: String?, rgb_width: Int, rgb_height: Int, enable_NAL_callback: Boolean, enable_RGB_callback: Boolean, enable_NV21_callback: Boolean, rtsp_type: Int, use_handle : Int)
    {
        NativeConnectToStream(RTSPString, rgb_width, rgb_height, enable_NAL_callback, enable_RGB_callback, enable_NV21_callback, rtsp_type,use_handle)
    }
    // true selects the hardware decoder, false the software decoder
    fun SetHardwareDecode(hw: Boolean)
    {
        if (hw)
        {
            use_hardware_decoder = true
            use_software_decoder = false
        }
        else
        {
            use_hardware_decoder = false
            use_software_decoder = true
        }
    }
    // Start playing the RTSP stream given in rtsp_string, and set rtsp_type.
    // yuv_width and yuv_height give the width and height of the video we want to display.
    fun StartStreaming(rtsp_string: String?, rtsp_type: Int, yuv_width: Int, yuv_height: Int, mode: Int)
    {
        // If Mode = 1 use FFPLAY images
        // If Mode = 2 use software decoder
        // If Mode = 3 use hardware decoder
        if (mode == 1)
        {
            use_hardware_decoder = false
            use_software_decoder = false
            use_ffplay_decoder = true
        }
        if (mode == 2)
        {
            use_hardware_decoder = false
            use_software_decoder = true
            use_ffplay_decoder = false
        }
        if (mode == 3)
        {
            use_hardware_decoder = true
            use_software_decoder = false
            use_ffplay_decoder = false
        }
        // Set VideoTask thread
        val params = VideoTaskParams()
        params.rtsp_string = rtsp_string
        params.ffmpeg = this
        // Both the hardware and the software decoder work on raw NALs, so either one needs the NAL
        // callback.
        if (use_hardware_decoder || use_software_decoder)
            params.callback_NALs = true
        else
            params.callback_NALs = false
        if (use_ffplay_decoder)
            params.callback_RGB = true
        else
            params.callback_RGB = false
        // NV21 frames are requested only if a preview callback is already set when streaming
        // starts. Setting one later does not turn this flag on for the running stream.
        if (use_ffplay_decoder && g_preview_callback != null)
            params.callback_NV21 = true
        else
            params.callback_NV21 = false
        params.rtsp_type = rtsp_type
        params.handle = handle

        rtsp_thread = RTSPThread(params)
        rtsp_thread!!.setRunning(true)
        rtsp_thread!!.start()
    }
    // Stop RTSP video stream
    fun StopStreaming()
    {
        NativeStopStream(handle)
        // Ends the stream thread's wait once the native connect call has returned.
        rtsp_thread?.setRunning(false)

        if (hardware_decoder != null)
            hardware_decoder!!.Stop()
        if (stream_hardware_decoder != null)
            stream_hardware_decoder!!.Stop()
    }

    inner class VideoTaskParams
    {
        var ffmpeg: FFmpegLibrary? = null
        var rtsp_string: String? = null
        var callback_NALs = false
        var callback_RGB = false
        var callback_NV21 = false
        var rtsp_type = 1
        var handle : Int = 0
    }

    inner class RTSPThread(_params : VideoTaskParams) : Thread()
    {
        private val params : VideoTaskParams
        init
        {
            name = "RTSPThread"
            this.params = _params
        }
        @Volatile
        private var _run = false
        fun setRunning (running : Boolean) { _run = running }
        override fun run()
        {
            Log.v("ZENVERIA", LOG_HEADER + "Calling ConnectToStream")
            // Once the native connect call returns, the thread keeps sleeping in one-second steps
            // for as long as _run stays true.
            this.params.ffmpeg!!.ConnectToStreamWrapper(this.params.rtsp_string, rgb_width, rgb_height, this.params.callback_NALs, this.params.callback_RGB, this.params.callback_NV21, this.params.rtsp_type,this.params.handle)
            Log.v("ZENVERIA", LOG_HEADER + "returned from ConnectToStream")
            while (_run)
            {
                try
                {
                    sleep(1000)
                }
                catch (e: InterruptedException)
                {
                    e.printStackTrace()
                }
            }
        }
    }

    private inner class VideoTask : AsyncTask<VideoTaskParams?, Void?, Long>()
    {
        override fun doInBackground(vararg params: VideoTaskParams?): Long
        {
            Log.v("ZENVERIA", LOG_HEADER + "Calling ConnectToStream")
            params[0]?.ffmpeg!!.ConnectToStreamWrapper(params[0]?.rtsp_string, rgb_width, rgb_height, params[0]!!.callback_NALs, params[0]!!.callback_RGB, params[0]!!.callback_NV21, params[0]!!.rtsp_type,params[0]!!.handle)
            Log.v("ZENVERIA", LOG_HEADER + "returned from ConnectToStream")
            return 1L
        }

        override fun onPostExecute(result: Long)
        {}
    }

    // ***********************************************************************************************************
    // CALLBACKS FROM NATIVE FFMPEG

    // Here is our callback from the JNI FFMPEG Wrapper from RGB data.
    // rgb_data is a byte array that is copied into an ARGB_8888 bitmap
    fun JNI_VideoCallbackRGB(rgb_data: ByteArray, width: Int, height: Int)
    {
        Log.v("ZENVERIA", LOG_HEADER + "Callback from JNI C code")
        // Indexing bytes 0 to 3 requires rgb_data to hold at least four bytes.
        Log.v("ZENVERIA", LOG_HEADER + "got RGB width=" + width + " height=" + height + " data=" + rgb_data[0] + " " + rgb_data[1] + " " + rgb_data[2] + " " + rgb_data[3])

        // The bitmap is sized by the first RGB frame only. Each later buffer must hold at least
        // width*height*4 bytes for that first size, or copyPixelsFromBuffer throws.
        if (bitmap == null)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap!!.copyPixelsFromBuffer(ByteBuffer.wrap(rgb_data))
        // This callback comes from a native thread, so the bitmap is handed to the view through
        // post to run on the UI thread. SetRenderImage must have been called before RGB frames
        // arrive.
        render_image!!.post{
            // draw this image
            render_image!!.setImageBitmap(bitmap)
        }
    }
    // Here is our callback from the JNI FFMPEG Wrapper for NV21 YUV data.
    // nv21_data is a byte array containing YUV data, length = width * height * 1.5
    fun JNI_VideoCallbackNV21(nv21_data: ByteArray?, width: Int, height: Int)
    {
        Log.v("ZENVERIA", LOG_HEADER + "NV21 Callback from JNI C code")
        if (g_preview_callback != null)
        {
            g_preview_callback!!.onPreviewFrame(nv21_data, width, height, RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.NV21)
        }
    }
    // Here is our callback for H264 NALs from the JNI FFMPEG library
    // nal_data points to a byte array of data
    fun JNI_NALCallback(nal_data: ByteArray, width: Int, height: Int, sws_scale: Int)
    {
        // The first four bytes are logged only when the NAL is longer than three bytes, so short
        // NALs do not index past the end.
        if (nal_data.size > 3)
        {
            Log.v("ZENVERIA", LOG_HEADER + "NAL callback for " + width + "x" + height + " (" + nal_data.size + " bytes) is " + nal_data[0] + " " + nal_data[1] + " " + nal_data[2] + " " + nal_data[3])
        }
        else
        {
            Log.v("ZENVERIA", LOG_HEADER + "NAL callback for " + width + "x" + height + " (" + nal_data.size + " bytes)")
        }
        try
        {
            if (save_NALs)
            {
                if (f_out == null)
                    // The file is opened once, then every NAL is appended and flushed. A failure
                    // is only logged, and the NAL is still passed to the decoders.
                    f_out = FileOutputStream(Environment.getExternalStorageDirectory().path + "/onvif.264")
                f_out!!.write(nal_data)
                f_out!!.flush()
                Log.v("ZENVERIA", LOG_HEADER + "NAL written to file (size " + nal_data.size + ")")
            }
        }
        catch (t: Throwable)
        {
            Log.v("ZENVERIA", LOG_HEADER + "Cannot write NAL to sdcard")
        }

        // Construct the surface decoder
        if (use_hardware_decoder)
        {
            // Do we have a constructed hardware decoder?
            if (hardware_decoder == null)
            {
                // Try to create a hardware decoder that renders into the surface
                hardware_decoder = HardwareDecoder(width, height, surface, null)
            }
            // A second hardware decoder feeds the preview callback
            if (stream_hardware_decoder == null && g_preview_callback != null)
            {
                // This is checked on every NAL, so the preview decoder appears on the first NAL
                // after a preview callback is set.
                stream_hardware_decoder = HardwareDecoder(width, height, null, g_preview_callback)
            }
            // send this frame to the surface decoder
            if (this.use_hardware_decoder == true)
            {
                if (hardware_decoder != null)
                {
                    hardware_decoder!!.FeedInNAL(nal_data, mock_timestampUs)
                }
                if (stream_hardware_decoder != null)
                {
                    stream_hardware_decoder!!.FeedInNAL(nal_data, mock_timestampUs)
                }
                // The timestamp is a per-NAL counter, not real time. Both decoders get the same
                // value for the same NAL, for example 2 for the third NAL fed.
                mock_timestampUs++
            }
        }

        if (use_software_decoder)
        {
            if (software_decoder == null)
            {
                // Try to create a software decoder - frames are output in callbacks
                software_decoder = SoftwareDecoder(width, height, render_image, null)
            }

            if (this.use_software_decoder == true)
            {
                if (software_decoder != null)
                {
                    software_decoder!!.FeedInNAL(nal_data, sws_scale);
                }
            }
        }
    }

    // Allow this class to transfer final output RGB image to ImageView
    fun SetRenderImage(_imageView: ImageView?)
    {
        render_image = _imageView
    }

    // If the user wants to draw the final decododed frames into a Surface, they set it here. It is only
    // used by an internal object, HardwareDecoder, which is used by this class
    fun SetSurface(_surface: Surface?)
    {
        surface = _surface
    }

    // Set class to receive and Preview callback
    fun SetPreviewCallback(callback: RTSPVideoPlayer.RTSPPreviewCallback?)
    {
        g_preview_callback = callback
    }

}
