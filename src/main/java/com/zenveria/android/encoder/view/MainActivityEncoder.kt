/*
 * Runs the encoder screen. On creation it gets the EncoderViewModel, gives it a PreferencesHelper,
 * initializes it only on a fresh start, picks a color theme and records the device's
 * manufacturer_model string. Hardware keys reach the view model only when that string equals
 * BEZO_BODYCAM: the PTT key sets a push-to-talk flag on press and clears it on release, and the
 * alert key sends a triggered event on release. Back presses go to the registered IFrag, and
 * teardown happens only when the activity is finishing.
 */
package com.zenveria.android.encoder.view

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProviders
import com.zenveria.android.R
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.view.BaseActivity

class MainActivityEncoder : BaseActivity() {
    lateinit var viewModel: EncoderViewModel
    private lateinit var preferenceHelper: PreferencesHelper
    var colorTheme = 0

    var _manufModel = ""
    val BEZO_BODYCAM ="Unistrong_DSJ-UNIR5A1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()
        setContentView(R.layout.activity_main_encoder)

        viewModel = ViewModelProviders.of(this).get(EncoderViewModel::class.java)
        preferenceHelper = PreferencesHelper(this)
        viewModel.ph = preferenceHelper
        // Skipping init after a configuration change lets the surviving view model keep its state.
        if (savedInstanceState == null) viewModel.init(applicationContext)
        // Zero means unset, so the encoder color wins over the viewer color; for example
        // encoderColor 0 and viewerColor 5 gives 5.
        colorTheme =
            if (preferenceHelper.encoderColor != 0
            ) preferenceHelper.encoderColor
            else if (preferenceHelper.viewerColor != 0
            ) preferenceHelper.viewerColor
            else 0

        _manufModel = Build.MANUFACTURER + "_" + Build.MODEL
    }

    fun isPTTAudioAvailable(): Boolean {
        return _manufModel == BEZO_BODYCAM
    }
    interface IFrag {
        fun onFragBack()
    }

    var ifrag: IFrag? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("ZENVERIA", String.format("KEY_PRESS down:%d",keyCode))
        // PTT button
        if (isPTTAudioAvailable()  && keyCode == 286) {
            viewModel.encoderManager.recordAudio?._pttButtonDepressed = true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("ZENVERIA", String.format("KEY_PRESS up:%d",keyCode))

        // alert button
        if (isPTTAudioAvailable()  && keyCode == 284) {
            val ss = getString(R.string.sos_button)
            viewModel.SendTriggeredEvent(0x12.toByte(),ss,"", viewModel._last_gpsString)
        }

        // PTT button
        if (isPTTAudioAvailable() && keyCode == 286) {
            viewModel.encoderManager.recordAudio?._pttButtonDepressed = false
        }
        return super.onKeyUp(keyCode, event)
    }

    fun resetVM() {
        // Clearing the store drops the old view model, so the next get builds a new instance,
        // which needs ph and init again.
        viewModelStore.clear()

        viewModel = ViewModelProviders.of(this).get(EncoderViewModel::class.java)
        viewModel.ph = preferenceHelper
        colorTheme = 0
        viewModel.init(applicationContext)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ifrag?.onFragBack()
    }

    override fun onDestroy() {
        // On rotation isFinishing is false, so the view model's connection and encoder keep
        // running.
        if (isFinishing) {
            viewModel.disconnect()
            viewModel.encoderManager.closeArchiver()
            viewModel.encoderVideoDataProcessor?.hw_encoder?.InitiateStop()
        }
        super.onDestroy()
    }
}
