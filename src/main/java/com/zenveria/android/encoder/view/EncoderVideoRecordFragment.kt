/*
 * Drives the live encoder screen. It wires the on-screen controls to the shared view model, and it
 * shows connection, recording, torch and PTT state through LiveData observers. It hands the
 * preview layout to an EncoderCameraManager. The call order is fixed: onViewCreated builds the
 * camera manager, onResume attaches the observers and starts either a reconnect or plain
 * streaming, and onPause removes the same observers and stops streaming. Screen sharing goes
 * through a capture-permission activity result, a bound ScreenShareService and a "ScreenData"
 * broadcast. Background mode hands streaming to a bound BackgroundService and sets a flag that the
 * next onResume reads.
 */
package com.zenveria.android.encoder.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.zenveria.android.R
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentEncoderVideoRecordBinding
import com.zenveria.android.encoder.model.BodyCamStatus.Companion.Statuses
import com.zenveria.android.encoder.model.ConnectionStatus
import com.zenveria.android.encoder.model.EnumConnectionStatus
import com.zenveria.android.encoder.model.GPSHelper
import com.zenveria.android.encoder.service.BackgroundService
import com.zenveria.android.encoder.service.ScreenShareService
import com.zenveria.android.encoder.videoprocessing.audio.PTT_states
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.encoder.videoprocessing.camera.EncoderCameraManager
import com.zenveria.android.encoder.videoprocessing.camera.TorchModes
import com.zenveria.android.encoder.videoprocessing.usbcamera.USBCameraManager
import java.util.Date

class EncoderVideoRecordFragment : BaseEncoderFragment(), MainActivityEncoder.IFrag {
    private var _binding: FragmentEncoderVideoRecordBinding? = null
    /**
     * Valid only after onCreateView has set _binding; while _binding is null the !! throws.
     */
    private val binding get() = _binding!!
    private lateinit var mediaProjectionManager: MediaProjectionManager
    /**
     * Set when ScreenShareService connects. The profile menu uses it while sharing, and
     * stopScreenShare and onDestroy use it to stop or unbind the service.
     */
    private var ssBinder: ScreenShareService.ScreenBinder? = null
    var backgroundServiceBinder: IBinder? = null //used to bind to back ground service

    /**
     * Set once dataReceiver is registered in onStart, so onDestroy unregisters it only in that
     * case.
     */
    private var registered = false
    private lateinit var encoderCameraManager: EncoderCameraManager
    private lateinit var encoderDialogHelper: EncoderDialogHelper
    /**
     * Set when navigating to settings so the next onResume does not force a reconnect. onResume
     * clears it at its end.
     */
    private var returnedFromSettings = false
    /**
     * True from onViewCreated until the end of the first onResume, so that first resume starts
     * streaming instead of restarting the connection.
     */
    private var firstFragStart = true
    /**
     * True from a granted capture permission in onActivityResult until stopScreenShare. While
     * true, the connection label and profile changes are driven by the screen share service.
     */
    private var isSharing = false
    private lateinit var gpsHelper: GPSHelper
    // Last screen share data state reported by the screen share service
    private var screenShareConnected = false

