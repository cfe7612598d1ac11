/*
 * Sets up the front internal camera with id 1 and maps the display rotation to the degrees its
 * frames are turned.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.view.Surface
import android.view.WindowManager
import android.widget.FrameLayout
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.encoders264.BaseInternalCamera

public class FrontCamera : BaseInternalCamera {

    override var mCameraID: Int = 1

    constructor(iCameraListener: ICameraListener, context: Context, activity: Activity?, settings: Settings,
                fl: FrameLayout, wm: WindowManager?) : super(
        iCameraListener,
        context,
        activity,
        settings,
        fl,
        wm
    )

    /**
     * Uses manualRotation when it is 0 or more, otherwise the activity's display rotation,
     * otherwise ROTATION_0. The mapping is 0→270, 90→0, 180→90 and 270→180, so a device at
     * ROTATION_90 gets 0; any other value also gives 0.
     */
    override fun getRotationDegree(): Int {
        var rotate: Int = 0;
        var currentRotation: Int =
            if (this.manualRotation >= 0) this.manualRotation else this.activity?.let { it.windowManager.defaultDisplay.rotation }
                ?: 0;
        if (currentRotation == Surface.ROTATION_0) {
            rotate = 270
        } else if (currentRotation == Surface.ROTATION_90) {
            rotate = 0
        } else if (currentRotation == Surface.ROTATION_180) {
            rotate = 90
        } else if (currentRotation == Surface.ROTATION_270) {
            rotate = 180
        }
        return rotate
    }
}
