/*
 * A FrameLayout that plays an RTSP stream through the backend chosen by RENDER_MODE: an Android
 * VideoView, an FFmpegLibrary, a Live555Wrapper, or a HardwareDecoder that the caller feeds with
 * NALs. All three constructors pass their settings to common_RTSPVideoPlayer, which stores them in
 * the g_ fields and builds the child views. The VideoView and ImageView modes start streaming at
 * once. The three hardware modes build a RelativeLayout, then an AspectFrameLayout, then a
 * SurfaceView, and wait for surfaceCreated to supply a Surface before they start. surfaceDestroyed
 * and StopStreaming then shut down whichever backend field was created.
 */
package uk.org.zenveria.rtsplib

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView

/**
 * The SurfaceHolder.Callback methods below only fire in the hardware modes, because only those
 * modes register this object on a SurfaceView's holder.
 */
class RTSPVideoPlayer : FrameLayout, SurfaceHolder.Callback {

    /**
     * common_RTSPVideoPlayer groups these modes into four branches: VideoView, FFmpeg drawing into
     * an ImageView, the two software NAL modes sharing one ImageView branch, and the three
     * hardware modes sharing a SurfaceView branch whose start is deferred to surfaceCreated.
     */
    enum class RENDER_MODE {
        ANDROID_VIDEOVIEW,
        FFMPEG_FFPLAY,
        FFMPEG_NALS_THEN_SW_DECODER,
        FFMPEG_NALS_THEN_HW_DECODER,
        LIVE555_NALS_THEN_SW_DECODER,
        LIVE555_NALS_THEN_HW_DECODER,
        NALS_THEN_HW_DECODER
    }

    var g_context: Context? = null
    var videoView: VideoView? = null
    var relativeLayout: RelativeLayout? = null
    var aspectFrameLayout: AspectFrameLayout? = null
    var imageView: ImageView? = null
    var surfaceView: SurfaceView? = null
    /**
     * The backend fields stay null unless the chosen mode creates them, and StopStreaming and the
     * pause/play methods depend on that null check to skip absent backends.
     */
    var ffmpeg: FFmpegLibrary? = null
    internal var live555: Live555Wrapper? = null
    /**
     * This is assigned only in surfaceCreated for NALS_THEN_HW_DECODER, and the FeedInNAL methods
     * poll it until it becomes non-null.
     */
    var hardware_decoder: HardwareDecoder? = null
    // ----------------------------------------------------------------------------------------
    // CALLBACKS
    // ----------------------------------------------------------------------------------------
    var g_preview_callback: RTSPPreviewCallback? = null
    var g_connection_callback: RTSPConnectionCallback? = null
    var g_data_callback: RTSPDataReceivedCallback? = null
    /**
     * This string goes unchanged to VideoView.setVideoURI or to the FFmpeg and Live555
     * StartStreaming calls; the four-argument constructor leaves it empty.
     */
    var g_rtsp_string = ""
    /**
     * A value of 0 means the size was not given, because common_RTSPVideoPlayer turns any
     * non-positive width or height into 0.
     */
    var g_stream_width: Int = 0
    var g_stream_height: Int = 0
    // ----------------------------------------------------------------------------------------
    // RENDER MODE: Configures the way video will be decoded and displayed
    // ----------------------------------------------------------------------------------------
    var g_render_mode: RENDER_MODE = RENDER_MODE.ANDROID_VIDEOVIEW
    /**
     * This value is handed through to the FFmpeg and Live555 StartStreaming calls without any
     * interpretation in this class.
     */
    var g_rtsp_mode: Int = 0
    /**
     * A value of -1.0 marks an unknown ratio; otherwise it is width divided by height, which the
     * hardware branch passes to AspectFrameLayout.
     */
    var g_aspect_ratio = -1.0
    /**
     * Each constructor overwrites this default: the full constructor passes false, the isHidden
     * constructor passes true and the four-argument one passes false.
     */
    var g_auto_reconnect = true
    /**
     * common_RTSPVideoPlayer replaces null with an empty string, which lets the Live555 start
     * calls apply !! to this field.
     */
    var g_abs_start_time: String? = ""

