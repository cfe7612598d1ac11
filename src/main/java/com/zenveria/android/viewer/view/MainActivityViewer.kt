/*
 * Hosts the viewer screens. On creation it gets the ViewerViewModel, gives it a PreferencesHelper,
 * starts Joda time support and picks a theme color from the saved preferences. The pause, resume
 * and destroy callbacks control the view model's video connection. The pause and resume steps run
 * only while a video client exists. The top-level string constants and PTZ_LOCK_LIST are declared
 * next to the activity and are not read in this class.
 */
package com.zenveria.android.viewer.view

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.zenveria.android.R
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.view.BaseActivity

import net.danlew.android.joda.JodaTimeAndroid

const val VIEWER_DEFAULT_SERVER = "viewer_default_server"
const val VIEWER_SERVER = "viewer_server"
const val VIEWER_LAST_SERVER = "viewer_last_server"
const val VIEWER_FAVOURITE_STREAMS = "viewer_favourite_streams"
const val VIEWER_FIRST_LOGIN = "viewer_first_login"
const val VIEWER_THEME_COLOR = "viewer_theme_color"

val PTZ_LOCK_LIST = listOf("10 seconds", "30 seconds", "1 minute", "3 minutes", "Never")

class MainActivityViewer : BaseActivity() {
    lateinit var viewModel: ViewerViewModel

    private lateinit var preferenceHelper : PreferencesHelper
    // Zero means neither preference held a color.
    var themeColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()
        setContentView(R.layout.activity_main_viewer)

        viewModel = ViewModelProviders.of(this).get(ViewerViewModel::class.java)
        preferenceHelper = PreferencesHelper(this@MainActivityViewer)
        viewModel.helper = preferenceHelper

        JodaTimeAndroid.init(this)

        // The encoder color takes priority over the viewer color. For example, encoderColor 0 and
        // viewerColor 5 gives 5, and both at 0 leaves 0.
        themeColor = if (preferenceHelper.encoderColor != 0) {
            preferenceHelper.encoderColor
        }   else if (preferenceHelper.viewerColor != 0) {
            preferenceHelper.viewerColor
        }   else {
            0
        }
    }

    // region Lifecycle Management
    override fun onPause() {
        super.onPause()

        // When no video client has been created yet, pausing leaves the view model untouched.
        viewModel.videoClient?.let {
            viewModel.stopStream()
            viewModel.videoClient?.disconnect()
        }
    }

    override fun onResume() {
        super.onResume()

        if (viewModel.videoClient != null) {
            viewModel.connectVideo()
            Thread.sleep(200)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.checkDisconnect()
    }

    fun resetVM() {
        // Clearing the store drops the current view model, so the next get builds a new one. That
        // new instance must be given the helper again.
        viewModelStore.clear()
        viewModel = ViewModelProviders.of(this).get(ViewerViewModel::class.java)
        viewModel.helper = preferenceHelper
    }
}
