package com.zenveria.android.combined.view

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities.
 */
open class BaseActivity : AppCompatActivity() {

    // Called before setContentView: the content takes the whole screen.
    fun hideStatusBar() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
