/*
 * Holds the encoder screen's state and connects the UI, stored preferences, the network encoder
 * and the camera pipelines. init must run first, after ph has been assigned. It reads the saved
 * settings and servers from ph, fills the three-slot encoderServers list, and then builds the
 * EncoderManager and EncoderVideoDataProcessor that later calls rely on. Configuration from the
 * server arrives through processSettings, which merges the incoming values into encoderSettings
 * under per-field permission flags and stores them with saveSettings. bindView starts the
 * frame-processing thread and a one-second timer that retries the socket every five seconds while
 * it is disconnected. Camera callbacks pass frames to that thread and to the video data processor,
 * and the UI observes the MutableLiveData fields, which are mostly written with postValue so that
 * background threads can update them.
 */
package com.zenveria.android.encoder.view

import android.content.Context
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbDevice
import android.media.Image
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zenveria.android.combined.model.JSONConverterHelper
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.model.UICommunicationInterface
import com.zenveria.android.combined.utils.ImageUtils
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.encoder.api.EncoderManager
import com.zenveria.android.encoder.model.BodyCamStatus
import com.zenveria.android.encoder.model.CodingProfile
import com.zenveria.android.encoder.model.ConnectionStatus
import com.zenveria.android.encoder.model.EncoderSettings
import com.zenveria.android.encoder.model.EnumConnectionStatus
import com.zenveria.android.encoder.model.GPSCallback
import com.zenveria.android.encoder.model.RTSPServer
import com.zenveria.android.encoder.videoprocessing.EncoderVideoDataProcessor
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.VideoProcessingThread
import com.zenveria.android.encoder.videoprocessing.audio.PTT_states
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.encoder.videoprocessing.camera.EncoderCameraManager
import com.zenveria.android.encoder.videoprocessing.camera.FocusModes
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.PTZCallback
import com.zenveria.android.encoder.videoprocessing.camera.PTZProcessor
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import com.zenveria.android.encoder.videoprocessing.camera.TorchModes
import com.zenveria.android.encoder.videoprocessing.usbcamera.IUSBCameraCalback
import com.zenveria.android.encoder.videoprocessing.usbcamera.USBCameraManager
import com.zenveria.android.viewer.model.VMServer

import java.io.FileOutputStream
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

/**
 * Implements the callback interfaces so that EncoderManager, PTZProcessor, the built-in and USB
 * camera managers and the GPS source all report back into this one object.
 */
class EncoderViewModel: ViewModel(), UICommunicationInterface, PTZCallback, ICameraListener, IUSBCameraCalback, GPSCallback {

    //Main logic variables
    private var videoProcessingThread: VideoProcessingThread? = null  //videoProcessing
    /**
     * Obtained in init as a singleton, with this view model registered as its callback.
     */
    var usbCameraManager: USBCameraManager? = null

    /**
     * After init it always holds exactly three slots, indexed 0..2. saveSettings and the
     * server-merging loops rely on that size, and encoderSettings.defaultServer indexes into it.
     */
    lateinit var encoderServers: MutableList<VMServer>
    /**
     * Stays null until init. InitialiseH264Encoder is called through it after a login and on every
     * restart.
     */
    var encoderVideoDataProcessor: EncoderVideoDataProcessor? = null
    /**
     * It is lateinit, so connect, disconnect, controlConnection and the frame callbacks throw if
     * they run before init assigns it.
     */
    lateinit var encoderManager: EncoderManager
    var isConnected = MutableLiveData(false)
    /**
     * init replaces it with the shared instance from Settings.getSingletonObject, so
     * EncoderManager and the processor read the same object that this class mutates.
     */
    var settings = com.zenveria.android.combined.model.Settings()
    /**
     * Posted true after a camera switch, a profile restart or a request from the camera listener,
     * to signal that the camera must be reopened.
     */
    val needRestartCamera = MutableLiveData(false)
    var autoLogin = true  //true if autologin enabled
    private var isFirstStart = true
    /**
     * Set only at the end of init. onReciveDatas drops frames until then.
     */
    private var inited = false
    /**
     * Must be assigned before init, which reads the saved settings, servers and flags from it.
     */
    lateinit var ph: PreferencesHelper

    /**
     * Posted true when a requested local snapshot could not be written.
     */
    val screenShootNotSaved = MutableLiveData(false)
    /**
     * Settings for the current server. init, getDataFor, tryLoadAnother and processSettings
     * replace the whole object, so a reference held elsewhere can go stale.
     */
    var encoderSettings: EncoderSettings = EncoderSettings()
    private val gson: JSONConverterHelper = JSONConverterHelper()
    /**
     * Mirrors the stored first-login flag from ph in init, and is posted false once server
     * settings have been applied.
     */
    val firstLogin = MutableLiveData<Boolean>()
    //<editor-fold desc="Data for usage in fragments">
    val profileList: MutableLiveData<MutableList<CodingProfile>> = MutableLiveData()
    val orientation = MutableLiveData(0)
    /**
     * Index into profileList of the profile that is currently selected.
     */
    val defaultProfile = MutableLiveData(0)
    val savedHostname = MutableLiveData("")
    val savedPort = MutableLiveData<String>()
    /**
     * received_PTZ_Message forwards PTZ commands to it, and its scaling is reset on disconnect and
     * on every restart.
     */
    private val ptzProcessor = PTZProcessor(this)
    val pttState = MutableLiveData(PTT_states.UNAVAILABLE)
    /**
     * Posted true while isViewerConnected reports a viewer, and cleared on any disconnect or
     * failure.
     */
    val isSending = MutableLiveData(false)
    val savedEncryption = MutableLiveData<Int>()
    val savedEncoder = MutableLiveData<String>()