    /**
     * Full form with a start time and connection and data callbacks; it turns auto-reconnect off
     * and keeps the view at full size.
     */
    constructor(context: Context,
                url: String,
                rtsp_mode: Int,
                render_mode: RENDER_MODE,
                preview_callback: RTSPPreviewCallback?,
                stream_width: Int,
                stream_height: Int,
                abs_start_time: String,
                connection_callback: RTSPConnectionCallback?,
                data_callback: RTSPDataReceivedCallback?) : super(context) {
        common_RTSPVideoPlayer(context, url, rtsp_mode, render_mode, preview_callback, stream_width, stream_height, false,
                abs_start_time, connection_callback, data_callback, false)

    }

    /**
     * Turns auto-reconnect on with no start time and no connection or data callbacks; isHidden
     * shrinks the rendering view to 4x4 pixels.
     */
    constructor(context: Context,
                url: String,
                rtsp_mode: Int,
                render_mode: RENDER_MODE,
                preview_callback: RTSPPreviewCallback?,
                stream_width: Int,
                stream_height: Int,
                isHidden: Boolean) : super(context) {
        common_RTSPVideoPlayer(context, url, rtsp_mode, render_mode, preview_callback, stream_width, stream_height, true, "", null,
                null, isHidden)
    }

    /**
     * Passes an empty URL, rtsp_mode 0 and no callbacks. In NALS_THEN_HW_DECODER the URL is never
     * read, because frames arrive through FeedInNAL or FeedInNALbitstream.
     */
    constructor(context: Context,
                render_mode: RENDER_MODE,
                stream_width: Int,
                stream_height: Int) : super(context) {
        common_RTSPVideoPlayer(context, "", 0, render_mode, null, stream_width, stream_height, false, "", null,
                null, false)
    }

