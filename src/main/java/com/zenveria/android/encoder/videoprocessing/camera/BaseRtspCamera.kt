/*
 * Uses an RTSP stream as a camera source. Each open builds a new RTSPVideoPlayer for entry id of
 * settings.rtspsources, attaches it through BaseCamera.openCamera and starts a watchdog Timer. The
 * player calls onPreviewFrame for each frame, which bumps frameCounter and forwards the frame to
 * iCameraListener with a mapped ImageType. The watchdog resets frameCounter on each check and asks
 * the listener for a restart when it finds it still at zero. closeCamera cancels the timer, stops
 * the stream and detaches the views. The shared countCameras tracks opens minus closes.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import android.widget.FrameLayout

import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.model.RTSPServer
import com.zenveria.android.encoder.videoprocessing.ImageType

import java.util.Timer
import java.util.TimerTask

import uk.org.zenveria.rtsplib.RTSPVideoPlayer

abstract class BaseRtspCamera(
    iCameraListener: ICameraListener,
    context: Context,
    activity: Activity?,
    settings: Settings,
    fl: FrameLayout,
    wm: WindowManager?,
    var id: Int
) : BaseCamera( iCameraListener, context, activity, settings, fl, wm),
    RTSPVideoPlayer.RTSPPreviewCallback {
    /**
     * Declared before cameraView so it is already true when the player initializer below reads it.
     */
    override val useProcessedPreview = true
    // Falls back to an empty server entry when the id is outside the configured sources
    private var cameraView: RTSPVideoPlayer = RTSPVideoPlayer(
            context,
            settings.rtspsources.getOrElse(id) { RTSPServer() }.address,
            1 + settings.rtspsources.getOrElse(id) { RTSPServer() }.transport,
            settings.render_mode, this, settings.width,
            settings.height,
            useProcessedPreview)

    /**
     * The return type is narrowed so callers can reach StopStreaming and surfaceView without a
     * cast.
     */
    override fun getCameraView(): RTSPVideoPlayer {
        return cameraView
    }

    open fun setCameraView(cameraView: RTSPVideoPlayer){
         this.cameraView=cameraView
    }

    override fun openCamera() {
        // A camera still open is closed first: its player stops and leaves fl, its watchdog ends.
        if (isAdded) closeCamera()
        // A stopped player is not reused. A fresh one is built before super.openCamera so that the
        // base class adds this new view to fl.
        setCameraView(RTSPVideoPlayer(
                context,
                settings.rtspsources.getOrElse(id) { RTSPServer() }.address,
                1 + settings.rtspsources.getOrElse(id) { RTSPServer() }.transport,
                settings.render_mode, this, settings.width,
                settings.height,
                useProcessedPreview))
        super.openCamera()
        // Counts across all instances. closeCamera decrements it.
        countCameras++
        Log.d("RTSP_CAMERA", "OPEN=$countCameras")
        if (useProcessedPreview) {
            // Without an Activity the rotation defaults to 0. With 1280x720 and rotation 1,
            // AutoImageView gets aspect 720/1280 = 0.5625.
            val rotation = activity?.let { it.windowManager.defaultDisplay.rotation } ?: 0
            imageView.setAspectRatio(settings.width, settings.height, rotation)
        }
        // The timer first fires after 30000 ms and then every 15000 ms. Starting at 100, the first
        // check always sees a non-zero count, so the earliest restart comes at 45 s, after a full
        // 15 s window with no frames.
        frameCounter = 100
        watchdogTimer = Timer()
        // Requests a camera restart when no frames arrived since the previous check
        watchdogTimer?.schedule(object : TimerTask() {
            override fun run() {
                Log.d("CAMERA_WATCHDOG", "CONTROL  FRAMECOUNT=$frameCounter")
                // Zero means no frame arrived since the previous check reset the count.
                if (frameCounter == 0) {
                    Log.d("CAMERA_WATCHDOG", "------------RESTART CAMERA-----------")
                    iCameraListener.needRestartCamera()
                } else {
                    frameCounter = 0
                }
            }
        }, 30000, 15000)
    }

    override fun closeCamera() {
        countCameras--
        Log.d("RTSP_CAMERA", "CLOSE=$countCameras")
        // Cancelling stops further checks. Setting the field to null lets a later open start a new
        // timer.
        if (watchdogTimer != null) {
            watchdogTimer?.cancel()
            watchdogTimer = null
        }
        // The stream is stopped before the base class removes the player's view from fl.
        getCameraView().StopStreaming()
        super.closeCamera()
    }

    /**
     * An id past the end of rtspsources falls back to a default RTSPServer entry.
     */
    override val isEnabled: Boolean get() {
        return settings.rtspsources.getOrElse(id) { RTSPServer() }.address.isNotEmpty()
    }

    /**
     * Null when the player has no surfaceView yet.
     */
    override fun getCameraSurface(): Surface? {
        val surfaceView = getCameraView().surfaceView
        return surfaceView?.holder?.surface
    }

    var watchdogTimer: Timer? = null

    override fun onPreviewFrame(data: ByteArray?, width: Int, height: Int, image_format: RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat?) {
        val timeStamp = System.currentTimeMillis()
        // Frames are counted before the size check, so even zero-sized frames count as proof that
        // the stream is alive.
        frameCounter++
        if (width == 0 || height == 0) return
        // A null or unlisted format is treated as I420.
        val type = when (image_format) {
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.NV12 -> ImageType.NV12
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.NV21 -> ImageType.NV21
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.YV12 -> ImageType.YV12
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.I420 -> ImageType.I420
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.QCOM_S4 -> ImageType.QCOM_S4
            RTSPVideoPlayer.RTSPPreviewCallback.PreviewFormat.QCOM_S5 -> ImageType.QCOM_S5
            else -> ImageType.I420
        }
        // Once the size is non-zero, data must not be null, or this line throws
        // NullPointerException.
        iCameraListener.onReceiveVideoFrame(width, height, type , data!!, 0)

    }

    var frameCounter = 0

    companion object {
        /**
         * Shared by every instance of every subclass.
         */
        var countCameras = 0
    }
}
