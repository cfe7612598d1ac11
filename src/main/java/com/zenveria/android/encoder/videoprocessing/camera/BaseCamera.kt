/*
 * Shared base for camera sources. openCamera puts the subclass's camera view and an AutoImageView
 * overlay into the FrameLayout fl, and closeCamera takes both out again, with isAdded and isOpened
 * tracking that state. The torch, focus and scale setters only store their values here, so
 * subclasses that need them to act must override the setters. Subclasses supply the view, its
 * Surface and isEnabled, and drawBitmap shows processed frames in the overlay.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.zenveria.android.combined.model.Settings

abstract class BaseCamera(
    var iCameraListener: ICameraListener,
    var context: Context,
    var activity: Activity?,
    var settings: Settings,
    var fl: FrameLayout,
    var wm: WindowManager?
    ) {

    /**
     * Lets openCamera detach both views before adding them again, since adding a child that
     * already has a parent throws IllegalStateException.
     */
    var isAdded: Boolean = false
    var isOpened: Boolean = false


    var manualRotation = -1
    var scale = ScaleMode()

    open val useProcessedPreview: Boolean = true
    val imageView: AutoImageView = AutoImageView(context)

    var torchModes = TorchModes.OFF
    var focusModes = FocusModes.ModeAutoFocus

    abstract fun getCameraView(): View

    abstract val isEnabled: Boolean

    open fun openCamera() {
        // Both views fill fl and are centred. The overlay's own onMeasure then shrinks it to its
        // aspect ratio.
        val imageLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageLayoutParams.gravity = Gravity.CENTER
        if (isAdded) {
            fl.removeView(imageView)
            fl.removeView(getCameraView())
        }
        getCameraView().layoutParams = imageLayoutParams
        // The camera view is added first so that the image view, added after it, is drawn on top
        // in the FrameLayout.
        fl.addView(getCameraView())

        imageView.layoutParams = imageLayoutParams
        fl.addView(imageView)
        // Without processed preview the overlay stays in the layout but hidden, so the camera view
        // underneath is what shows.
        if (!useProcessedPreview) {
            imageView.visibility = View.INVISIBLE
        }
        isAdded = true
        isOpened = true
    }

    abstract fun getCameraSurface(): Surface?

    open fun closeCamera(){
        fl.removeView(imageView)
        fl.removeView(getCameraView())
        isAdded = false
        isOpened = false
    }

    open val isOpen: Boolean
        get() = isOpened

    open fun setTorchMode(torchModes: TorchModes) {
        this.torchModes = torchModes
    }

    open fun setFocusMode(focusModes: FocusModes) {
        this.focusModes = focusModes
    }

    open fun setScaleMode(scaleMode: ScaleMode) {
        scale = scaleMode
    }

    fun drawBitmap(bitmap: Bitmap) {
        if (useProcessedPreview) {
            // FIT_XY stretches the bitmap to fill the overlay, whose measured size already follows
            // the aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * No Activity means no window to show in, so the camera runs in background mode.
     */
    val isBackgroundMode: Boolean
        get() = activity == null
}
