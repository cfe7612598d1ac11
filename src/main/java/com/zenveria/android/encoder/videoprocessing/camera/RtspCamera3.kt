/*
 * Binds BaseRtspCamera to the fixed index 2 and passes every other constructor argument through
 * unchanged; it adds no members of its own.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.widget.FrameLayout
import com.zenveria.android.combined.model.Settings

class RtspCamera3(
    iCameraListener: ICameraListener, context: Context, activity: Activity?,
    settings: Settings, fl: FrameLayout, wm: WindowManager?
) : BaseRtspCamera(iCameraListener, context, activity, settings, fl, wm, 2)
