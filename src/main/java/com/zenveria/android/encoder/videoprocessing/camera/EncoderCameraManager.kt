/*
 * Builds one camera object per CameraType when constructed and sends start, stop, focus and torch
 * requests to whichever one is active. startVideoStreaming picks the active camera from
 * settings.currentCamera and stores it in cameraId, which camera() reads from then on. cameraId
 * starts as BackCamera, so camera() works before any start. As an IProcessedImageCallBack, the
 * manager receives processed YUV frames and draws them as bitmaps on the active camera, on the UI
 * thread. getCameraList supplies a display name for each type.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.WindowManager
import android.widget.FrameLayout
import com.zenveria.android.R
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.utils.ImageUtils
import com.zenveria.android.encoder.videoprocessing.IProcessedImageCallBack
import com.zenveria.android.encoder.videoprocessing.usbcamera.USBCameraManager
import java.util.Date

public class EncoderCameraManager : IProcessedImageCallBack {
    private val TAG = EncoderCameraManager::class.qualifiedName
    var settings: Settings
    var fl: FrameLayout
    var context: Context
    var icam: ICameraListener
    var activty: Activity?
    var wm: WindowManager?
    var usbCM: USBCameraManager
    var mCameras = mutableMapOf<CameraType, BaseCamera>()
    /**
     * Set only in startVideoStreaming; stopVideoStreaming does not reset it, so camera() still
     * returns the last opened instance after it is closed.
     */
    var cameraId: CameraType = CameraType.BackCamera
    var oldStart: Long = 0

    constructor(settings: Settings, fl: FrameLayout, context: Context, icam: ICameraListener, activty: Activity?,
                wm: WindowManager?, usbCM: USBCameraManager) {
        this.settings = settings
        this.fl = fl
        this.context = context
        this.icam = icam
        this.activty = activty
        this.wm = wm
        this.usbCM = usbCM

        // Every CameraType entry gets an instance, so the non-null assertion in camera() never
        // fails; only the USB camera also receives usbCM.
        mCameras.put(CameraType.BackCamera, BackCamera(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.FrontCamera, FrontCamera(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.RTSPCamera1, RtspCamera1(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.RTSPCamera2, RtspCamera2(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.RTSPCamera3, RtspCamera3(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.USBCamera, USBCamera(this.icam, this.context, this.activty, this.settings, this.fl, this.wm, this.usbCM))
        mCameras.put(CameraType.ScreenShare, ScreenShareCamera(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.Camera2, Camera2(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.Camera3, Camera3(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
        mCameras.put(CameraType.Camera4, Camera4(this.icam, this.context, this.activty, this.settings, this.fl, this.wm))
    }

    /**
     * Only this manager's reference changes; it affects which camera the next startVideoStreaming
     * picks, and the camera objects are not handed the new Settings.
     */
    fun setSetting(settings: Settings) {
        this.settings = settings
    }

    fun setFocusMode(focusModes: FocusModes) {
        if (camera().isOpen) {
            camera().setFocusMode(focusModes)
        }
    }

    fun setTorchMode(torchModes: TorchModes) {
        if (camera().isOpen) {
            camera().setTorchMode(torchModes)
        }
    }

    fun camera(): BaseCamera {
        return mCameras.get(cameraId)!!
    }

    /**
     * Opens the camera named by settings.currentCamera only if it exists, is enabled and the
     * current cameraId camera is closed. For example, with BackCamera open and currentCamera set
     * to FrontCamera, nothing opens until stopVideoStreaming closes the back camera.
     */
    fun startVideoStreaming() {
        oldStart = Date().time
        if (mCameras.get(settings.currentCamera) != null) {
            val cam = mCameras.get(settings.currentCamera)
            if (cam!!.isEnabled) {
                if (!camera().isOpen) {
                    cameraId = settings.currentCamera
                    cam!!.openCamera()
                }
            }

        }

    }

    fun stopVideoStreaming() {
        if (camera().isOpen) {
            camera().closeCamera()
        }
    }

    /**
     * Frames are dropped unless the active camera is opened and uses processed preview; the bitmap
     * is rotated only for a positive rotation, and nothing is drawn when activty is null.
     */
    override fun onImageProcessedForPreview(data: ByteArray, width: Int, height: Int, rotation: Int) {
        if (camera().isOpened) {
            if (camera().useProcessedPreview) {
                var bitMap: Bitmap? = ImageUtils().yuvToBitmap(data, width, height);
                if (rotation > 0 && bitMap != null) {
                    bitMap = ImageUtils().rotateBitmap(bitMap!!, rotation.toFloat())
                }

                if (bitMap != null) {
                    this.activty?.runOnUiThread {
                        // camera() is looked up when the posted block runs, so if cameraId changes
                        // first, the bitmap goes to the newly selected camera.
                        camera().drawBitmap(bitMap!!)
                    }
                }

            }
        }
    }

    companion object {
        fun getCameraList(context: Context): Map<CameraType, String> {
            val list = mutableMapOf<CameraType, String>()
            list.put(CameraType.BackCamera, context.getString(R.string.back_camera))
            list.put(CameraType.FrontCamera, context.getString(R.string.front_camera))
            list.put(CameraType.RTSPCamera1, context.getString(R.string.rtsp1_camera))
            list.put(CameraType.RTSPCamera2, context.getString(R.string.rtsp2_camera))
            list.put(CameraType.RTSPCamera3, context.getString(R.string.rtsp3_camera))
            list.put(CameraType.ScreenShare, context.getString(R.string.screen_share))
            list.put(CameraType.USBCamera, context.getString(R.string.usb_camera))
            list.put(CameraType.Camera2, context.getString(R.string.camera2))
            list.put(CameraType.Camera3, context.getString(R.string.camera3))
            list.put(CameraType.Camera4, context.getString(R.string.camera4))

            return list
        }
    }
}
