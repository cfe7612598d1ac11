/*
 * A BaseCamera variant that shows a plain TextureView created at construction, reports no camera
 * surface and counts as enabled whatever the settings hold.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.app.Activity
import android.content.Context
import android.view.Surface
import android.view.TextureView
import android.view.WindowManager
import android.widget.FrameLayout
import com.zenveria.android.combined.model.Settings

class ScreenShareCamera(
    iCameraListener: ICameraListener, context: Context, activity: Activity?,
    settings: Settings, fl: FrameLayout, wm: WindowManager?
) : BaseCamera(iCameraListener, context, activity, settings, fl, wm) {
    private val cameraView: TextureView
    override fun getCameraView(): TextureView {
        return cameraView
    }

    /**
     * Always null, so callers must cope with there being no camera surface.
     */
    override fun getCameraSurface(): Surface? {
        return null
    }

    /**
     * Always true, unlike USB capture, which depends on a configured device.
     */
    override val isEnabled: Boolean
        get() {
            return true
        }

    init {
        cameraView = TextureView(context)
    }
}