    /**
     * On connect, casts the binder to ScreenBinder and starts capture. On disconnect, asks the
     * same binder to destroy the service.
     */
    private val screenServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            if (binder != null) {
                ssBinder = binder as ScreenShareService.ScreenBinder
            }
            if (ssBinder != null) ssBinder!!.startService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            if (ssBinder != null) ssBinder!!.destroyService()
        }
    }
    /**
     * Request code for the screen capture intent; onActivityResult ignores every other code.
     */
    private val permissionCode = 1234

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentEncoderVideoRecordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Built here because the isConnected observer and onPause both use it, so it must exist
        // before the first onResume.
        gpsHelper = GPSHelper(viewModel)
        firstFragStart=true
        // A restored instance goes through forcedStopBackgroundService. A fresh one only refreshes
        // the connect button icon.
        if(savedInstanceState != null) {
            forcedStopBackgroundService()
        } else {
            showConnectionButtonIcon()
        }
        encoderDialogHelper = EncoderDialogHelper(encoderActivity)

        binding.ivSettings.setOnClickListener {
            findNavController().navigate(R.id.recording_to_settings)
            // Set after navigating so the following onResume keeps the current connection instead
            // of restarting it.
            returnedFromSettings = true
        }

        binding.ivClose.setOnClickListener {
            // Closing saves settings with false, drops the connection and leaves the screen.
            viewModel.saveSettings(false)
            viewModel.disconnect()
            findNavController().popBackStack()
        }
        binding.icDisconnect.setOnClickListener {
            // Toggles manual disconnect. The flag is changed before showConnectionButtonIcon so
            // the icon shows the new state.
            if (!viewModel.manualDisconnected) {
                viewModel.manualDisconnected = true
                showConnectionButtonIcon()
                viewModel.disconnect()

            } else {
                viewModel.manualDisconnected = false
                showConnectionButtonIcon()
                viewModel.connect()
            }
        }
        // In momentary mode, DOWN requests 1 and UP requests 0. In press-and-hold mode, DOWN
        // requests 1 when the state is FREE and 0 otherwise, and UP is ignored. For example, in
        // hold mode the first press sends 1 and a later press while TX sends 0.
        binding.ivPtt.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(viewModel.settings.ptt_press_and_hold && viewModel.pttState.value!=PTT_states.FREE){
                        //ptt press and hold and  we can press to release
                        viewModel.sendPttRequest(0)
                    } else {
                        viewModel.sendPttRequest(1)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (!viewModel.settings.ptt_press_and_hold) {
                        //we assume that only when release and not press and hold
                        //then, release button is pressed
                        viewModel.sendPttRequest(0)
                    }
                }
            }

            // Consuming the event is what makes the view keep delivering the matching ACTION_UP.
            return@setOnTouchListener true
        }


        binding.ivHide.setOnClickListener {
            // Going to background resets the profile to the default (0 when unset), stops the
            // camera and shuts the encoder down. Then the service is started, and its connection
            // callback sends the task to the back.
            viewModel.settings.curProfile=viewModel.defaultProfile.value?:0
            encoderCameraManager.stopVideoStreaming()
            viewModel.encoderManager.commonShutdown(true)
            Toast.makeText(requireContext(),"Moving to background mode", Toast.LENGTH_LONG).show()
            startBackgroundService()
        }
        binding.ivCam.setOnClickListener {
            // Plays the flash animation and raises the snapshot flag. A failed save comes back
            // through the screenShootNotSaved observer attached in onResume.
            animateScreenShoot(binding.pnlFlash) {}


            Toast.makeText(context, getString(R.string.screenshot_done), Toast.LENGTH_SHORT).show()
            viewModel.encoderManager.g_want_save_snapshot = true
        }
        binding.ivRec.setOnClickListener {
            // Toggles recording only when recordingSelection is 1. With 0 the button is also
            // hidden in onResume and showRecordButton.
            if (viewModel.encoderSettings.recordingSelection == 1) viewModel.setRecordingState(!viewModel.ph.isRec)
        }
        binding.ivFlash.setOnClickListener {
            // Any mode other than ON switches the torch on; ON switches it off.
            if (viewModel.settings.torchMode == TorchModes.ON) viewModel.setTorchMode(TorchModes.OFF)
            else viewModel.setTorchMode(TorchModes.ON)
        }
        binding.icScreenShare.setOnClickListener {
            // Starting a share remembers the current camera for later restore and switches to
            // ScreenShare with manual disconnect set. isSharing becomes true only after the
            // screenShare observer launches the capture intent and onActivityResult grants it.
            if (!isSharing) {
                (it as ImageView).setImageResource(R.drawable.ic_screen_active)
                lastCamera = viewModel.settings.currentCamera
                viewModel.settings.currentCamera=CameraType.ScreenShare
                viewModel.settings.curProfile=encoderActivity.viewModel.defaultProfile.value?:0
                viewModel.startScreenShare()
                encoderActivity.viewModel.manualDisconnected = true
            } else {
                (it as ImageView).setImageResource(R.drawable.ic_screen_share)
                // Stopping restores the camera that was active before sharing.
                stopScreenShare()
                viewModel.setCurrentCameraId(lastCamera)
            }
        }

        binding.ivSelectCamera.setOnClickListener {
            // The selection dialog opens first. Any running share is then ended and the pre-share
            // camera restored.
            encoderDialogHelper.cameraSelectDlg(
                cameraManager = encoderCameraManager,
                settings = viewModel.settings
            )
            if(isSharing){
                stopScreenShare()
                binding.icScreenShare.setImageResource(R.drawable.ic_screen_share)
                viewModel.setCurrentCameraId(lastCamera)

            }
        }
        binding.ivCameraSettings.setOnClickListener {
            encoderDialogHelper.cameraSettingsDlg()
        }

        binding.ivProfile.setOnClickListener {
            // Each menu item id is the profile index, and the current target profile is drawn red.
            // With three profiles and targetProfile 1, the second item is red and choosing it
            // passes id 1 on.
            val popupMenu: PopupMenu = PopupMenu(requireContext(), it)
            for (i in 0 until viewModel.settings.profiles.size) {
                val profile = viewModel.settings.profiles[i]
                val item =
                    SpannableString("${profile.resolution} ${profile.frames} fps ${profile.bitrate} kbps")
                if(i==viewModel.ph.targetProfile){
                    item.setSpan(ForegroundColorSpan(Color.RED),0,item.length,0)
                }
                popupMenu.menu.add(0, i, 0, item)
            }
            popupMenu.setOnMenuItemClickListener {
                // While sharing, the new profile goes to the screen share binder. Otherwise the
                // encoder connection is restarted with it.
                if (isSharing) {
                    encoderActivity.viewModel.ph.saveTargetProfile(it.itemId)
                    ssBinder!!.changeProfile(it.itemId)
                } else {
                    encoderActivity.viewModel.ph.saveTargetProfile(it.itemId)
                    encoderActivity.viewModel.restartConnection(it.itemId)
                }
                true
            }
            popupMenu.show()
        }
        // Registers this fragment with the activity so the activity can call onFragBack.
        encoderActivity.ifrag = this
        // Runs last because it needs the inflated previewLayout.
        initCameraManager()

    }

    /**
     * Requires viewModel.usbCameraManager to be non-null, or the !! throws. It uses the settings
     * singleton rather than a copy.
     */
    private fun initCameraManager() {
        encoderCameraManager = EncoderCameraManager(
            settings = Settings.getSingletonObject(),
            fl = binding.previewLayout,
            context = encoderActivity,
            icam = viewModel,
            activty = encoderActivity,
            wm = encoderActivity.windowManager,
            usbCM = viewModel.usbCameraManager!!
        )
    }

    /**
     * Camera in use before screen sharing started; it is restored when sharing stops.
     */
    private var lastCamera = CameraType.BackCamera
    /**
     * Throttles restarts to one per second after the manager's last start. If oldStart was 5000 ms
     * and now is 5400 ms, the gap is 400 < 1000, so it retries at about 6400 ms.
     */
    private fun restartCamera() {
        val time=Date().time
        if(time - encoderCameraManager.oldStart<1000){
            Handler(Looper.getMainLooper()).postDelayed({
                restartCamera()
            },1000)
            return
        }
        // Resets the request flag before the stop, settings push and start sequence.
        viewModel.needRestartCamera.postValue(false)
        encoderCameraManager.stopVideoStreaming()
        encoderCameraManager.setSetting(viewModel.settings)
        encoderCameraManager.startVideoStreaming()

    }

    override fun onResume() {
        super.onResume()
        // The USB camera manager is fetched from its singleton on every resume.
        viewModel.usbCameraManager = USBCameraManager.singletonObject(encoderActivity, viewModel)
        val time=Date().time
        // Any background streaming is stopped before this screen takes over the camera.
        stopBackgroundService()

        // The live audio choice is copied into settings before the PTT visibility check that reads
        // it.
        viewModel.settings.live_audio_enabled = viewModel.encoderSettings.liveAudio
        if (viewModel.encoderSettings.recordingSelection == 0) {
            binding.ivRec.visibility = View.GONE
        } else {
            binding.ivRec.visibility = View.VISIBLE
        }
        // PTT is shown only when live audio is off and PTT audio is on. INVISIBLE keeps its layout
        // space.
        if (!viewModel.settings.live_audio_enabled && viewModel.encoderSettings.pttAudio) {
            binding.ivPtt.visibility = View.VISIBLE
            binding.ivPtt.setImageResource(R.drawable.ic_ptt_disable)
        } else {
            binding.ivPtt.visibility = View.INVISIBLE
        }
        // Coming back from background mode, the default profile becomes the target profile. The
        // reconnect is delayed 3000 ms and the flag is cleared right away.
        if (viewModel.returnedFromBackgroundService) {
            //Returning from background mode
            viewModel.defaultProfile.postValue(viewModel.ph.targetProfile)
            Handler(Looper.getMainLooper()).postDelayed({
                viewModel.restartConnection()
            }, 3000)
            viewModel.returnedFromBackgroundService = false
        } else {
            // A reconnect happens only when not restarting, not back from settings, not the first
            // start, not sharing, and currently Disconnected. For example, a second resume after a
            // dropped link reconnects, while the first resume just starts streaming.
            if (!viewModel.restarting && !returnedFromSettings && !firstFragStart && !isSharing &&
                viewModel.encoderConnectionStatus.value!!.status == EnumConnectionStatus.Disconnected
            ) {
                viewModel.restartConnection()
            } else {
                encoderCameraManager.startVideoStreaming()
            }
        }
        // Every observer attached here uses this fragment as owner and is removed again in
        // onPause; colorTheme's observer belongs to onStart/onStop instead.
        viewModel.needRestartCamera.observe(this) {
            if (it) {
                restartCamera()
            }
        }
        viewModel.isConnected.observe(this) {

            // GPS reporting follows the connection state only when sendlocation is enabled.
            if (it && viewModel.encoderSettings.sendlocation) {
                gpsHelper.startGPSTimer(requireContext())
            } else if (!it && viewModel.encoderSettings.sendlocation) {
                gpsHelper.clearGPSTimer()
            }
        }
        viewModel.screenShare.observe(this) {
            // Launches the capture permission screen, then resets the flag so the observer does
            // not relaunch it.
            if (it) {
                val intent = mediaProjectionManager.createScreenCaptureIntent()
                startActivityForResult(intent, permissionCode)
                viewModel.screenShare.postValue(false)
            }
        }

        viewModel.focusMode.observe(this) { f ->
            encoderCameraManager.setFocusMode(f)

        }
        viewModel.torchMode.observe(this) { t ->
            encoderCameraManager.setTorchMode(t)
            showTorchIndicator(t)
        }
        viewModel.screenShootNotSaved.observe(this) {
            if (it) {
                Toast.makeText(context, getString(R.string.screenshot_failed), Toast.LENGTH_SHORT)
                    .show()
                viewModel.screenShootNotSaved.postValue(false)
            }

        }
        // UNAVAILABLE shows the disabled icon, TX the active icon, and any other state the idle
        // icon.
        viewModel.pttState.observe(this) {
            Log.d("Ptt222", "Ptt frag = ${it.ordinal}audeio = ${viewModel.settings.live_audio_enabled}")
            if (!viewModel.settings.live_audio_enabled && viewModel.encoderSettings.pttAudio) {
                binding.ivPtt.visibility = View.VISIBLE
            } else {
                binding.ivPtt.visibility = View.INVISIBLE
            }
            when (it) {
                PTT_states.UNAVAILABLE -> binding.ivPtt.setImageResource(R.drawable.ic_ptt_disable)
                PTT_states.TX -> binding.ivPtt.setImageResource(R.drawable.ic_ptt_on)
                else -> binding.ivPtt.setImageResource(R.drawable.ic_ptt)
            }
        }
        viewModel.scaleMode.observe(this) { t ->
            encoderCameraManager.camera().setScaleMode(t)
        }
        viewModel.record.observe(this) {
            showRecordButton(it)
        }
        viewModel.isSending.observe(this) {
            // The sending label needs both active sending and live audio or video. The body cam
            // status is sent here without the isBodyCamDevice check that the other calls use.
            if (it && (viewModel.settings.live_audio_enabled || viewModel.settings.live_video_enabled)) {
                binding.tvSending.visibility = View.VISIBLE
            }else {
                binding.tvSending.visibility = View.INVISIBLE
            }
            if (it) {
                viewModel.bodyCamCommand(Statuses.GREEN_BLINKING)
            } else
                viewModel.bodyCamCommand(Statuses.GREEN_ON)

        }
        // The screen stays on while resumed; onPause clears the flag.
        encoderActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Shows the current status at once instead of waiting for the observer.
        viewModel.encoderConnectionStatus.value?.let { connectionStatus ->
           showConnectionStatus(connectionStatus)
        }
        viewModel.encoderConnectionStatus.observe(this) { connectionStatus ->
            showConnectionStatus(connectionStatus)
        }
        showTorchIndicator(viewModel.settings.torchMode)

        // Processed frames go to the camera manager only while resumed; onPause sets the callback
        // back to null.
        viewModel.encoderVideoDataProcessor?.iProcessedImageCallBack = encoderCameraManager
        viewModel.bindView()
        // Cleared last so both flags still apply to the reconnect decision above.
        firstFragStart=false
        returnedFromSettings=false
        viewModel.encoderManager.resume()
        Log.d("PERFORMANCE","onResume t=${Date().time-time}")
    }

    private fun stopScreenShare() {
        // Does nothing unless sharing. It restores the camera preview, clears manual disconnect,
        // stops the share service and reconnects with the current profile.
        if (!isSharing) return
        isSharing = false
        binding.previewLayout.visibility = View.VISIBLE
        binding.screenShare.visibility = View.GONE
        viewModel.manualDisconnected = false
        if(ssBinder!=null) ssBinder!!.stopService()
        viewModel.restartConnection(viewModel.settings.curProfile)
    }
    /**
     * Stores the service's DATA flag, which is false when the extra is missing. While sharing, it
     * mirrors that flag into isConnected and the connection status, always with time 0.
     */
    private val dataReceiver = object :BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            screenShareConnected = intent.getBooleanExtra("DATA",false)
            if(isSharing) {
                viewModel.isConnected.postValue(screenShareConnected)
                val status = ConnectionStatus(
                    EnumConnectionStatus.Connected,
                    0
                )
                val cs = if(screenShareConnected) status else ConnectionStatus(EnumConnectionStatus.Disconnected,0)
                viewModel.encoderConnectionStatus.postValue(cs)
            }
        }

    }

    /**
     * Only permissionCode is handled. A refusal shows a toast. A grant with data switches the
     * screen to sharing: the camera stops, the encoder shuts down, and the service is bound with
     * the default profile's resolution (index 0 when unset).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != permissionCode) {
            Log.e("ActivityResult", "Unknown requestcode $requestCode")
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(
                requireContext(),
                "User denied screen sharing permission",
                Toast.LENGTH_SHORT
            ).show()
            return
        } else {
            if(data!=null){
                isSharing=true
                binding.previewLayout.visibility=View.GONE
                // Unbinds an earlier share service before binding a new one.
                if(ssBinder!=null) activity?.unbindService(screenServiceConnection)
                encoderCameraManager.stopVideoStreaming()
                viewModel.encoderManager.commonShutdown(true)
                val fIntent =
                    ScreenShareService.getStartIntent(requireContext(),resultCode,data)
                fIntent.putExtra("res",viewModel.encoderSettings.profiles[viewModel.defaultProfile.value?:0].resolution)
                binding.screenShare.visibility=View.VISIBLE
                activity?.bindService(
                    fIntent,
                    screenServiceConnection, Context.BIND_AUTO_CREATE
                )

            }
        }
    }

    private fun showConnectionStatus(connectionStatus: ConnectionStatus) {
        val status =
            connectionStatus.status
        // While sharing, the label follows screenShareConnected instead of the given status. A
        // false broadcast shows Disconnected even if the status says Connected.
        val _status = if(isSharing) if(screenShareConnected) EnumConnectionStatus.Connected else EnumConnectionStatus.Disconnected else status
        when (_status) {
            EnumConnectionStatus.Connected -> {
                if (Utils.isBodyCamDevice()) viewModel.bodyCamCommand(Statuses.GREEN_ON)
                binding.tvLabel.text = String.format(
                    getString(R.string.connectedlabel),
                    viewModel.settings.width,
                    viewModel.settings.height,
                    viewModel.settings.fps,
                    viewModel.settings.kbps
                )
            }
            EnumConnectionStatus.Disconnected -> {
                if (Utils.isBodyCamDevice()) viewModel.bodyCamCommand(Statuses.GREEN_OFF)
                binding.tvLabel.text = getString(R.string.disconnected)
            }
            EnumConnectionStatus.Connecting -> {
                binding.tvLabel.text = requireActivity().getString(R.string.Try_to_connect)
            }
            // ConnectingIN appends the status time to the label.
            EnumConnectionStatus.ConnectingIN -> {
                val s =
                    requireActivity().getString(R.string.connecting_in) + " " + connectionStatus.time
                binding.tvLabel.text = s
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops GPS reporting and detaches everything onResume attached, in the same lifecycle
        // pair.
        gpsHelper.clearGPSTimer()
        val time=Date().time
        viewModel.encoderManager.pause()
        viewModel.unbindView()
        viewModel.encoderVideoDataProcessor?.iProcessedImageCallBack = null
        viewModel.isConnected.removeObservers(this)
        viewModel.needRestartCamera.removeObservers(this)
        viewModel.focusMode.removeObservers(this)
        viewModel.torchMode.removeObservers(this)
        viewModel.scaleMode.removeObservers(this)
        viewModel.record.removeObservers(this)
        viewModel.pttState.removeObservers(this)
        viewModel.isSending.removeObservers(this)
        viewModel.encoderConnectionStatus.removeObservers(this)
        viewModel.screenShare.removeObservers(this)
        encoderCameraManager.stopVideoStreaming()
        // A configuration change such as rotation keeps the encoder and connection alive; a real
        // pause shuts both down.
        if (!encoderActivity.isChangingConfigurations) {
            viewModel.encoderManager.commonShutdown(true)
            viewModel.disconnect()
        }
        encoderActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Log.d("PERFORMANCE","onPause t=${Date().time-time}")
    }

    /**
     * Registers the share data receiver and the PTT key receiver, and gets the projection manager.
     * The receivers are released in onDestroy and onStop respectively.
     */
    override fun onStart() {
        super.onStart()
        // androidx.core 1.6.0 has no ContextCompat.registerReceiver with flags: the platform call takes them on API 33+.
        if (Build.VERSION.SDK_INT >= 33) requireActivity().registerReceiver(dataReceiver, IntentFilter("ScreenData"), Context.RECEIVER_NOT_EXPORTED)
        else requireActivity().registerReceiver(dataReceiver, IntentFilter("ScreenData"))
        registered=true
        mediaProjectionManager =
            requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The callback is tied to this fragment's lifecycle. Back saves settings with false and
        // pops, like the close button but without disconnecting.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.saveSettings(false)
                    findNavController().popBackStack()
                }
            }
        )
        //Body camera ptt register
        val filter = IntentFilter()
        filter.addAction("android.intent.action.ACTION_PTTKEY_DOWN")
        filter.addAction("android.intent.action.ACTION_PTTKEY_UP")
        // The vendor's PTT keys broadcast from outside the app: on API 33+ the receiver must say it is exported.
        if (Build.VERSION.SDK_INT >= 33) requireContext().registerReceiver(bodyCamReceiver, filter, Context.RECEIVER_EXPORTED)
        else requireContext().registerReceiver(bodyCamReceiver, filter)
        // Body cam devices hide camera selection.
        if (Utils.isBodyCamDevice()) binding.ivSelectCamera.visibility = View.GONE
        // Applies the theme only while none is set (0). The value is an "r,g,b" string, so
        // "255,0,0" becomes Color.rgb(255, 0, 0), which is then saved.
        viewModel.colorTheme.observe(this) {
            if(encoderActivity.colorTheme==0){
                val tokens =it.split(",")
                encoderActivity.colorTheme= Color.rgb(tokens[0].toInt(),tokens[1].toInt(),tokens[2].toInt())
                viewModel.saveThemeColor(encoderActivity.colorTheme)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Matches the bodyCamReceiver registration in onStart.
        requireContext().unregisterReceiver(bodyCamReceiver)
        viewModel.colorTheme.removeObservers(this)
    }

    override fun onDestroy() {
        // Ends any share, then releases the data receiver and the share service binding.
        stopScreenShare()
        if(registered) requireActivity().unregisterReceiver(dataReceiver)
        if(ssBinder!=null) activity?.unbindService(screenServiceConnection)
        super.onDestroy()
    }
    /**
     * Called by the activity through IFrag; it drops the connection and sends ALL_OFF to the body
     * cam.
     */
    override fun onFragBack() {
        viewModel.disconnect()
        viewModel.bodyCamCommand(Statuses.ALL_OFF)
    }

    private fun showTorchIndicator(torchMode: TorchModes) {
        if (torchMode == TorchModes.ON) binding.ivFlash.setImageResource(R.drawable.ic_torchon)
        else binding.ivFlash.setImageResource(R.drawable.ic_torch)
    }

    /**
     * Recording shows ic_record_off and sends RED_OFF on body cams. Idle shows ic_record and sends
     * RED_ON. The button is hidden when recordingSelection is 0.
     */
    private fun showRecordButton(isRecording: Boolean) {
        if (isRecording) {
            binding.ivRec.setImageResource(R.drawable.ic_record_off)
            if (Utils.isBodyCamDevice()) viewModel.bodyCamCommand(Statuses.RED_OFF)
        } else {
            binding.ivRec.setImageResource(R.drawable.ic_record)
            if (Utils.isBodyCamDevice()) viewModel.bodyCamCommand(Statuses.RED_ON)
        }
        if (viewModel.encoderSettings.recordingSelection == 0) {
            binding.ivRec.visibility = View.GONE
        } else {
            binding.ivRec.visibility = View.VISIBLE
        }
    }

    /**
     * Uses a foreground service start on Android O and later, then binds. The bind callback starts
     * streaming and moves the task back.
     */
    private fun startBackgroundService() {
        val serviceIntent = Intent(activity, BackgroundService::class.java)
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activity?.startForegroundService(serviceIntent)
        } else activity?.startService(serviceIntent)
        //bind to the service
        activity?.bindService(Intent(activity, BackgroundService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * ServiceConnection: Manages the connection between this fragment and the BackgroundService.
     * When connected, it keeps the service binder, starts video streaming and moves the task to the back.
     * When disconnected, it clears the service binding.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            backgroundServiceBinder = service //bind
            //start streaming
            Log.v(BackgroundService.TAG, "FGROUND Service now Connected")
            // Starts background streaming with arguments true and 0.
            backgroundServiceBinder?.let { it as BackgroundService.EmbeddedBinderClass
                it.serviceStartStreaming(true, 0)
            }
            // Read by the next onResume to delay a reconnect with the target profile.
            viewModel.returnedFromBackgroundService=true
            activity?.moveTaskToBack(true)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            backgroundServiceBinder = null
        }
    }

    /**
     * Acts only when a binder is held and reports background running. It stops streaming, unbinds
     * and stops the service, in that order.
     */
    private fun stopBackgroundService() {
        if (backgroundServiceBinder != null) {
            backgroundServiceBinder?.let {
                it as BackgroundService.EmbeddedBinderClass
                if (it.isBackgroundRunning()) {
                    it.serviceStopStreaming()
                    activity?.unbindService(mServiceConnection)
                    activity?.stopService(Intent(activity, BackgroundService::class.java))
                }
            }
        }
    }

    /**
     * The icon reflects manualDisconnected: the disconnected icon when set, the connected icon
     * otherwise.
     */
    private fun showConnectionButtonIcon() {
        if (viewModel.manualDisconnected) {
            binding.icDisconnect.setImageResource(R.drawable.ic_disconnected)
        } else {
            binding.icDisconnect.setImageResource(R.drawable.ic_connected)
        }
    }

    /** Body cam ptt key receiver */
    private val bodyCamReceiver = object : BroadcastReceiver() {
        // Handles the hardware PTT keys with the same rules as the on-screen PTT touch handler; an
        // intent without an action is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                "android.intent.action.ACTION_PTTKEY_DOWN" -> {

                    if(viewModel.settings.ptt_press_and_hold && viewModel.pttState.value!=PTT_states.FREE){
                        //ptt press and hold and  we can press to release
                        viewModel.sendPttRequest(0)
                    } else {
                        viewModel.sendPttRequest(1)
                    }

                }
                "android.intent.action.ACTION_PTTKEY_UP" -> {
                    if (!viewModel.settings.ptt_press_and_hold) {
                        //we assume that only when release and not press and hold
                        //then, release button is pressed
                        viewModel.sendPttRequest(0)
                    }
                }
            }
        }
    }
}
