/*
 * Drives a USB camera through USBCameraManager. Opening starts streaming for the device named in
 * settings and sizes both previews. Closing stops streaming before the base close runs, and a
 * local flag tracks whether the camera is open. Whether the camera is enabled depends only on
 * whether settings hold a USB device.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.view.Surface
import android.view.WindowManager
import android.widget.FrameLayout
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.usbcamera.USBCameraManager

class USBCamera(
    iCameraListener: ICameraListener,
    context: Context,
    activity: Activity?,
    settings: Settings,
    fl: FrameLayout,
    wm: WindowManager?,
    usbCameraManager: USBCameraManager
) :
    BaseCamera(iCameraListener, context, activity, settings, fl, wm) {
    var usbCameraManager: USBCameraManager
    override val useProcessedPreview = true

    private val cameraView: AutoFitTextureView
    override fun getCameraView(): AutoFitTextureView {
        return cameraView
    }

    override fun getCameraSurface(): Surface? {
        return null
    }

    override val isEnabled: Boolean
        get() {
            return settings.usbdevice != null
        }

    override val isOpen: Boolean get() {
        return openedcamera
    }

    /**
     * Rotation falls back to 0 when there is no activity. Streaming starts before the texture view
     * is sized, because the size comes from the manager's actual_width and actual_height; with no
     * device, those values are read as the manager already holds them.
     */
    override fun openCamera() {
        super.openCamera()
        val activity: Activity? = activity
        var rotation = 0
        if (activity != null) {
            rotation = activity.windowManager.defaultDisplay.rotation
        }
        if (settings.usbdevice != null) {
            usbCameraManager.startStreaming(settings.usbdevice!!.deviceId)
        }
        cameraView.setAspectRatio(
            usbCameraManager.actual_width,
            usbCameraManager.actual_height,
            rotation
        )
        // useProcessedPreview is true, so the processed image view is always sized to the
        // configured settings width and height.
        if (useProcessedPreview) {
            imageView.setAspectRatio(settings.width, settings.height, rotation)
        }
        openedcamera = true
    }

    var openedcamera = false
    override fun closeCamera() {
        if (usbCameraManager != null) {
            usbCameraManager.stopStreaming()
        }
        super.closeCamera()
        openedcamera = false
    }

    init {
        cameraView = AutoFitTextureView(context, true)
        this.usbCameraManager = usbCameraManager
    }
}
