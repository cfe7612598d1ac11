/*
 * Builds and shows two full-width dialogs anchored to the bottom of the encoder screen: one
 * chooses the active camera source and the other chooses the focus mode. Each method inflates a
 * layout and reads state from the activity's view model, and the camera dialog also reads from the
 * camera manager, to decide which rows to hide and which row to highlight. Every option button
 * passes its choice to the view model and then dismisses the dialog. The window is styled and the
 * dialog shown last. No dialog reference is kept, so each call creates a new dialog, and the view
 * model is the only place a selection ends up.
 */
package com.zenveria.android.encoder.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zenveria.android.R
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.encoder.videoprocessing.camera.EncoderCameraManager
import com.zenveria.android.encoder.videoprocessing.camera.FocusModes

/**
 * The activity serves three purposes here: it is the Context for each dialog, it supplies the
 * colour lookups, and it holds the viewModel that receives every choice.
 */
class EncoderDialogHelper(private val encoderActivity: MainActivityEncoder) {
    /**
     * The settings argument is used only for the external-camera gate. The current camera is read
     * from encoderActivity.viewModel.settings, and the USB product name comes from
     * cameraManager.settings.
     */
    fun cameraSelectDlg(cameraManager: EncoderCameraManager, settings: Settings) {
        val dialog = Dialog(encoderActivity, R.style.AppTheme)
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select_camera)
        dialog.setCanceledOnTouchOutside(true)


        val btnFront = dialog.findViewById<View>(R.id.btn_front)
        val btnBack = dialog.findViewById<View>(R.id.btn_back)
        val btnRtsp1 = dialog.findViewById<View>(R.id.btn_rtsp1)
        val btnRtsp2 = dialog.findViewById<View>(R.id.btn_rtsp2)
        val btnRtsp3 = dialog.findViewById<View>(R.id.btn_rtsp3)
        val btnUsb = dialog.findViewById<View>(R.id.btn_usb)
        val ivClose = dialog.findViewById<View>(R.id.iv_close)

        val btnCamera2= dialog.findViewById<View>(R.id.btn_camera2)
        val btnCamera3= dialog.findViewById<View>(R.id.btn_camera3)
        val btnCamera4= dialog.findViewById<View>(R.id.btn_camera4)
        // Each lookup uses !!, so mCameras must hold an entry for every CameraType checked here. A
        // missing key throws NullPointerException before the dialog appears. GONE rows also give
        // up their space, so the remaining buttons close up.
        if (!cameraManager.mCameras[CameraType.BackCamera]!!.isEnabled) {
            btnBack.visibility = View.GONE
        }
        if (!cameraManager.mCameras[CameraType.FrontCamera]!!.isEnabled) {
            btnFront.visibility = View.GONE
        }
        if (!cameraManager.mCameras[CameraType.RTSPCamera1]!!.isEnabled) {
            btnRtsp1.visibility = View.GONE
        }
        if (!cameraManager.mCameras[CameraType.RTSPCamera2]!!.isEnabled) {
            btnRtsp2.visibility = View.GONE
        }
        if (!cameraManager.mCameras[CameraType.RTSPCamera3]!!.isEnabled) {
            btnRtsp3.visibility = View.GONE
        }