    /**
     * Shared constructor body: it copies the settings into fields, normalises the size and start
     * time, and then builds views for the mode. The backends read the fields set here, so the
     * fields must be assigned before the when block.
     */
    private fun common_RTSPVideoPlayer(context: Context,
                                       url: String,
                                       rtsp_mode: Int,
                                       render_mode: RENDER_MODE,
                                       preview_callback: RTSPPreviewCallback?,
                                       stream_width: Int,
                                       stream_height: Int,
                                       auto_reconnect: Boolean,
                                       abs_start_time: String?,
                                       connection_callback: RTSPConnectionCallback?,
                                       data_callback: RTSPDataReceivedCallback?,
                                       isHidden: Boolean) {
        this.g_context = context
        this.g_render_mode = render_mode
        this.g_rtsp_mode = rtsp_mode
        this.g_rtsp_string = url
        this.g_preview_callback = preview_callback
        this.g_connection_callback = connection_callback
        this.g_data_callback = data_callback

        // Both dimensions must be positive to get a ratio: 1280x720 gives 1280/720 ≈ 1.778, while
        // 1280x0 gives -1.0 and a stored height of 0.
        g_aspect_ratio = if (stream_width > 0 && stream_height > 0) stream_width.toDouble() / stream_height.toDouble() else -1.0
        this.g_stream_width = if (stream_width <= 0) 0 else stream_width
        this.g_stream_height = if (stream_height <= 0) 0 else stream_height

        this.g_auto_reconnect = auto_reconnect
        this.g_abs_start_time = abs_start_time

        if (abs_start_time == null)
            this.g_abs_start_time = ""

        val params: FrameLayout.LayoutParams

        when (render_mode) {
            RENDER_MODE.ANDROID_VIDEOVIEW -> {
                videoView = VideoView(context)
                params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                // A hidden player still gets a centred 4x4-pixel view instead of no view, so the
                // backend still has something to render into.
                val params_hidden = if (isHidden)
                    FrameLayout.LayoutParams(4, 4, Gravity.CENTER)
                else
                    params

                addView(videoView, params_hidden)
                // Playback is requested here in the constructor, before the view is attached to a
                // window.
                videoView!!.setVideoURI(Uri.parse(this.g_rtsp_string))
                videoView!!.start()

            }
            RENDER_MODE.FFMPEG_FFPLAY -> {
                imageView = ImageView(context)

                params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                val params_hidden = if (isHidden)
                    FrameLayout.LayoutParams(4, 4, Gravity.CENTER)
                else
                    params

                addView(imageView, params_hidden)

                ffmpeg = FFmpegLibrary()
                ffmpeg!!.SetRenderImage(imageView)
                if (g_preview_callback != null)
                    ffmpeg!!.SetPreviewCallback(g_preview_callback)
                // The last argument differs between the FFmpeg modes: 1 here, 2 in the software
                // NAL mode and 3 in the hardware mode.
                ffmpeg!!.StartStreaming(this.g_rtsp_string, rtsp_mode, g_stream_width, g_stream_height, 1)
            }

            // Both software NAL modes share the ImageView setup, and the two if blocks below then
            // pick FFmpeg or Live555 from g_render_mode.
            RENDER_MODE.LIVE555_NALS_THEN_SW_DECODER, RENDER_MODE.FFMPEG_NALS_THEN_SW_DECODER -> {
                imageView = ImageView(context)
                params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                val params_hidden = if (isHidden)
                    FrameLayout.LayoutParams(4, 4, Gravity.CENTER)
                else
                    params

                addView(imageView, params_hidden)

                if (g_render_mode == RENDER_MODE.FFMPEG_NALS_THEN_SW_DECODER) {
                    ffmpeg = FFmpegLibrary()
                    ffmpeg!!.SetHardwareDecode(false)
                    ffmpeg!!.SetRenderImage(imageView)
                    if (g_preview_callback != null)
                        ffmpeg!!.SetPreviewCallback(g_preview_callback)
                    ffmpeg!!.StartStreaming(this.g_rtsp_string, this.g_rtsp_mode, g_stream_width, g_stream_height, 2)
                }
                if (g_render_mode == RENDER_MODE.LIVE555_NALS_THEN_SW_DECODER) {
                    live555 = Live555Wrapper()
                    live555!!.SetHardwareDecode(false)
                    live555!!.SetRenderImage(imageView)
                    if (g_preview_callback != null)
                        live555!!.SetPreviewCallback(g_preview_callback)
                    if (g_connection_callback != null)
                        live555!!.SetConnectionCallback(g_connection_callback)
                    if (g_data_callback != null)
                        live555!!.SetDataReceivedCallback(g_data_callback)

                    // g_abs_start_time is non-null here because the earlier null check replaced
                    // null with an empty string.
                    live555!!.StartStreaming(this.g_rtsp_string, this.g_rtsp_mode, g_stream_width, g_stream_height, this.g_auto_reconnect, this.g_abs_start_time!!)
                }
            }

            // --------------------------------
            // Hardware decode modes
            // --------------------------------
            RENDER_MODE.FFMPEG_NALS_THEN_HW_DECODER, RENDER_MODE.LIVE555_NALS_THEN_HW_DECODER, RENDER_MODE.NALS_THEN_HW_DECODER -> {
                // Setup an AspectFrameLayout and add it to our the RelativeLayout
                relativeLayout = RelativeLayout(context)
                this.addView(relativeLayout)

                aspectFrameLayout = AspectFrameLayout(context)
                aspectFrameLayout!!.setAspectRatio(g_aspect_ratio)
                // RelativeLayout.addView without explicit params assigns
                // RelativeLayout.LayoutParams, and the cast below relies on that, so the frame
                // must be added before its params are read.
                relativeLayout!!.addView(aspectFrameLayout)

                // Center our AspectFrameLayout in its parent
                val relativeParams = aspectFrameLayout!!.layoutParams as RelativeLayout.LayoutParams
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                aspectFrameLayout!!.layoutParams = relativeParams

                // Setup our surfaceview and add it to our AspectFrameLayout
                surfaceView = SurfaceView(context)
                // Registering this object means streaming for the hardware modes begins only once
                // Android creates the surface, which needs the view attached and laid out.
                surfaceView!!.holder.addCallback(this)

                params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                val params_hidden = if (isHidden)
                    FrameLayout.LayoutParams(4, 4, Gravity.CENTER)
                else
                    params

                // In hidden mode the SurfaceView, not the aspect frame, is shrunk to 4x4 pixels
                // inside the AspectFrameLayout.
                aspectFrameLayout!!.addView(surfaceView, params_hidden)
            }
        }

    }