    val serverList = MutableLiveData<MutableList<VMServer>>()
    /**
     * Index of the server slot in encoderServers that loginSetup shows as selected.
     */
    val currentServer = MutableLiveData<Int>()
    val rtspList = MutableLiveData<MutableList<RTSPServer>>()
    val record = MutableLiveData(false)
    val colorTheme = MutableLiveData<String>()
    val scaleMode = MutableLiveData<ScaleMode>()
    val focusMode = MutableLiveData(FocusModes.ModeAutoFocus)
    val torchMode = MutableLiveData(TorchModes.OFF)
    /**
     * The second ConnectionStatus value is a countdown in seconds, and it is non-zero only when
     * controlConnection posts ConnectingIN.
     */
    val encoderConnectionStatus = MutableLiveData(ConnectionStatus(EnumConnectionStatus.Disconnected, 0))
    //</editor-fold>

    // control fields for Auto connection
    var manualDisconnected = false
    /**
     * Created by bindView through startControlConnectionTimer and cancelled by unbindView.
     */
    private var controlConnectionTimer: Timer? = null
    /**
     * A value of 0 means that no reconnect countdown is running. controlConnection stamps it with
     * the current time on the first disconnected tick.
     */
    private var lastTryReconnect = 0L
    /**
     * The delay in milliseconds between the start of a countdown and the next connect_Socket
     * attempt.
     */
    private val reconnectTime = 5000  // msecs
    /**
     * The profile index that setupWithServer picks during a first login. While isFirstLogin is
     * true, saveSettings stores it as the target profile.
     */
    private var profileFirstLogin = 0
    /**
     * While true, controlConnection still reconnects but stops posting the per-second ConnectingIN
     * countdown.
     */
    var returnedFromBackgroundService = false
    /**
     * True only while restartConnection runs, so that the reconnect timer does not open a socket
     * during a shutdown and bring-up.
     */
    var restarting = false

    //Screen share
    val screenShare = MutableLiveData(false)

