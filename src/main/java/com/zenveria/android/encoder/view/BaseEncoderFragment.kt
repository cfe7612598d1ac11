/*
 * Defines preference key names, choice lists and a base fragment for encoder screens. Once its
 * view exists, the fragment takes the host MainActivityEncoder's view model and clears its ifrag;
 * the host must be that activity or the cast throws. A forced stop starts BackgroundService, binds
 * to it, and on connection stops streaming, unbinds and stops the service.
 */
package com.zenveria.android.encoder.view

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View

import com.zenveria.android.combined.view.BaseFragment
import com.zenveria.android.encoder.service.BackgroundService

const val ENCODER_TARGET_PROFILE = "encoder_target_profile"
const val ENCODER_COLOR_THEME = "encoder_color_theme"
const val ENCODER_LAST_SERVER = "encoder_last_server"
const val ENCODER_DEFAULT_SERVER = "encoder_default_server"
const val ENCODER_SERVER = "encoder_server"
const val ENCODER_FIRST_LOGIN = "encoder_first_login"

val transportList = arrayListOf("UDP", "TCP", "Multicast")
val orientationList = arrayListOf("Landscape", "Landscape (Left-Handed)", "Portrait")

open class BaseEncoderFragment: BaseFragment() {

    lateinit var encoderActivity: MainActivityEncoder
    lateinit var viewModel: EncoderViewModel
    // Set true only in onViewCreated; the lateinit fields throw if they are read before then.
    var viewModelConnected = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        encoderActivity = (activity as MainActivityEncoder)
        encoderActivity.ifrag = null
        viewModel = encoderActivity.viewModel
        viewModelConnected = true
    }

    fun forcedStopBackgroundService() {
        val svc = Intent(activity, BackgroundService::class.java)
        // From API 26 on, starting a service while the app may be in the background requires
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity?.startForegroundService(svc)
        } else {
            activity?.startService(svc)
        }
        // Binding delivers the service's binder so streaming can be stopped before the service is stopped
        activity?.bindService(Intent(activity, BackgroundService::class.java), serviceConnection, 0)

    }

    // Because the bind above passes flags 0 (no auto-create), this connection relies on the
    // service having just been started.
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, f_service: IBinder) {
            val service = f_service as BackgroundService.EmbeddedBinderClass
            Log.v(BackgroundService.TAG, "FGROUND Service now Connected")
            service.serviceStopStreaming()
            // Unbinds before stopService, so this fragment holds no binding when the stop is
            // requested.
            activity?.unbindService(this)
            activity?.stopService(Intent(activity, BackgroundService::class.java))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Called when the connection with the service disconnects unexpectedly
        }
    }
}