        if (!cameraManager.mCameras[CameraType.USBCamera]!!.isEnabled) {
            btnUsb.visibility = View.GONE
        } else {
            // Show the attached USB device's product name on the USB button
            if (cameraManager.settings.usbdevice?.productName != null) {
                // The null check above cannot be smart-cast through this chain of property reads,
                // so the !! operators repeat it. A blank product name is still written, because
                // only null is filtered out.
                dialog.findViewById<TextView>(R.id.tv_usb).text =  cameraManager.settings.usbdevice!!.productName!!
            }
        }
        // External camera rows need two things: the camera entry must be enabled and
        // settings.enableExternalCameras must be true. For example, Camera3 enabled with the flag
        // false stays hidden.
        if (!cameraManager.mCameras[CameraType.Camera2]!!.isEnabled || !settings.enableExternalCameras) {
            btnCamera2.visibility = View.GONE
        }
        if (!cameraManager.mCameras[CameraType.Camera3]!!.isEnabled || !settings.enableExternalCameras) {
            btnCamera3.visibility = View.GONE
        }
        if (!cameraManager.mCameras[CameraType.Camera4]!!.isEnabled || !settings.enableExternalCameras) {
            btnCamera4.visibility = View.GONE
        }
        // At most one row gets the active icon and colour. CameraType values without a branch fall
        // to the empty else, leaving every row in its default style. Highlighting does not check
        // visibility, so a current camera hidden above is highlighted on a row that is not shown.
        when (encoderActivity.viewModel.settings.currentCamera) {
            CameraType.BackCamera -> {
                dialog.findViewById<ImageView>(R.id.iv_back)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_back)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.FrontCamera -> {
                dialog.findViewById<ImageView>(R.id.iv_front)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_front)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.RTSPCamera1 -> {
                dialog.findViewById<ImageView>(R.id.iv_rtsp1)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_rtsp1)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.RTSPCamera2 -> {
                dialog.findViewById<ImageView>(R.id.iv_rtsp2)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_rtsp2)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.RTSPCamera3 -> {
                dialog.findViewById<ImageView>(R.id.iv_rtsp3)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_rtsp3)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.USBCamera -> {
                dialog.findViewById<ImageView>(R.id.iv_usb)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_usb)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.Camera2 ->{
                dialog.findViewById<ImageView>(R.id.iv_camera2)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_camera2)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.Camera3 ->{
                dialog.findViewById<ImageView>(R.id.iv_camera3)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_camera3)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            CameraType.Camera4 ->{
                dialog.findViewById<ImageView>(R.id.iv_camera4)
                    .setImageResource(R.drawable.ic_camera_active)
                dialog.findViewById<TextView>(R.id.tv_camera4)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            else -> {
            }
        }
        // Closing only dismisses; the current camera is left unchanged.
        ivClose.setOnClickListener { v: View? ->
            dialog.dismiss()

        }


        // Each selection button follows the same pattern: it hands its CameraType to
        // setCurrentCameraId and dismisses. The dialog never switches the camera itself, so what
        // happens next depends entirely on the view model. The v parameter is unused in all the
        // listeners.
        btnBack.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.BackCamera
            )
            dialog.dismiss()
        }
        btnFront.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.FrontCamera
            )
            dialog.dismiss()
        }
        btnRtsp1.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.RTSPCamera1
            )
            dialog.dismiss()
        }
        btnRtsp2.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.RTSPCamera2
            )
            dialog.dismiss()
        }
        btnRtsp3.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.RTSPCamera3
            )
            dialog.dismiss()
        }
        btnUsb.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.USBCamera
            )
            dialog.dismiss()
        }
        btnCamera2.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.Camera2
            )
            dialog.dismiss()
        }
        btnCamera3.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.Camera3
            )
            dialog.dismiss()
        }
        btnCamera4.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setCurrentCameraId(
                CameraType.Camera4
            )
            dialog.dismiss()
        }
        // This repeats the call made right after setContentView, so it does not change the
        // behaviour.
        dialog.setCanceledOnTouchOutside(true)
        // Keeps the soft keyboard hidden while the dialog has focus.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Set after setContentView so the layout fills the screen width and is only as tall as its
        // content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A transparent window background removes the theme's own window background, leaving only
        // what the layout draws itself.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The gravity change takes effect only once the modified attributes are assigned back to
        // the window. If the window is null, the whole chain is skipped.
        var wmlp = dialog.window?.attributes
        wmlp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = wmlp

        // Showing comes last, so the sizing and gravity are already set when the window first
        // appears.
        dialog.show()
    }

    /**
     * Shows the focus-mode dialog. It highlights the mode currently held in the view model and
     * writes a new mode back when the user taps an option.
     */
    fun cameraSettingsDlg(){
        val dialog = Dialog(encoderActivity, R.style.AppTheme)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_camera_settings)
        dialog.setCanceledOnTouchOutside(true)


        val btnMacro = dialog.findViewById<View>(R.id.btn_macro)
        val btnFocus = dialog.findViewById<View>(R.id.btn_focus)
        val btnAuto = dialog.findViewById<View>(R.id.btn_auto)

        val ivClose = dialog.findViewById<View>(R.id.iv_close)


        // Only continuous and macro focus have their own branches. ModeAutoFocus, a null value or
        // any other mode falls to else, so the Auto row is highlighted; for example, a value of
        // ModeAutoFocus highlights iv_auto and tv_auto. Each branch also sets its own icon
        // resource, not a shared active icon.
        when (encoderActivity.viewModel.focusMode.value) {
            FocusModes.ModeContinuousAutoFocus -> {
                dialog.findViewById<ImageView>(R.id.iv_focus)
                    .setImageResource(R.drawable.ic_focus)
                dialog.findViewById<TextView>(R.id.tv_focus)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            FocusModes.ModeMacroFocus -> {
                dialog.findViewById<ImageView>(R.id.iv_macro)
                    .setImageResource(R.drawable.ic_macro)
                dialog.findViewById<TextView>(R.id.tv_macro)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
            else -> {
                dialog.findViewById<ImageView>(R.id.iv_auto)
                    .setImageResource(R.drawable.ic_autofocus)
                dialog.findViewById<TextView>(R.id.tv_auto)
                    .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
            }
        }

        // Closing leaves the focus mode unchanged.
        ivClose.setOnClickListener { v: View? ->
            dialog.dismiss()
        }

        // The buttons map one-to-one to modes: btn_focus sets continuous autofocus, btn_macro sets
        // macro and btn_auto sets ModeAutoFocus. Each then dismisses, leaving it to the view model
        // to apply the mode.
        btnFocus.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setFocusMode(FocusModes.ModeContinuousAutoFocus)
            dialog.dismiss()
        }
        btnMacro.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setFocusMode(FocusModes.ModeMacroFocus)
            dialog.dismiss()
        }
        btnAuto.setOnClickListener { v: View? ->
            encoderActivity.viewModel.setFocusMode(FocusModes.ModeAutoFocus)
            dialog.dismiss()
        }
        // The window setup repeats the camera dialog's: no keyboard, full width, wrap-content
        // height, a transparent background and bottom gravity.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var wmlp = dialog.window?.attributes
        wmlp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = wmlp

        // Shown last, after the listeners and window attributes are in place.
        dialog.show()
    }
}