    /**
     * Loads everything the view model needs from the device and from ph, then creates the manager
     * and the processor. The order matters: settings and servers must be loaded before
     * EncoderManager is built from settings, and the processor is created from both.
     */
    fun init(context: Context) {
        usbCameraManager = USBCameraManager.singletonObject(context, this)

        // Stored as MANUFACTURER_MODEL so that setupWithServer can compare it with BEZO_BODYCAM.
        _manufModel = Build.MANUFACTURER +"_"+ Build.MODEL
        // Only logs the logical camera ids, plus the physical ids on API 28 and later; nothing
        // else uses the result.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        for (cameraId in manager.cameraIdList) {
            val characteristics = manager.getCameraCharacteristics(cameraId)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log.d("MULTICAMERA", "---Camera id=$cameraId")
                val physicalCameras = characteristics.physicalCameraIds
                for (physicalcam in physicalCameras) {
                    Log.d("MULTICAMERA", "---Camera physical ids=$physicalcam")
                }
            }
        }

        settings = com.zenveria.android.combined.model.Settings.getSingletonObject()

        // setup settings for screenshoots
        settings.recdir = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) context.filesDir.toString() +"/records"
                          else Environment.getExternalStorageDirectory().toString() + "/Zenveria/records"
        // Keeps the internal path even when recdir is moved to external storage below.
        settings.internalStoreage = settings.recdir
        settings.externalStorage = ""
        // getExternalFilesDirs puts primary storage at index 0, so index 1 exists only when a
        // secondary volume is present. With a single entry, externalStorage stays "" and recdir
        // keeps its internal path.
        var dirList = context.getExternalFilesDirs(null)
        if (dirList != null && dirList.size > 1 && settings.useExternalStoreage) settings.recdir = dirList[1].toString()
        if (dirList != null && dirList.size > 1) settings.externalStorage = dirList[1].toString()

        var camlist = EncoderCameraManager.getCameraList(context)
        settings.encoder_full_inputs = camlist

        // get list of profiles and servers
        val settingsString = ph.encoderSettings
        // Nothing is stored yet, so this start is treated as a first login.
        if(settingsString.isNullOrBlank()) {
            encoderSettings.isFirstLogin = true
        }
        else {
            encoderSettings = gson.convertJSONtoESettings(settingsString)
        }
        // The stored default-server index overrides whatever the saved settings JSON contained.
        encoderSettings.defaultServer = ph.encoderDefaultServer

        encoderServers = mutableListOf()
        val array = ph.encoderServers
        // Builds exactly three slots and expects ph.encoderServers to have at least three entries.
        // A blank entry becomes a placeholder named by position, so i = 0 gives "Server 1". A
        // stored server shows its host as its streamid.
        for(i in 0..2){
            if(array[i].isBlank()) {
                val s = VMServer()
                s.streamid = "Server ${i+1}"
                encoderServers.add(s)
            }
            else {
                val s = gson.convertJSONtoServer(array[i])
                if(!s.host.isBlank()) s.streamid = s.host
                encoderServers.add(s)
            }
        }

        firstLogin.postValue(ph.isFirstLoginEncoder())

        // setup for data from fragments
        if(!encoderSettings.isFirstLogin) {
            // Only a returning user gets the saved lists pushed to the UI and copied into the
            // shared settings, because a first login has nothing to apply yet.
            setupWithSettings()
            settings.setValues(encoderSettings, encoderServers, ph.targetProfile)
            // Recording is on when the user turned it on or recordingSelection is 2, and only if
            // recordings are enabled. For example, isRec false, selection 2 and enableRecordings
            // true give true.
            record.postValue((ph.isRec || encoderSettings.recordingSelection == 2) && settings.enableRecordings)
        }
        profileList.postValue(encoderSettings.profiles)
        serverList.postValue(encoderServers)

        // initialize service
        encoderManager = EncoderManager(this, settings, context)

        // initialize
        encoderVideoDataProcessor = EncoderVideoDataProcessor(settings, encoderManager)
        // Connected right after construction, so the processor is ready before any frame arrives.
        encoderVideoDataProcessor!!.connect()

        inited = true
    }

    //reacts on login in fragment
    fun connect(hostName: String, port: String, encryption: Int, streamID: String) {
        // Each value is both posted and set directly. setValue makes the new host and port visible
        // at once through .value, which saveSettings reads below to build its storage key, and it
        // requires this method to run on the main thread.
        savedHostname.postValue(hostName.trim())
        savedHostname.value = hostName.trim()
        savedPort.postValue(port.trim())
        savedPort.value = port.trim()
        savedEncryption.postValue(encryption)
        savedEncryption.value = encryption
        savedEncoder.postValue(streamID.trim())
        savedEncoder.value = streamID.trim()

        // The login form always edits the default server slot. port.toInt() throws
        // NumberFormatException for a non-numeric port, before the slot or the settings change.
        encoderServers[encoderSettings.defaultServer].host = hostName.trim()
        encoderServers[encoderSettings.defaultServer].port = port.toInt()
        encoderServers[encoderSettings.defaultServer].encryption = encryption
        encoderServers[encoderSettings.defaultServer].encoderId = streamID.trim()
        encoderServers[encoderSettings.defaultServer].streamid = encoderServers[encoderSettings.defaultServer].host

        // Copies the edited server list and the stored target profile into the shared settings
        // object before the encoder is reinitialised.
        settings.setValues(encoderSettings, encoderServers, ph.targetProfile)
        // The encoder was made with the settings at start, which a first login has not set yet.
        encoderVideoDataProcessor?.InitialiseH264Encoder()

        // Stores the settings without a delayed restart, because connect() below starts the
        // connection directly.
        saveSettings(false)
        connect()
    }

    fun connect() {
        // Passes the same recording condition that init uses for the record flag, together with
        // the manual-disconnect state.
        encoderManager.commonAppearing(settings.enableRecordings && (ph.isRec || encoderSettings.recordingSelection == 2), manualDisconnected)
    }

    /**
     * Tears down the socket and resets all connection state. If disconnect_Socket throws, the
     * exception is logged and the state updates after it are skipped.
     */
    fun disconnect() {
        try {
            encoderManager.disconnect_Socket()
            ptzProcessor.resetScaling()
            isConnected.postValue(false)
            encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.Disconnected, 0))
            isSending.postValue(false)
        } catch (e: Exception) {
            Log.e("CC", "cannot disconnect - not connected")
        }
    }

    // sends triggered event
    fun SendTriggeredEvent(eventType: Byte, source: String, info: String, dataInfo: String) {
        encoderManager.SendTriggeredEvent(eventType, source, info, dataInfo)
    }

    //get and convert settings for selected server
    fun getDataFor(serverId: Int) {
        // Fills the login form with the chosen slot's fields and stores "host:port" as the
        // current-server key.
        savedEncoder.postValue(encoderServers[serverId].encoderId)
        savedHostname.postValue(encoderServers[serverId].host)
        savedPort.postValue(encoderServers[serverId].port.toString())
        savedEncryption.postValue(encoderServers[serverId].encryption)
        ph.saveCurrentServer("${encoderServers[serverId].host}:${encoderServers[serverId].port}")

        Thread.sleep(50)
        // Reads the stored settings again after the current server was saved. A blank result marks
        // a first login; otherwise encoderSettings is replaced.
        val settingsString = ph.encoderSettings
        if (settingsString.isNullOrBlank()) {
            isFirstStart = true
            encoderSettings.isFirstLogin = true
        } else
            encoderSettings = gson.convertJSONtoESettings(settingsString)
    }

    fun saveDefaultServer(number: Int) {
        // Only stores and posts the index. restartConnection later reads it back through
        // ph.encoderDefaultServer.
        ph.saveEncoderDefaultServer(number)
        currentServer.postValue(number)
    }

    /**
     * Applies a configuration string sent by the server. A blank string only refreshes the UI from
     * local settings. On a first login the whole configuration is adopted; otherwise only the
     * server list is merged. After that, each permission-governed field is overwritten from the
     * server wherever the server withholds the permission.
     */
    override fun processSettings(configString: String) {
        // Clamps a negative index so that the encoderServers lookups below cannot go out of range.
        if(encoderSettings.defaultServer< 0) encoderSettings.defaultServer = 0
        // When the loaded settings belong to a different host and port than the default server,
        // settings stored for that server are loaded, or defaults are used.
        if(!ph.encoderCheckIsSame(encoderServers[encoderSettings.defaultServer].host, encoderServers[encoderSettings.defaultServer].port) && !encoderSettings.isFirstLogin) {
            tryLoadAnother()
        }

        loginSetup()

        if(configString.isBlank()){ // case of login without settings from Viewer
            setupWithSettings()
            if(encoderSettings.isFirstLogin) {
                // A first login without server settings still stores the local defaults once,
                // which also schedules a restart.
                saveSettings(true)
            }
            encoderSettings.isFirstLogin = false
            firstLogin.postValue(false)

            isFirstStart = false
            return
        }

        var newSettings = gson.convertJSONtoESettings(configString)
        var haveChanges = false

        // On a first login the server's configuration replaces local settings completely,
        // including profiles and RTSP sources.
        if(encoderSettings.isFirstLogin) {
            encoderSettings = gson.convertJSONtoESettings(configString)
            if (!encoderSettings.themecolour.isBlank()) colorTheme.postValue(encoderSettings.themecolour)

            // summarize servers lists, taking at most the first two servers
            for (i in 0.. encoderSettings.servers.size-1) {
                for (j in 0..encoderServers.size-1) {
                    if(encoderServers[j].host.isBlank()) {
                        var isSame = false
                        for(k in 0..2) {
                            if (newSettings.servers[i].host == encoderServers[k].host && newSettings.servers[i].port == encoderServers[k].port) isSame = true
                        }
                        if (!isSame) {
                            encoderServers[j] = encoderSettings.servers[i]
                            // The encoder id comes from the login form, or "" if none was entered.
                            encoderServers[j].encoderId = savedEncoder.value ?: ""
                            encoderServers[j].streamid = encoderSettings.servers[i].host
                        }
                        break
                    } else {
                        if (j == 2) {
                            break
                        }
                    }
                }
                if (i == 1) break
            }

            // Picks the default profile from the server's defaultProfile string and normalises the
            // profile sizes before saveSettings stores them.
            setupWithServer()

            // Stores the adopted settings and restarts the connection after 500 ms, so that the
            // server's profile takes effect.
            saveSettings(true)

            torchMode.postValue(if (encoderSettings.defaulttorch) TorchModes.ON else TorchModes.OFF)
        }
        else {
            // summarize servers lists, taking at most the first two servers
            for (i in 0..newSettings.servers.size-1) {
                for (j in 0..encoderServers.size-1) {
                    if(encoderServers[j].host.isBlank()) {
                        var isSame = false
                        for(k in 0..2) {
                            if (newSettings.servers[i].host == encoderServers[k].host && newSettings.servers[i].port == encoderServers[k].port) isSame = true
                        }
                        if (!isSame) {
                            encoderServers[j] = newSettings.servers[i]
                            encoderServers[j].encoderId = savedEncoder.value ?: ""
                            encoderServers[j].streamid = newSettings.servers[i].host
                        }
                        break
                    } else {
                        if (j == 2) {
                            break
                        }
                    }
                }
                if (i == 1) break
            }


            encoderSettings.isFirstLogin = false
        }

        // if there is some differences in permissions, need to add new permission and change settings
        if (encoderSettings.liveAudioPermission != newSettings.liveAudioPermission
            || encoderSettings.liveVideoPermission != newSettings.liveVideoPermission
            || encoderSettings.pttAudioPermission != newSettings.pttAudioPermission
            || encoderSettings.recordingPermission != newSettings.recordingPermission
            || encoderSettings.sendLocationPermission != newSettings.sendLocationPermission
            || encoderSettings.timeDateOverlayPermission != newSettings.timeDateOverlayPermission
            || encoderSettings.profileEditingPermission != newSettings.profileEditingPermission
        ) haveChanges = true

        // если какие то разрешения изменились на сервере то меняем у себя их же
        // A permission flag of false means the server's value overrides the local one. When true,
        // the local choice is kept. The flag itself is always copied. The blocks below follow the
        // same rule.
        if (!newSettings.autoChangeProfilePermission) encoderSettings.autoChangeProfile = newSettings.autoChangeProfile
        // The flag itself is copied in every case, so the next configuration from the server is
        // compared against the server's latest permissions.
        encoderSettings.autoChangeProfilePermission = newSettings.autoChangeProfilePermission

        if (!newSettings.autoConnectPermission) encoderSettings.autoConnect = newSettings.autoConnect
        encoderSettings.autoConnectPermission = newSettings.autoConnectPermission

        if (!newSettings.autoIncrementProfilePermission) encoderSettings.autoIncrementProfile = newSettings.autoIncrementProfile
        encoderSettings.autoIncrementProfilePermission = newSettings.autoIncrementProfilePermission

        if (!newSettings.bluetoothMicPermission) encoderSettings.btMic = newSettings.btMic
        encoderSettings.bluetoothMicPermission = newSettings.bluetoothMicPermission

        if (!newSettings.liveAudioPermission) encoderSettings.liveAudio = newSettings.liveAudio
        encoderSettings.liveAudioPermission = newSettings.liveAudioPermission

        if (!newSettings.liveVideoPermission) encoderSettings.liveVideo = newSettings.liveVideo
        encoderSettings.liveVideoPermission = newSettings.liveVideoPermission

        // This permission has no paired value here; it only decides whether profiles are replaced
        // below.
        encoderSettings.profileEditingPermission = newSettings.profileEditingPermission

        if (!newSettings.pttAudioPermission) encoderSettings.pttAudio = newSettings.pttAudio
        encoderSettings.pttAudioPermission = newSettings.pttAudioPermission

        // When recording is not under local control, a different recordingSelection from the
        // server counts as a change that forces a store and a restart.
        if (!newSettings.recordingPermission) {
            encoderSettings.recordAudio = newSettings.recordAudio
            if (encoderSettings.recordingSelection != newSettings.recordingSelection) {
                encoderSettings.recordingSelection = newSettings.recordingSelection
                haveChanges = true
            }
        }
        encoderSettings.recordingPermission = newSettings.recordingPermission

        // Copied without a paired value.
        encoderSettings.resetProfilesPermission = newSettings.resetProfilesPermission

        if (!newSettings.rtspSourcesPermission) {
            encoderSettings.rtspsources = newSettings.rtspsources
            // RTSP sources also go straight into the shared settings, so they take effect without
            // waiting for a restart.
            settings.rtspsources = encoderSettings.rtspsources
        }
        encoderSettings.rtspSourcesPermission = newSettings.rtspSourcesPermission

        if (!newSettings.sendLocationPermission) encoderSettings.sendlocation = newSettings.sendlocation
        encoderSettings.sendLocationPermission = newSettings.sendLocationPermission

        if (!newSettings.timeDateOverlayPermission) encoderSettings.dateTimeOverlay = newSettings.dateTimeOverlay
        encoderSettings.timeDateOverlayPermission = newSettings.timeDateOverlayPermission

        // profiles are taken from the server when profile editing is not permitted
        if (!encoderSettings.profileEditingPermission) {
            // Uses the flag that was just copied from newSettings.
            encoderSettings.profiles = newSettings.profiles
            for (i in encoderSettings.profiles) {
                // Takes the text before the first space and splits it on '*' or 'x'. The first
                // number goes to height and the second to width, so "1280*720 25fps" gives height
                // 1280 and width 720. A string without a separator or with non-numeric parts
                // throws.
                val strres = i.resolution.split(" ")[0].split("*", "x")
                i.height = strres[0].toInt()
                i.width = strres[1].toInt()
            }
            profileList.postValue(encoderSettings.profiles)
        }

        // Stores and schedules a restart only when a permission or the recording mode changed.
        if (haveChanges) saveSettings(true)
        encoderSettings.isFirstLogin = false
    }

    //Looks for another appropriate settings for the default server
    private fun tryLoadAnother() {
        // Asks ph for settings stored under this host and port. When there are none, it starts
        // from a fresh EncoderSettings.
        var str = ph.encoderTryAnother(encoderServers[encoderSettings.defaultServer].host, encoderServers[encoderSettings.defaultServer].port)
        if(str.isNullOrBlank()) {
            encoderSettings = EncoderSettings()
        } else {
            encoderSettings = gson.convertJSONtoESettings(str)
        }
    }

    override fun isViewerConnected(value: Boolean) {
        isSending.postValue(value)
    }

    /**
     * Stores and posts the new target profile, then restarts at once so that the encoder uses it.
     */
    override fun setCurrentProfileIndex(new_profile: Int) {
        ph.saveTargetProfile(new_profile)
        defaultProfile.postValue(new_profile)
        restartConnection(new_profile)
    }

    //for button in fragment
    fun setCurrentCameraId(cameraType: CameraType) {
        // Stores the camera both as the shared current camera and as its ordinal in
        // encoderSettings.videosource, switches the processor's camera, and asks the UI to reopen
        // it before reporting the new inputs.
        settings.currentCamera = cameraType
        encoderSettings.videosource = settings.currentCamera.ordinal
        encoderVideoDataProcessor?.changeCamera()
        needRestartCamera.postValue(true)
        saveSettings(false)
        encoderManager.updateInputs()
    }

    //for changing from outside of fragments
    override fun setCurrentCameraId(newCameraId: Int) {
        // An unknown id falls back to the back camera.
        setCurrentCameraId(CameraType.getByValue(newCameraId) ?: CameraType.BackCamera )
    }

    override fun setRecordingState(state: Boolean) {
        // Ignored completely when recordings are disabled.
        if(!settings.enableRecordings) return
        // recordingSelection 2 forces recording on, so state false with selection 2 still stores,
        // posts and archives true.
        val temp = state || encoderSettings.recordingSelection == 2
        ph.isRec = temp
        record.postValue(temp)
        encoderManager.turnOnArchive(temp)
    }

    /**
     * Posts the default slot's fields, the whole server list and the stored target profile, so the
     * login screen shows the server that is actually in use.
     */
    fun loginSetup() {
        savedHostname.postValue(encoderServers[encoderSettings.defaultServer].host)
        savedPort.postValue(encoderServers[encoderSettings.defaultServer].port.toString())
        savedEncryption.postValue(encoderServers[encoderSettings.defaultServer].encryption)
        savedEncoder.postValue(encoderServers[encoderSettings.defaultServer].encoderId)
        serverList.postValue(encoderServers)
        currentServer.postValue(encoderSettings.defaultServer)
        defaultProfile.postValue(ph.targetProfile)
    }

    /**
     * Expects defaultProfile in the form "resolution Nfps Mkbps". "1280*720 25fps 1000kbps" gives
     * resolution "1280*720", frames 25 and bitrate 1000. Any other token count selects profile 0.
     * With no break in the loop, the last matching profile is selected.
     */
    private fun setupWithServer() {
        val profForServer = CodingProfile()
        val strres = encoderSettings.defaultProfile.split(" ")

        if (strres.size == 3) {
            profForServer.resolution = strres[0]
            profForServer.frames = strres[1].replace("fps", "").toInt()
            profForServer.bitrate = strres[2].replace("kbps", "").toInt()

            for (i in 0..encoderSettings.profiles.size -1 ) {
                if(encoderSettings.profiles[i].resolution == profForServer.resolution &&
                    encoderSettings.profiles[i].bitrate == profForServer.bitrate &&
                    encoderSettings.profiles[i].frames == profForServer.frames) {
                    defaultProfile.postValue(i)
                    profileFirstLogin = i
                }
            }

            // Device-specific path, chosen when the model string from init equals BEZO_BODYCAM. A
            // profile 1280 wide is rewritten to 1200*672, and one 1920 or wider is removed after
            // the loop, so the list is not changed while it is indexed. When the default width is
            // positive and not 1200, the first rewritten profile becomes the default. For example,
            // a default of 1920*1080 with profiles [1280*720, 1920*1080] selects index 0 and drops
            // the second profile.
            if (_manufModel == BEZO_BODYCAM) {
                val reslis = profForServer.resolution.split("*")
                val xres = if (reslis.size == 2) reslis[0].toInt() else 0
                var needAddBCProfile = !(xres <= 0 || xres == 1200)
                var need12x720 = false
                var neededProfileIndex = -1
                var profstoremove = mutableListOf<CodingProfile>()
                for (i in 0.. encoderSettings.profiles.size-1) {
                    val j = encoderSettings.profiles[i]
                    val reslis2 = j.resolution.split("*")
                    val xres2 = if (reslis2.size == 2) reslis2[0].toInt() else 0
                    if (xres2 == 1280) {
                        j.name = "1200*672 ${j.frames}fps ${j.bitrate}kbps"
                        j.resolution = "1200*672"
                        j.width = 1200
                        j.height = 672
                        need12x720 = true
                        if(needAddBCProfile) {
                            neededProfileIndex = i
                            needAddBCProfile = false
                        }
                    }
                    if (xres2 >= 1920) profstoremove.add(j)
                }
                for (i in profstoremove) encoderSettings.profiles.remove(i)
                // After a rewrite, the archive width matches the narrower rewritten profiles.
                if(need12x720) settings.archiver_width = 1200
                if(neededProfileIndex>-1) {
                    defaultProfile.postValue(neededProfileIndex)
                    profileFirstLogin = neededProfileIndex
                }
            }
        } else defaultProfile.postValue(0)

        // Fills in height and width for every profile with the same parsing as processSettings,
        // where the first number goes to height.
        for(i in encoderSettings.profiles) {
            val strres = i.resolution.split(" ")[0].split("*", "x")
            i.height = strres[0].toInt()
            i.width = strres[1].toInt()
        }

        rtspList.postValue(encoderSettings.rtspsources)
        serverList.postValue(encoderServers)
        profileList.postValue(encoderSettings.profiles)
        firstLogin.postValue(false)
    }

    /**
     * Pushes the current lists and the stored target profile to the UI without changing any
     * settings.
     */
    private fun setupWithSettings() {
        //get list of servers and rtsp sources
        serverList.postValue(encoderServers)
        rtspList.postValue(encoderSettings.rtspsources)
        profileList.postValue(encoderSettings.profiles)
        defaultProfile.postValue(ph.targetProfile)
    }

    //saving settings from settings fragment
    fun saveSettings(neededRestart: Boolean) {
        // During a first login the profile picked by setupWithServer becomes the stored target.
        if(encoderSettings.isFirstLogin) ph.saveTargetProfile(profileFirstLogin)
             else if(ph.targetProfile == defaultProfile.value) ph.saveTargetProfile(defaultProfile.value ?: 0)

        var jObj = gson.convertESettingstoJSON(encoderSettings)
        // Settings are stored under "host:port" taken from the current .value of the saved login
        // fields. A value set only by postValue is not visible there until the main thread
        // dispatches it.
        ph.saveEncoderSettings(jObj, "${savedHostname.value}:${savedPort.value}")

        val list = mutableListOf<String>()
        // Always writes three servers, matching the three slots built in init.
        for(i in 0..2){
            list.add(gson.convertEncoderServertoJSON(encoderServers[i]))
        }
        ph.saveEncoderServers(list)

        // if needed restart - restart connection
        if (neededRestart) {
            // The restart always runs on the main looper 500 ms later, even when saveSettings is
            // called from another thread.
            Handler(Looper.getMainLooper()).postDelayed({
                restartConnection()
            }, 500)
        }
    }

    fun resetSettings(){
        // Marks a first login, stores that state and closes the socket, so the next settings from
        // the server are adopted whole.
        encoderSettings.isFirstLogin = true
        isFirstStart = true
        saveSettings(false)
        encoderManager.disconnect_Socket()
    }

    //reacting to pushing screen share button
    fun startScreenShare() {
        screenShare.postValue(true)
    }

    fun saveThemeColor(color: Int) {
        ph.saveEncoderColor(color)
    }

    /**
     * Does nothing unless the device is a body camera with LEDs. Each status becomes writes to LED
     * control paths, and GREEN_BLINKING turns the green LED off before writing to the blink path.
     */
    fun bodyCamCommand(status: BodyCamStatus.Companion.Statuses) {
        if(!Utils.isBodyCamDevice() || !Utils.BodyCamHasLED()) return
        when (status) {
            BodyCamStatus.Companion.Statuses.RED_ON -> {
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.RED.value, BodyCamStatus.Companion.ByteValues.VALUE_255.value)
            }
            BodyCamStatus.Companion.Statuses.RED_OFF -> {
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.RED.value, BodyCamStatus.Companion.ByteValues.VALUE_0.value)
            }
            BodyCamStatus.Companion.Statuses.GREEN_ON -> {
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.GREEN.value, BodyCamStatus.Companion.ByteValues.VALUE_255.value)
            }
            BodyCamStatus.Companion.Statuses.GREEN_OFF -> {
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.GREEN.value, BodyCamStatus.Companion.ByteValues.VALUE_0.value)
            }
            BodyCamStatus.Companion.Statuses.GREEN_BLINKING -> {
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.GREEN.value, BodyCamStatus.Companion.ByteValues.VALUE_0.value)
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.GREEN_BLINK.value, BodyCamStatus.Companion.ByteValues.VALUE_0.value)
            }
            BodyCamStatus.Companion.Statuses.ALL_OFF -> {
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.RED.value, BodyCamStatus.Companion.ByteValues.VALUE_0.value)
                sendLEDCommand(BodyCamStatus.Companion.BodycamStrings.GREEN.value, BodyCamStatus.Companion.ByteValues.VALUE_0.value)
            }
            else -> {}
        }
    }

    /**
     * Writes the given bytes to the path as a file. Any failure is only logged, so LED errors
     * never reach the caller.
     */
    private fun sendLEDCommand(command: String, value: ByteArray) {
        try {
            val fos = FileOutputStream(command)
            fos.write(value)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            Log.e("BodyCam", "LED - failed to write command to $command with $e")
        }
    }

    override fun showTextMessage(message: String) {
    }

    //Simple callback when encoder established connection
    override fun connected() {
        // Sets the connected state; the countdown value stays 0.
        encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.Connected, 0))
        isConnected.postValue(true)
    }

    //Simple callback when connection failed
    override fun connectionFailed(error: String) {
        // Resets the connection, its status and the sending flag; the error text is not used.
        isConnected.postValue(false)
        encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.Disconnected, 0))
        isSending.postValue(false)
    }

    override fun socketError() {
        // Leaves the same state as connectionFailed.
        isConnected.postValue(false)
        encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.Disconnected, 0))
        isSending.postValue(false)
    }

    override fun ReceivedAudio(array_of_shorts: ShortArray) {
    }

    override fun PTTStateChanged(pttStatus: PTT_states) {
        pttState.postValue(pttStatus)
    }

    override fun receivedMessage(message_data: ByteArray) {
    }

    /**
     * Restarts the encoder with the given profile. restarting keeps the reconnect timer idle
     * meanwhile. The shutdown argument reads as selection 0, or no recording permission, or
     * selection 1 while the user is not recording. Selection 1 with isRec true and permission
     * granted gives false. Afterwards the default server and profile are reapplied, the encoder is
     * reinitialised and brought up again, the camera reopens and focus returns to auto.
     */
    fun restartConnection(profile: Int) {
        restarting = true
        encoderManager.commonShutdown(encoderSettings.recordingSelection == 0 || !encoderSettings.recordingPermission || encoderSettings.recordingSelection == 1 && !ph.isRec)
        ptzProcessor.resetScaling()
        encoderSettings.defaultServer = ph.encoderDefaultServer
        settings.setValues(encoderSettings, encoderServers, profile)
        // Recomputed with the same rule as init, since recordingSelection may have changed.
        record.postValue((ph.isRec || encoderSettings.recordingSelection == 2) && settings.enableRecordings)

        encoderVideoDataProcessor?.InitialiseH264Encoder()

        encoderManager.commonAppearing(settings.enableRecordings && (ph.isRec || encoderSettings.recordingSelection == 2), manualDisconnected)
        needRestartCamera.postValue(true)
        focusMode.postValue(FocusModes.ModeAutoFocus)

        restarting = false
    }

    /**
     * Restarts with the target profile stored in ph.
     */
    override fun restartConnection() {
        restartConnection(ph.targetProfile)
    }

    /**
     * Frames are dropped while no processing thread exists, which is before bindView and after
     * unbindView.
     */
    override fun onReceiveVideoFrame(width: Int, height: Int, imageType: ImageType, datas: ByteArray, rotation: Int) {
        videoProcessingThread?.putVideoFrame(width, height, imageType, datas, rotation)
    }

    /**
     * Handles each frame in a fixed order: a pending local snapshot, a pending snapshot for the
     * server, a pending per-input snapshot, and finally encoding. Each request flag is cleared as
     * it is served, so one request yields one snapshot. g_want_input_snapshot holds an input index
     * while it is zero or more, and -1 means no request.
     */
    @Throws(InterruptedException::class)
    override fun onReciveDatas(width: Int, height: Int, imageType: ImageType, datas: ByteArray, aWidth: Int, aHeight: Int, adatas: ByteArray?, rotation: Int) {
        if (!inited)
            return

        if (encoderManager.g_want_save_snapshot) {
            encoderManager.g_want_save_snapshot = false
            val temp = ImageUtils().yuvToBitmap(datas, width, height)
            temp?.let {
                if (!Utils().saveImage(encoderManager.context, it)) screenShootNotSaved.postValue(true)
            }
        }
        if (encoderManager.g_want_snapshot){
            encoderManager.g_want_snapshot = false
            encoderManager.zenveria_Encoder_Send_Snapshot(encoderManager.soc, datas)
        }
        if (encoderManager.g_want_input_snapshot >=0){
            encoderManager.zenveria_Encoder_Send_Input_Snapshot(encoderManager.soc, encoderManager.g_want_input_snapshot, datas)
            encoderManager.g_want_input_snapshot = -1
        }

        // Frames reach the encoder only while live video is enabled, so snapshots still work when
        // live video is off.
        if (encoderVideoDataProcessor != null && settings.live_video_enabled)
            encoderVideoDataProcessor?.processVideoFrame(datas, width, height, imageType, aWidth, aHeight, adatas, rotation, settings.sws_scaling)
    }

    override fun onReciveImage(image: Image, rotation: Int, scaleMode: ScaleMode) {
        // The image is closed when there is no thread to take it, so its buffer returns to the
        // camera's image source instead of being held.
        if (videoProcessingThread == null){
            image.close()
            return
        }

        // The archive height is computed from the source aspect ratio for the configured archive
        // width.
        videoProcessingThread?.putImagePlaneBuffer(image,rotation,scaleMode, settings.width, settings.height, settings.archiver_width, ImageUtils().calculateArchiveHeightAgainstSourceAspect(settings.width,settings.height,settings.archiver_width), settings.enableRecordings)
    }

    override fun needRestartCamera() {
        needRestartCamera.postValue(true)
    }

    override fun received_PTZ_Message(command: Byte, data1: Byte, data2: Byte) {
        ptzProcessor.process(command, data1, data2)
    }

    override fun setScaleMode(mScaleMode: ScaleMode) {
        scaleMode.postValue(mScaleMode)
    }

    override fun setFocusMode(new_focus_mode: FocusModes) {
        focusMode.postValue(new_focus_mode)
    }

    override fun setTorchMode(new_torch_mode: TorchModes) {
        // Stores the mode in the shared settings and as defaulttorch, which the first-login path
        // of processSettings turns back into a torch mode.
        settings.torchMode = new_torch_mode
        encoderSettings.defaulttorch = new_torch_mode == TorchModes.ON
        torchMode.postValue(new_torch_mode)
    }

    override fun receivedAutoProfile() {
        // Copies the manager's current automatic-profile state into encoderSettings. It is not
        // stored until the next saveSettings.
        encoderSettings.progressiveProfile = encoderManager.progressive_change_flag
        encoderSettings.autoIncrementProfile = encoderManager.auto_decrease_flag
        encoderSettings.targetProfile = encoderManager.encoder_target_profile
        encoderSettings.profileAutoChangeTime = encoderManager.seconds_between_profile_changes
        encoderSettings.autoChangeProfile = encoderManager.auto_change_flag
    }

    override fun onCleared() {
        // true is passed to the shutdown on clear, unlike the recording-dependent value in
        // restartConnection.
        encoderManager.commonShutdown(true)
        super.onCleared()
    }

    override fun sendGPS(gpsString: String) {
        // Keeps the last string, then sends it on a new thread per message so that the caller is
        // never blocked.
        _last_gpsString = gpsString
        Thread(Runnable {
            encoderManager.zenveria_Encoder_Send_GPS_Message(encoderManager.soc,  gpsString)
        }).start()
    }

    fun sendPttRequest(pttStatus: Byte) {
        // Sent on a new background thread, like the GPS messages.
        thread() {
            encoderManager.zenveria_Encoder_Send_PTT_Request(encoderManager.soc,  pttStatus)
        }
    }

    override fun receivedYUVFrameHandler(timestamp: Long, width: Int, height: Int, data: ByteArray, imageType: ImageType) {
        Log.d("USBCamera","receivedYUVFrameHandler");
        // USB camera frames take the same path as built-in frames, with rotation fixed at 0.
        onReceiveVideoFrame(width, height, imageType, data, 0)
    }

    override fun cameraAttachingHandler(device: UsbDevice?) {
        Log.d("USBCamera","cameraAttachingHandler"+device?.productName);
        // Stored as soon as the device attaches, before cameraConnectedHandler reports it.
        settings.usbdevice = device;
    }

    override fun cameraDeattachingHandler(device: UsbDevice?) {
        Log.d("USBCamera","cameraDeattachingHandler:"+device?.productName);
    }

    override fun cameraConnectedHandler(dict: java.util.HashMap<String, Int>, device: UsbDevice) {
        Log.d("USBCamera","cameraConnectedHandler:"+device.productName);
        // After the device is stored, updateInputs reports the changed input list.
        settings.usbdevice = device;
        encoderManager.updateInputs()
    }

    override fun cameraDisconnectedHandler(dict: java.util.HashMap<String, Int>, removedcameraName: String, removedCameraId: Int) {
        Log.d("USBCamera","cameraDisconnectedHandler");
        settings.usbdevice = null;
        // When the removed USB camera was selected, switching to the back camera already calls
        // updateInputs; otherwise the list is refreshed directly.
        if (settings.currentCamera == CameraType.USBCamera){
            setCurrentCameraId(CameraType.BackCamera)
        }
        else {
            encoderManager.updateInputs()
        }
    }

    /**
     * The most recent GPS string passed to sendGPS.
     */
    var _last_gpsString = ""
    /**
     * Set in init to MANUFACTURER_MODEL and compared in setupWithServer.
     */
    var _manufModel = ""
    val BEZO_BODYCAM = "Unistrong_DSJ-UNIR5A1"

    fun bindView(){
        // Creates and starts a new processing thread on every bind, then starts the reconnect
        // timer. unbindView must run before the next bind.
        videoProcessingThread = VideoProcessingThread(this, settings)
        videoProcessingThread!!.start()
        startControlConnectionTimer()
    }

    fun unbindView(){
        if (videoProcessingThread != null){
            // Stops the thread, clears the reference so that frame callbacks drop input, and logs
            // in milliseconds how long stopping took.
            var t = Date().time
            videoProcessingThread?.stopProcessing()
            videoProcessingThread = null
            Log.d("PERFORMANCE", "stop videoProcessingThread t="+(Date().time - t))
        }
        stopControlConnectionTimer()
    }

    private fun startControlConnectionTimer() {
        // Any running timer is cancelled first, so only one timer drives controlConnection.
        stopControlConnectionTimer()
        controlConnectionTimer = Timer()
        controlConnectionTimer!!.schedule(object : TimerTask() {
            override fun run() {
                controlConnection()
            }
        }, 5000, 1000)
    }

    private fun stopControlConnectionTimer() {
        if (controlConnectionTimer != null) {
            controlConnectionTimer?.cancel()
            controlConnectionTimer = null
        }
    }

    /**
     * Runs on every timer tick. While the socket is down and no manual disconnect or restart is
     * active, the first tick starts a five-second countdown. For a countdown started at t0, the
     * tick at t0+1000 posts ConnectingIN 4 and the tick at t0+4000 posts ConnectingIN 1. At
     * t0+5000 it posts Connecting, calls connect_Socket and clears the stamp, so a failed attempt
     * starts a new countdown on the next tick.
     */
    fun controlConnection() {
        if (!encoderManager.soc.isConnected() && !manualDisconnected && !restarting) {
            val time: Long = Date().time
            if (lastTryReconnect == 0L) lastTryReconnect = time
            if (time - lastTryReconnect >= reconnectTime) {
                encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.Connecting, 0))
                encoderManager.connect_Socket()
                Log.d("KEEP_ALIVE", "CONNECTION TIMER: TRY TO CONNECT" )
                lastTryReconnect = 0L
            }else{
                if (!returnedFromBackgroundService){
                    val timeRemaining = reconnectTime - (time - lastTryReconnect)
                    var sec = timeRemaining / 1000
                    // Remaining time under one second rounds down to 0, so Connecting is shown
                    // instead of a zero countdown.
                    if (sec <= 0){
                        encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.Connecting, 0))
                    }else{
                        encoderConnectionStatus.postValue(ConnectionStatus(EnumConnectionStatus.ConnectingIN, sec.toInt()))
                    }
                }
            }
        }else{
            // When the socket is connected or reconnecting is suspended, the countdown is cleared,
            // so the next disconnection waits a full five seconds.
            lastTryReconnect = 0L
        }
    }
}