    // ----------------------------------------------------------------------------------
    // USE WHEN: Using NALS_THEN_HW_DECODER mode,  A h.264 compatible NAL to process
    // ----------------------------------------------------------------------------------
    fun FeedInNAL(nal_data: ByteArray?, timestampUs: Long) {
        // The loop sleeps one second at a time until surfaceCreated creates the decoder, which
        // only happens in NALS_THEN_HW_DECODER. SurfaceHolder callbacks arrive on the UI thread,
        // so calling this from the UI thread before the surface exists keeps the loop from ending.
        // An interrupt returns at once and drops this NAL.
        while (this.hardware_decoder == null) {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                return
            }

        }
        // A null nal_data throws NullPointerException here once the decoder exists.
        this.hardware_decoder?.FeedInNAL(nal_data!!, timestampUs)
    }

    /**
     * Waits for the decoder in the same way as FeedInNAL, then passes the offset and count range
     * of new_data on to the decoder unchanged.
     */
    fun FeedInNALbitstream(new_data: ByteArray?,
                           offset: Int,
                           count: Int) {
        while (hardware_decoder == null) {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                return
            }

        }

        hardware_decoder?.FeedInNALbitstream(new_data!!, offset, count)
    }

    // ----------------------------------------------------------------------------------
    // USE WHEN: Using LIVE555 related RENDER_MODE modes
    // ----------------------------------------------------------------------------------
    // Lets the user Pause the Live555 backend, a common use of this is when migrating
    // to another activity to stop the Live555 stream temporarly
    fun PauseStreaming() {
        // Does nothing in non-Live555 modes, because live555 is only created by the two LIVE555
        // modes.
        if (live555 != null)
            live555!!.PauseStreaming()
    }

    // ----------------------------------------------------------------------------------
    // USE WHEN: Using LIVE555 related RENDER_MODE modes
    // ----------------------------------------------------------------------------------
    // Lets the user resume the Live555 backend after calling Pause
    fun PlayStreaming(new_scale: Float) {
        // new_scale is passed unchanged to Live555; in other modes the call does nothing.
        if (live555 != null)
            live555!!.PlayStreaming(new_scale)
    }

    // ----------------------------------------------------------------------------------
    // USE WHEN: Using any RENDER_MODE modes
    // ----------------------------------------------------------------------------------
    // Use this to be sure the selected RENDER_MODE backend stops correctly
    fun StopStreaming() {
        // Stop VideoView
        if (videoView != null) {
            // Each backend is checked on its own, and usually only one field was created by the
            // current mode. The NALS_THEN_HW_DECODER decoder is stopped only in surfaceDestroyed.
            videoView!!.stopPlayback()
        }

        // Stop FFmpeg
        if (ffmpeg != null) {
            ffmpeg!!.StopStreaming()
        }

        // Stop Android Wrapped Live555
        if (live555 != null) {
            live555!!.StopStreaming()
        }

    }

    /**
     * Only logs; visibility changes do not pause or stop any backend.
     */
    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        Log.v("ZENVERIA", "VIDEOPLAYER Visibility CHANGE to $visibility")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.v("ZENVERIA", "VIDEOPLAYER Surface Changed")
    }

    /**
     * Each surface creation builds a fresh backend on the new Surface. After surfaceDestroyed
     * stops the old backend, a recreated surface replaces the ffmpeg, live555 or hardware_decoder
     * reference with a new object.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.v("ZENVERIA", "VIDEOPLAYER Surface Created")
        // FFmpeg video decoding and conversion to specific android surface
        if (g_render_mode == RENDER_MODE.FFMPEG_NALS_THEN_HW_DECODER) {
            ffmpeg = FFmpegLibrary()
            ffmpeg!!.SetSurface(holder.surface)
            if (g_preview_callback != null)
                ffmpeg!!.SetPreviewCallback(g_preview_callback)
            ffmpeg!!.StartStreaming(this.g_rtsp_string, this.g_rtsp_mode, g_stream_width, g_stream_height, 3)
        }
        // Start Live555 rendering to Decoder and then display to Surface
        if (g_render_mode == RENDER_MODE.LIVE555_NALS_THEN_HW_DECODER) {
            live555 = Live555Wrapper()
            live555!!.SetSurface(holder.surface)
            live555!!.SetHardwareDecode(true)
            if (g_preview_callback != null)
                live555!!.SetPreviewCallback(g_preview_callback)

            if (g_connection_callback != null)
                live555!!.SetConnectionCallback(g_connection_callback)
            if (g_data_callback != null)
                live555!!.SetDataReceivedCallback(g_data_callback)
            live555!!.StartStreaming(this.g_rtsp_string, this.g_rtsp_mode, g_stream_width, g_stream_height, this.g_auto_reconnect, this.g_abs_start_time!!)
        }
        // Start our custom Decoder here since now we have a surface
        if (g_render_mode == RENDER_MODE.NALS_THEN_HW_DECODER)
            hardware_decoder = HardwareDecoder(g_stream_width, g_stream_height, holder.surface, null)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.v("ZENVERIA", "VIDEOPLAYER Surface Destroyed")

        // The backend renders into the Surface being destroyed, so it is stopped here in both
        // hardware streaming modes.
        if (g_render_mode == RENDER_MODE.FFMPEG_NALS_THEN_HW_DECODER || g_render_mode == RENDER_MODE.LIVE555_NALS_THEN_HW_DECODER) {
            if (ffmpeg != null)
                ffmpeg!!.StopStreaming()
            if (live555 != null)
                live555!!.StopStreaming()
        }

        if (g_render_mode == RENDER_MODE.NALS_THEN_HW_DECODER)
            // Non-null here because surfaceCreated, which always runs before surfaceDestroyed for
            // the same holder, created the decoder in this mode.
            hardware_decoder!!.Stop()
    }

    ////////////////////////////////
    /// PREVIEW CALLBACK //////////
    ///////////////////////////////

    interface RTSPPreviewCallback {
        /**
         * Tells onPreviewFrame receivers how the bytes in data are laid out.
         */
        enum class PreviewFormat {
            NV21,
            NV12,
            I420,
            YV12,
            QCOM_S4,
            QCOM_S5
        }

        /**
         * Receives each frame's raw bytes, with its width, height and layout format, from
         * whichever backend the callback was registered on.
         */
        fun onPreviewFrame(data: ByteArray?, width: Int, height: Int, image_format: PreviewFormat?)
    }

    ////////////////////////////////
    /// CONNECTION CALLBACK //////////
    ///////////////////////////////
    interface RTSPConnectionCallback {
        /**
         * In this class the connection callback is only given to Live555, so only the LIVE555
         * modes can report these states.
         */
        enum class Status {
            CONNECTING,
            CONNECTED,
            CONNECTION_LOST
        }

        fun onConnectionStatus(connection_status: Status)
    }

    //////////////////////////////////////
    ///// DATA RECEIVED CALLBACK //////////
    ///////////////////////////////////////
    interface RTSPDataReceivedCallback {
        /*
         * Called when SPS and PPS data are available
         *
         * @param width - Width of the RTSP Video Stream
         * @param height - Height of the RTSP Video Stream
         */
        fun onReceivedSPSPPS(sps_data: ByteArray, pps_data: ByteArray, width: Int, height: Int)

        // onReceivedNAL is called each time a NAL is ready
        fun onReceivedNAL(nal_data: ByteArray,
                          presentation_time_sec: Long,  // stream presentation time
                          presentation_usec: Long,
                          image_time_secs: Long,  // image timestamp
                          image_time_usec: Long)
    }

}
