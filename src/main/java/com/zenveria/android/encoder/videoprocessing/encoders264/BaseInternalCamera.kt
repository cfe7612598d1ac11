/*
 * Runs a Camera2 capture pipeline behind a TextureView. openCamera sizes the view, then either
 * waits for its surface texture or calls cameraInit, which starts a background HandlerThread and
 * opens the device asynchronously. When the device opens, mCameraCallback builds a preview session
 * that feeds both the texture surface and a YUV ImageReader, whose frames go to the listener with
 * a rotation degree and scale. Torch and focus changes edit the shared mPreviewBuilder and reissue
 * the repeating request on mSession. closeCamera stops the session, closes the device and joins
 * the thread, and the isCameraClosing/isCameraClosed flags handle an open that completes after a
 * close.
 */
package com.zenveria.android.encoder.videoprocessing.encoders264

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.utils.ImageUtils
import com.zenveria.android.encoder.videoprocessing.camera.AutoFitTextureView
import com.zenveria.android.encoder.videoprocessing.camera.BaseCamera
import com.zenveria.android.encoder.videoprocessing.camera.FocusModes
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import com.zenveria.android.encoder.videoprocessing.camera.TorchModes
import com.zenveria.android.extensions.toNormalString

import java.util.concurrent.Semaphore

/**
 * Subclasses pick the device through mCameraID; everything else, from opening to frame delivery
 * and teardown, is driven from here.
 */
