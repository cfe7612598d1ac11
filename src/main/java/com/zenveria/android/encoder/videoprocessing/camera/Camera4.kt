/*
 * Defines the internal camera that EncoderCameraManager registers under CameraType.Camera4. It
 * passes every constructor argument straight to BaseInternalCamera and only overrides mCameraID.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.widget.FrameLayout
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.encoders264.BaseInternalCamera

public class Camera4 : BaseInternalCamera {

    override var mCameraID: Int = 4

    constructor(iCameraListener: ICameraListener, context: Context, activity: Activity?, settings: Settings,
                fl: FrameLayout, wm: WindowManager?)
            : super(iCameraListener, context, activity, settings, fl, wm) {
    }

}
