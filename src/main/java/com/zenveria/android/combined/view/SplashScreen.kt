/*
 * Shows a splash screen with a mode-specific title, then after a fixed delay opens the main screen
 * for the mode Utils reports and closes itself. onCreate hides the status bar, inflates the
 * layout, picks the title for the combined, encoder or viewer mode, tints it with a saved color
 * and schedules the hand-off on a Handler.
 */
package com.zenveria.android.combined.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.zenveria.android.R
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.ActivitySplashBinding
import com.zenveria.android.encoder.view.MainActivityEncoder
import com.zenveria.android.viewer.view.MainActivityViewer

class SplashScreen : BaseActivity() {
    private var _binding: ActivitySplashBinding? = null
    /**
     * Throws if read before onCreate inflates the layout, so every view access has to come after
     * _binding is set.
     */
    private val binding get() = _binding!!

    // This is the loading time of the splash screen
    private val SPLASH_DISPLAY_LENGTH: Int = 3000

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        val preferencesHelper = PreferencesHelper(this)
        hideStatusBar()
        _binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A saved color of 0 means none is set and the layout's own text color stays; the encoder
        // color wins over the viewer color, so with encoder 0 and viewer set, the viewer color is
        // used.
        var color: Int = 0
        if (preferencesHelper.encoderColor != 0) {
            color = preferencesHelper.encoderColor
        } else if (preferencesHelper.viewerColor != 0) {
            color = preferencesHelper.viewerColor
        }
        if (Utils.isCombined()) {
            binding.mainText.text = getString(R.string.combine_title)
            if (color != 0) {
                binding.mainText.setTextColor(color)
            }
        } else if (Utils.isEncoder()) {
            binding.mainText.text = getString(R.string.encoder_title)
            if (color != 0) {
                binding.mainText.setTextColor(color)
            }
        } else if (Utils.isViewer()) {
            binding.mainText.text = getString(R.string.viewer_title)
            if (color != 0) {
                binding.mainText.setTextColor(color)
            }
        }
        // After 3000 ms the matching main activity starts. Viewer is checked before encoder here,
        // while the title block checks encoder first. If no mode matches, only finish runs.
        Handler().postDelayed({
            if (Utils.isCombined()) {
                startActivity(Intent(this, MainActivity::class.java))
            } else if (Utils.isViewer()) {
                startActivity(Intent(this, MainActivityViewer::class.java))
            } else if (Utils.isEncoder()) {
                startActivity(Intent(this, MainActivityEncoder::class.java))
            }
            // Finishing removes the splash from the back stack, so pressing back in the main
            // screen does not return here.
            finish()
        }, SPLASH_DISPLAY_LENGTH.toLong())
    }

}