abstract class BaseInternalCamera(
    iCameraListener: ICameraListener,
    context: Context,
    activity: Activity?,
    settings: Settings,
    fl: FrameLayout,
    wm: WindowManager?
) : BaseCamera(iCameraListener, context, activity, settings, fl, wm) {
    private val TAG: String? = BaseInternalCamera::class.qualifiedName

    /**
     * Filled in init and read only by getOrientation, whose result is used just for a debug log.
     */
    private val ORIENTATIONS = SparseIntArray()

    /**
     * Built in init with useProcessedPreview and handed out by getCameraView; its surface texture
     * becomes the preview output surface.
     */
    private val cameraView: AutoFitTextureView


    /**
     * Converted with toNormalString wherever CameraManager needs a string id; isEnabled also
     * compares it against the number of listed ids.
     */
    protected open var mCameraID = 0

    /**
     * Set in onOpened and cleared by closeInternalCamera or onDisconnected; isOpen is true exactly
     * while it is non-null.
     */
    private var mCameraDevice: CameraDevice? = null

    /**
     * Assigned only in onConfigured, so torch or focus calls made before the session is configured
     * change the builder but send no request.
     */
    private var mSession: CameraCaptureSession? = null
    /**
     * Recreated around the view's texture on every preview session and returned by
     * getCameraSurface.
     */
    var surface: Surface? = null


    /**
     * Assigned only in startCameraPreviewSession; reading it before the first session throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mImgReader: ImageReader

    var mIRSurface: Surface? = null
    var mCameraManager: CameraManager

    /**
     * Shared by the preview setup, torch and focus code; each change is written here and takes
     * effect only when a request is built from it again.
     */
    private var mPreviewBuilder: CaptureRequest.Builder? = null

    /**
     * Device callbacks, capture callbacks and ImageReader frames all run on this thread's looper,
     * not on the UI thread.
     */
    private var mBackgroundThread: HandlerThread? = null
    private var mBackgroundHandler: Handler? = null

    var isCameraClosing = false
    var isCameraClosed = false

    var topView: View? = null
    var bottomView: View? = null

    private var mSensorOrientation = 0

    var isLockedFocus = false

    /**
     * -1 acts as a starting value, so the first result carrying both AF values is always treated
     * as a change by mCameraCaptureCallback.
     */
    var afState = -1
    var afMode = -1


    val archiverScale = ScaleMode()

    private var mCameraOpenCloseLock = Semaphore(1)

    /**
     * Keeps this default until startCameraPreviewSession replaces it with the size chosen for the
     * ImageReader.
     */
    var streamOptSize =  Size(640, 480)

    init {
        cameraView = AutoFitTextureView(context, useProcessedPreview)
        mCameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        ORIENTATIONS.append(Surface.ROTATION_0, 0)
        ORIENTATIONS.append(Surface.ROTATION_90, 0)
        ORIENTATIONS.append(Surface.ROTATION_180, 270)
        ORIENTATIONS.append(Surface.ROTATION_270, 180)
    }

    override fun getCameraView() : AutoFitTextureView {
        return cameraView
    }

    override val isOpen: Boolean get() {
        return mCameraDevice != null
    }

    /**
     * Reads the sensor orientation and sizes the view, then opens the device now if the texture
     * already exists, or once onSurfaceTextureAvailable fires.
     */
    override fun openCamera() {
        super.openCamera()

        val rotation : Int = activity?.windowManager?.defaultDisplay?.rotation ?: 0

        val characteristics = mCameraManager.getCameraCharacteristics(mCameraID.toNormalString())
        // The `!!` throws if the device reports no sensor orientation.
        mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!


        cameraView.setAspectRatio(settings.width, settings.height, rotation)

        if (useProcessedPreview) {
            imageView.setAspectRatio(settings.width, settings.height, rotation)
        }

        // Opening the device before the texture exists would leave startCameraPreviewSession with
        // no surface, so opening is deferred to the listener.
        if (!cameraView.isAvailable){
            cameraView.surfaceTextureListener = mSurfaceTextureListener
        }else{
            cameraInit()
        }
    }

    override fun closeCamera() {
        super.closeCamera()
        // Also seen by an onOpened still to come, which then closes the camera it gets.
        isCameraClosed = true
        // Nothing to stop when no device has been opened yet; the flag set above still covers an
        // open already in flight.
        if (isOpen) {
            stopStreamingVideo()
        }
        // These black bars are the ones configureTransform adds to the frame layout.
        if (topView != null) {
            fl.removeView(topView)
        }
        if (bottomView != null) {
            fl.removeView(bottomView)
        }
    }

    /**
     * With two listed ids, a camera id of 1 gives true and 2 gives false.
     */
    override val isEnabled: Boolean get() {
        return mCameraManager.cameraIdList.size > mCameraID
    }

    /**
     * Opening is asynchronous: the outcome arrives in mCameraCallback on the new background
     * handler, which is why the thread must be started before the call.
     */
    fun cameraInit() {
        if (isCameraClosing) return
        isCameraClosed = false
        startBackgroundThread()
        try {
            mCameraManager.openCamera(mCameraID.toNormalString(), mCameraCallback, mBackgroundHandler)
        } catch (e: CameraAccessException) {
            Log.i(TAG, "$e.message")
        }
    }

    /**
     * The closing flag is raised around close() so that an onOpened arriving meanwhile does not
     * start a preview session; the background thread is stopped afterwards in every case.
     */
    private fun closeInternalCamera() {
        mCameraDevice?.run {
            isCameraClosing = true
            close()
            isCameraClosing = false
            isCameraClosed = true
            mCameraDevice = null
        }
        stopBackgroundThread()
    }

    /**
     * Errors while stopping captures are only printed, so teardown still goes on to release the
     * reader surface and close the device.
     */
    private fun stopStreamingVideo() {
        mCameraDevice?.also {
            try {
                mSession?.stopRepeating()
                mSession?.abortCaptures()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mIRSurface?.release()
            closeInternalCamera()
        }
    }

    /**
     * A new HandlerThread is made on every cameraInit; stopBackgroundThread ends the previous one.
     */
    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("CameraBackground")
        mBackgroundThread!!.start()
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    /**
     * quitSafely lets already queued callbacks run first, and join waits for the thread to finish;
     * the fields are cleared only if the join is not interrupted.
     */
    private fun stopBackgroundThread() {
        mBackgroundThread!!.quitSafely()
        try {
            mBackgroundThread!!.join()
            mBackgroundThread = null
            mBackgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns early when the mode is unchanged; otherwise the base records it and the flash mode
     * is written into the builder.
     */
    override fun setTorchMode(torchModes: TorchModes) {
        if (this.torchModes == torchModes) return
        super.setTorchMode(torchModes)
        try {
            mPreviewBuilder?.also {
                it.set(
                    CaptureRequest.FLASH_MODE,
                    if (torchModes == TorchModes.ON) CameraMetadata.FLASH_MODE_TORCH else CameraMetadata.FLASH_MODE_OFF
                )
                // The reissued request has no capture callback, so mCameraCaptureCallback receives
                // no results until the focus code sets its own repeating request again.
                mSession?.let { it1 ->
                    it1.setRepeatingRequest(
                        it.build(),
                        null,
                        mBackgroundHandler
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("Camera", e.toString())
        }
    }

    /**
     * Maps ModeMacroFocus to MACRO, ModeAutoFocus to CONTINUOUS_VIDEO and every other mode to
     * AUTO.
     */
    override fun setFocusMode(focusModes: FocusModes) {
        if (this.focusModes == focusModes) return
        super.setFocusMode(focusModes)
        val focusMode = when {
            focusModes == FocusModes.ModeMacroFocus -> CameraMetadata.CONTROL_AF_MODE_MACRO
            focusModes == FocusModes.ModeAutoFocus -> CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
            else -> CameraMetadata.CONTROL_AF_MODE_AUTO
        }
        try {
            mPreviewBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                focusMode
            )
            // Continuous video focus runs without a trigger, so it goes through the cancel path;
            // MACRO and AUTO need an explicit start trigger to sweep and lock.
            if (focusMode != CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                setMacroWithLockFocus(focusMode)
            } else {
                setFocusWithoutLockFocus(focusMode)
            }
        } catch (e: Exception) {
            Log.e("CC", "error focusing $e")
        }
    }

   override fun getCameraSurface() : Surface? = surface

    /**
     * Sends one capture with a CANCEL trigger to drop any held focus lock, then, once it
     * completes, reinstalls the repeating request in the given mode with an IDLE trigger and the
     * AF logging callback.
     */
    private fun setFocusWithoutLockFocus(mode : Int) {
        try {
            mPreviewBuilder!!.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
            )
            mSession?.capture(
                mPreviewBuilder!!.build(),
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult
                    ) {
                        val mCaptureState = mPreviewBuilder!!.get(CaptureRequest.CONTROL_AF_TRIGGER)
                        isLockedFocus = false
                        mPreviewBuilder?.also {
                            it.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                mode
                            )
                            it.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
                            mSession?.let { it1 ->
                                it1.setRepeatingRequest(
                                    it.build(),
                                    mCameraCaptureCallback,
                                    mBackgroundHandler
                                )
                            }
                        }
                    }

                }, mBackgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toNormalString())
        }
    }

    /**
     * Sends one capture with a START trigger to begin a focus sweep, and on completion marks the
     * focus as locked and reinstalls the repeating request in the given mode.
     */
    private fun setMacroWithLockFocus(mode : Int) {
        try {
            mPreviewBuilder!!.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START
            )
            mSession?.capture(
                mPreviewBuilder!!.build(),
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult
                    ) {
                        val mCaptureState = mPreviewBuilder!!.get(CaptureRequest.CONTROL_AF_TRIGGER)
                        isLockedFocus = true
                        mPreviewBuilder?.also {
                            it.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                mode
                            )
                            // The trigger is for that one capture; repeated, it restarts the sweep.
                            it.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
                            mSession?.let { it1 ->
                                it1.setRepeatingRequest(
                                    it.build(),
                                    mCameraCaptureCallback,
                                    mBackgroundHandler
                                )
                            }
                        }
                    }
                }, mBackgroundHandler
            )
        } catch (e: CameraAccessException) {
            Log.e(TAG, e.toNormalString())
        }
    }

    /**
     * Needs both an open device and an available texture; if either is missing it returns, and the
     * next open will try again.
     */
    private fun startCameraPreviewSession() {
        if (mCameraDevice == null || !cameraView.isAvailable) {
            return
        }
        val texture = cameraView.surfaceTexture


        val characteristics = mCameraManager.getCameraCharacteristics(mCameraID.toNormalString())
        val map: StreamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
        // Sizes the device can deliver to a MediaRecorder; they serve as candidates for the
        // ImageReader size.
        val choices: Array<Size> = map.getOutputSizes(MediaRecorder::class.java)
        val previewSize = Size(settings.width, settings.height)

        configureTransform(previewSize, cameraView.width, cameraView.height)

        // The texture buffer takes the configured size directly, while the ImageReader below uses
        // a size chosen from the device's supported list.
        texture?.setDefaultBufferSize(previewSize.width, previewSize.height)

        surface = Surface(texture)


        try {
            mPreviewBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            mPreviewBuilder?.addTarget(surface!!)

            // The last entry of the array the device reports is used as the target FPS range.
            val fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            if (fpsRanges != null && fpsRanges.isNotEmpty()) {
                val maxRange = fpsRanges[fpsRanges.size - 1]
                mPreviewBuilder?.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, maxRange)
            }

            val rotation = activity?.run {
                windowManager.defaultDisplay.rotation
            } ?: 0

            Log.d("Camera222", "display rotation=$rotation, orientation=${getOrientation(rotation)}")
            val rotationDegree = getRotationDegree()
            val swappedDimensions= (rotationDegree == 90 || rotationDegree == 270)

            // With recordings on, the request covers both outputs: for 1280x720 and an archive
            // width of 640 it becomes 1280 by the larger of 720 and streamHeight.
            val streamHeight = ImageUtils().calculateArchiveHeightAgainstSourceAspect(settings.width, settings.height, settings.archiver_width)
            var reqWidth: Int
            var reqHeight: Int
            if (settings.enableRecordings) {
                reqWidth = Math.max(settings.width, settings.archiver_width)
                reqHeight = Math.max(settings.height, streamHeight)
            } else {
                reqWidth = settings.width
                reqHeight = settings.height
            }
            // At a rotation degree of 0 or 180 outside background mode, width and height swap, so
            // a 1280x720 request becomes 720x1280.
            if (!swappedDimensions && !isBackgroundMode) {
                val mid = reqWidth
                reqWidth = reqHeight
                reqHeight = mid
            }
            streamOptSize = ImageUtils().getStreamCameraResolution(
                choices,
                reqHeight ,
                reqWidth
            )
            // At most five images can be held at once from this reader.
            mImgReader = ImageReader.newInstance(
                streamOptSize.width,
                streamOptSize.height,
                ImageFormat.YUV_420_888,
                5
            )

            // acquireLatestImage drops older queued frames; images are handed on unclosed, so the
            // listener must close each one, or the reader stalls once five are held.
            mImgReader.setOnImageAvailableListener({ reader: ImageReader? ->
                val image = reader?.acquireLatestImage() ?: return@setOnImageAvailableListener
                iCameraListener.onReciveImage(image, getRotationDegree(), scale)
            }, mBackgroundHandler)

            mIRSurface = mImgReader.surface
            // With both targets on one builder, every repeating request feeds the on-screen
            // preview and the frame listener together.
            mPreviewBuilder!!.addTarget(mIRSurface!!)

            // Both surfaces must be listed here, because a request may only target surfaces that
            // were configured in the session.
            mCameraDevice!!.createCaptureSession(
                listOf(surface, mIRSurface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        mSession = session
                        try {
                            mSession!!.setRepeatingRequest(
                                mPreviewBuilder!!.build(),
                                null,
                                mBackgroundHandler
                            )
                        } catch (e: CameraAccessException) {
                            e.printStackTrace()
                        }
                    }

                    // A failed configuration is ignored, so mSession stays null and no frames
                    // arrive.
                    override fun onConfigureFailed(session: CameraCaptureSession) {}
                },

            mBackgroundHandler
            )

            // Resetting the field first keeps setTorchMode's equality check from skipping, so the
            // configured torch mode is written into the new builder before onConfigured builds
            // from it.
            torchModes = TorchModes.OFF
            setTorchMode(settings.torchMode)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * The manual rotation wins when it is 0 or more; the display rotation is used next, then
     * ROTATION_0.
     */
    open fun getRotationDegree() : Int{
        var result = 0
        val rotation = when{
            manualRotation >= 0 -> manualRotation
            wm != null -> wm!!.defaultDisplay.rotation
            else -> Surface.ROTATION_0
        }
        when (rotation) {
            // ROTATION_0 maps to 90, 180 to 270, 270 to 180 and 90 to 0; for example ROTATION_270
            // with a settings rotation of 270 gives 180 + 270 = 450, wrapped to 90.
            Surface.ROTATION_0 -> result += 90
            Surface.ROTATION_180 -> result += 270
            Surface.ROTATION_270 -> result += 180
            else -> {
            }
        }
        result += settings.rotation
        // Only one 360 is subtracted, so the sum wraps once.
        result = if (result >= 360) result - 360 else result
        return result
    }

    private val mCameraCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            // The close happened while the open was pending, so the camera just delivered is
            // released along with the background thread.
            if (isCameraClosed) {
                camera.close()
                mBackgroundThread?.quitSafely()
                return
            }
            mCameraDevice = camera
            Log.i(TAG, "Open camera  with id:" + mCameraDevice!!.id)
            // Skipped while a close is running, so no session is built on a device that is
            // closing.
            if (!isCameraClosing && !isCameraClosed) {
                startCameraPreviewSession()
            }
        }

        override fun onDisconnected(camera: CameraDevice) {
            mCameraDevice!!.close()
            Log.i(TAG, "disconnect camera  with id:" + mCameraDevice!!.id)
            mCameraDevice = null
        }

        // Only logged; the device reference is kept.
        override fun onError(camera: CameraDevice, error: Int) {
            Log.i(TAG, "error! camera id:" + camera.id + " error:" + error)
        }
    }

    private val mSurfaceTextureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                texture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Opening the device waits for this callback whenever the texture was not yet
                // available at openCamera time.
                cameraInit()
            }

            override fun onSurfaceTextureSizeChanged(
                texture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }

    /**
     * Maps the view rectangle onto a buffer rectangle with width and height swapped, centred on
     * the view, then scales so the buffer covers the view and rotates by the display rotation; the
     * matrix is applied on the UI thread.
     */
    private fun configureTransform(mPreviewSize: Size, viewWidth: Int, viewHeight: Int) {
        if (null == activity) return
        val rotation : Int = activity?.windowManager?.defaultDisplay?.rotation ?: 0
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        val rotationDegree = getRotationDegree()
        val swappedDimensions= (rotationDegree == 90 || rotationDegree == 270)
        val bufferRect = if (swappedDimensions) RectF(
            0f,
            0f,
            mPreviewSize.height.toFloat(),
            mPreviewSize.width.toFloat()
        ) else RectF(0f, 0f, mPreviewSize.height.toFloat(), mPreviewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        Log.d("Camera22", "rotation=$rotation")
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
        // The larger ratio makes the buffer fill the view: a 1080x1920 view with a 1280x720
        // preview gives max(1920/720, 1080/1280), about 2.667.
        val scale = Math.max(
            viewHeight.toFloat() / mPreviewSize.height,
            viewWidth.toFloat() / mPreviewSize.width
        )
        matrix.postScale(scale, scale, centerX, centerY)
        // ROTATION_0 adds nothing, 180 rotates by 180, 270 by 90, and the remaining case, 90, by
        // -90.
        when (rotation) {
            Surface.ROTATION_0 -> {
            }

            Surface.ROTATION_180 -> {
                matrix.postRotate(180f, centerX, centerY)
            }

            Surface.ROTATION_270 -> {
                matrix.postRotate(90f, centerX, centerY)
            }

            else -> {
                matrix.postRotate(-90f, centerX, centerY)
            }
        }
        // Bars are drawn only for the raw texture preview at a rotation degree of 90 or 270, and
        // only when an activity exists to run UI code.
        val launchBlackBar = (activity  != null
                && swappedDimensions
                && !useProcessedPreview)
        if (launchBlackBar) {
            activity?.runOnUiThread {
                // For a 1080x1920 view and 1280x720 preview: 1920 - 1080*720/1280 = 1312.5,
                // truncated to 1312 and halved to 656 per bar.
                val blackHeight =
                    ((1.0 * viewHeight - 1.0 * viewWidth * mPreviewSize.height / mPreviewSize.width).toInt() / 2)
                val topParam = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    blackHeight
                )
                topParam.gravity = Gravity.CENTER_VERTICAL
                // Both bars are centred vertically; the top bar's bottom margin pushes it up and
                // the bottom bar's top margin pushes it down, each by 960 - 328 = 632 in the
                // example above.
                topParam.setMargins(
                    0,
                    0,
                    0,
                    viewHeight / 2 - blackHeight / 2
                )
                topView = View(context)
                bottomView = View(context)
                topView?.setBackgroundColor(Color.BLACK)
                topView?.setLayoutParams(topParam)
                fl.addView(topView)
                val bottomParam = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    blackHeight
                )
                bottomParam.gravity = Gravity.CENTER_VERTICAL
                bottomParam.setMargins(
                    0,
                    viewHeight / 2 - blackHeight / 2,
                    0,
                    0
                )
                bottomView?.setBackgroundColor(Color.BLACK)
                bottomView?.setLayoutParams(bottomParam)
                fl.addView(bottomView)
            }
        }
        activity?.runOnUiThread(Runnable { cameraView.setTransform(matrix) })
    }

    private fun getOrientation(rotation: Int): Int {
        // Combines the display rotation mapping with the sensor orientation.
        return (ORIENTATIONS[rotation] + mSensorOrientation + 270) % 360
    }

    /**
     * Skips results whose AF state and mode both match the stored pair, stores the pair only when
     * the result carries both, and logs them.
     */
    private val mCameraCaptureCallback: CameraCaptureSession.CaptureCallback  =  object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == afState
                && result.get(CaptureResult.CONTROL_AF_MODE) == afMode) {
                return
            } else if (result.get(CaptureResult.CONTROL_AF_STATE) != null
                && result.get(CaptureResult.CONTROL_AF_MODE) != null) {
                afState = result.get(CaptureResult.CONTROL_AF_STATE)!!
                afMode = result.get(CaptureResult.CONTROL_AF_MODE)!!
            }
            Log.i("FOCUS", "CONTROL_AF_MODE=" + result.get(CaptureResult.CONTROL_AF_MODE))
            Log.i("FOCUS", "CONTROL_AF_STATE" + result.get(CaptureResult.CONTROL_AF_STATE))
        }
    }

}
