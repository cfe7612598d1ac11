/*
 * Ties BaseInternalCamera to camera index 0 and passes every constructor argument through to it
 * unchanged.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.widget.FrameLayout

import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.encoders264.BaseInternalCamera

class BackCamera(
    iCameraListener: ICameraListener,
    context: Context,
    activity: Activity?,
    settings: Settings,
    fl: FrameLayout,
    wm: WindowManager?
) : BaseInternalCamera(iCameraListener, context, activity, settings, fl, wm) {

    /**
     * Index 0. Camera2 and Camera3 differ from this class only in this value.
     */
    override var mCameraID: Int=0


}
