/*
 * Holds one shared, mutable set of encoder, viewer and recording options: field defaults apply at
 * construction, and setValues then overwrites most of them from an EncoderSettings record, a
 * server list and a chosen profile index. setValues copies the profile, server, audio, recording
 * and profile-switching options. It parses the profile resolution into width, height and aspect,
 * then rebuilds the selectable camera inputs and checks the current camera against them.
 * updateInputsList filters encoder_full_inputs into encoder_inputs by RTSP source addresses,
 * internal camera count and the attached USB device, and it also runs whenever usbdevice is
 * assigned, so encoder_full_inputs must be filled first for any inputs to appear.
 */
package com.zenveria.android.combined.model

import android.hardware.usb.UsbDevice
import android.util.Log
import com.zenveria.android.encoder.model.CodingProfile
import com.zenveria.android.encoder.model.EncoderSettings
import com.zenveria.android.encoder.model.RTSPServer
import com.zenveria.android.encoder.videoprocessing.audio.AudioInputType
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.encoder.videoprocessing.camera.TorchModes
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.model.VMServer
import uk.org.zenveria.rtsplib.RTSPVideoPlayer

/**
 * Fields are plain public vars with no locking; only creation of the shared instance is
 * synchronized.
 */
class Settings {

    companion object {
        private var settings: Settings? = null
        /**
         * Synchronizing on the companion makes the null check and creation atomic, so concurrent
         * first callers all receive the same instance.
         */
        @Synchronized
        fun getSingletonObject(): Settings {
            if (settings == null) {
                settings = Settings()
            }
            return settings!!
        }
        const val RTSP_UDP = 1
        const val RTSP_TCP = 2
        const val RTSP_OTHER = 3
    }

    var render_mode: RTSPVideoPlayer.RENDER_MODE = RTSPVideoPlayer.RENDER_MODE.LIVE555_NALS_THEN_HW_DECODER

    /**
     * Any assignment, including null, rebuilds encoder_inputs so the USB entry appears or
     * disappears with the device.
     */
    var usbdevice: UsbDevice? = null
        set(value) {
            field = value
            updateInputsList()
        }

    var width: Int = 176
    var height: Int = 144
    /**
     * Computed once from the defaults (176 / 144 ≈ 1.222) and not tied to later width or height
     * changes; setValues recomputes it after parsing the resolution.
     */
    var aspect: Double = (width * 1.0) / (height * 1.0)
    var rotation = 0
    /**
     * Keyed by CameraType ordinal; insertion order follows updateInputsList: back, front, RTSP
     * 1–3, Camera2–4, then USB.
     */
    var encoder_inputs: MutableMap<Int, String> = LinkedHashMap()
    var encoder_full_inputs: Map<CameraType, String> = LinkedHashMap()
    var curProfile: Int = 0
    var curServer: Int = 0

    var profile: CodingProfile = CodingProfile()
    var server: VMServer = VMServer()
    var kbps: Int = 100
    var fps: Int = 6

    var archiver_width: Int = 1280;
    var archiver_kbps: Int = 1000;
    var archiver_fps: Int = 15;

    var autoConnect = true

    var enableOverlay = false
    var enableRecordings = false

    var profiles: List<CodingProfile> = ArrayList()
    var recdir = ""
    var internalStoreage = ""
    var externalStorage = ""

    var rtspsources: List<RTSPServer> = ArrayList()

    var recording_folder: String = ""
    var recording_max_size_gb: Float = 1.0f
    var av_recording_selection = "both"
    var pre_event_buffer_duration = 0
    var pre_event_buffer = false
    var imei: String? = null
    var phone_number: String? = null
    var stream_id = "demo_user1"
    var enable_amr_stream = true
    val amr_mode = 7
    var archive_audio = true
    var ptt_audio_enabled = true
    var ptt_press_and_hold = true
    var live_audio_enabled = true
    var live_video_enabled = true
    var profile_change_timer_start_time = 0L

    var sendLocation = false
    var use_h265 = false

    var currentCamera = CameraType.BackCamera
    var connectionType = ConnectionType.NoEncryption
    var hostname = ""
    var port: String = "8000"
    var audiotype = AudioInputType.Microphone
    var enable_bluetooth = false


    var gain = 100
    var leftHand = false


    var autoIncrementProfile = false
    var autoChangeProfile = false
    var progressiveProfile = false
    var targetProfile = 0
    var autoDecreaseDelay = 10
    var autoChangeTime = 30

    var torchMode = TorchModes.OFF

    var internalCameraCounts = 2
    var enableExternalCameras = false
        private set

    var useExternalStoreage = true

    fun updateInputsList() {
        // With no full inputs known, encoder_inputs keeps whatever it held before.
        if (encoder_full_inputs.size > 0) {
            // A new map replaces the old one, so any reference taken earlier to the previous map
            // still sees its old entries.
            encoder_inputs = LinkedHashMap()
            encoder_full_inputs[CameraType.BackCamera]?.also {
                encoder_inputs[CameraType.BackCamera.ordinal] = it
            }
            encoder_full_inputs[CameraType.FrontCamera]?.also {
                encoder_inputs[CameraType.FrontCamera.ordinal] = it
            }
            // An RTSP input is offered only if its source slot exists and has a non-empty address;
            // for example, with two sources whose second address is empty, only RTSPCamera1 is
            // added.
            if (rtspsources.size > 0 && rtspsources[0].address.isNotEmpty()) {
                encoder_full_inputs[CameraType.RTSPCamera1]?.let {
                    encoder_inputs[CameraType.RTSPCamera1.ordinal] = it
                }
            }
            if (rtspsources.size > 1 && rtspsources[1].address.isNotEmpty()) {
                encoder_full_inputs[CameraType.RTSPCamera2]?.let {
                    encoder_inputs[CameraType.RTSPCamera2.ordinal] = it
                }
            }
            if (rtspsources.size > 2 && rtspsources[2].address.isNotEmpty()) {
                encoder_full_inputs[CameraType.RTSPCamera3]?.let {
                    encoder_inputs[CameraType.RTSPCamera3.ordinal] = it
                }
            }
            encoder_full_inputs[CameraType.Camera2]?.also {
                // The count includes back and front, so Camera2 needs at least 3; with the default
                // of 2, none of Camera2–4 are listed.
                if(internalCameraCounts > 2) encoder_inputs[CameraType.Camera2.ordinal] = it
            }
            encoder_full_inputs[CameraType.Camera3]?.also {
                if(internalCameraCounts > 3) encoder_inputs[CameraType.Camera3.ordinal] = it
            }
            encoder_full_inputs[CameraType.Camera4]?.also {
                if(internalCameraCounts > 4) encoder_inputs[CameraType.Camera4.ordinal] = it
            }

            encoder_full_inputs[CameraType.USBCamera]?.also {
                // The device's product name, when present, is used as the label instead of the
                // stored one.
                if (usbdevice != null) {
                    if (usbdevice!!.productName != null) encoder_inputs[CameraType.USBCamera.ordinal] = usbdevice!!.productName!!
                    else encoder_inputs[CameraType.USBCamera.ordinal] = it
                }
            }

        }
    }

    var sws_scaling = 2

    fun setValues(encoderSettings: EncoderSettings, encoderServers: List<VMServer>, defaultProfile: Int) {
        Log.d("RESTART","SET VALUES WORK")
        // Without recording permission, the archiver width is reset to its 1280 default.
        if (!encoderSettings.recordingPermission) archiver_width = 1280
        curProfile = defaultProfile
        // defaultProfile must index encoderSettings.profiles; otherwise the exception leaves
        // archiver_width and curProfile already changed and everything after unchanged.
        profile = encoderSettings.profiles[curProfile]
        profiles = encoderSettings.profiles
        rtspsources = encoderSettings.rtspsources
        // "1280x720" gives 1280 and 720, but "1280 x 720" splits into "1280", "", "", "720", so
        // the empty second part fails to parse and the fallback is used; fewer than two parts
        // leave width and height as they were.
        val ress = profile.resolution.split("*", " ", "x")
        if (ress.size >= 2) {
            try {
                width = ress[0].toInt()
                height = ress[1].toInt()
            } catch (e: Exception) {
                width = 640
                height = 480
            }

        }

        // For example, 1280 / 720 ≈ 1.778; a height of 0 yields Infinity or NaN in double
        // arithmetic rather than an exception.
        aspect = (width * 1.0) / (height * 1.0)
        fps = profile.frames
        curServer = encoderSettings.defaultServer
        // curServer must be a valid index into encoderServers, or this throws after the profile
        // fields are set.
        server = encoderServers[curServer]
        hostname = server.host
        connectionType = ConnectionType.get(server.encryption)
        stream_id = server.encoderId
        Log.d("STREAM ID", "STREAM ID="+stream_id)
        port = server.port.toNormalString()
        kbps = profile.bitrate
        live_audio_enabled = encoderSettings.liveAudio
        live_video_enabled = encoderSettings.liveVideo
        // The AMR stream follows the live audio switch rather than a separate setting.
        enable_amr_stream = encoderSettings.liveAudio
        ptt_audio_enabled = encoderSettings.pttAudio
        ptt_press_and_hold = encoderSettings.pttPress
        use_h265 = encoderSettings.h265
        pre_event_buffer = encoderSettings.preeventBuffer
        pre_event_buffer_duration = encoderSettings.preeventBufferDuration
        autoConnect = encoderSettings.autoConnect
        archive_audio = encoderSettings.recordAudio
        enable_bluetooth = encoderSettings.btMic
        // Any non-zero recording selection turns recordings on.
        enableRecordings = encoderSettings.recordingSelection != 0
        // The division happens before toFloat, so if archivemaxsize is an integer, 1500 gives 1.0
        // rather than 1.5.
        recording_max_size_gb = (encoderSettings.archivemaxsize / 1000).toFloat()

        enableOverlay = encoderSettings.dateTimeOverlay
        rotation = encoderSettings.layout
        sendLocation = encoderSettings.sendlocation
        leftHand = encoderSettings.leftHand
        autoIncrementProfile = encoderSettings.autoIncrementProfile
        autoChangeProfile = encoderSettings.autoChangeProfile
        progressiveProfile = encoderSettings.progressiveProfile
        autoDecreaseDelay = encoderSettings.profileDecreaseTime
        autoChangeTime = encoderSettings.profileAutoChangeTime
        targetProfile = encoderSettings.targetProfile
        torchMode = if (encoderSettings.defaulttorch) TorchModes.ON else TorchModes.OFF

        // Runs after rtspsources is replaced, since the RTSP entries depend on it, and before the
        // camera check below, which reads the result.
        updateInputsList()
        // An unknown videosource value falls back to the back camera.
        currentCamera = CameraType.getByValue(encoderSettings.videosource) ?: CameraType.BackCamera
        // A selected camera that was filtered out, such as an RTSP slot with an empty address, is
        // replaced by the back camera, even if the back camera itself is not listed.
        if (encoder_inputs[currentCamera.ordinal] == null) {
            currentCamera = CameraType.BackCamera

        }

        useExternalStoreage = encoderSettings.useExternalStoreage

        // Each scaling selection index maps to a power-of-two scaling flag
        sws_scaling = 2
        // Selection n gives 2 to the power n, so 3 gives 8; values outside 0–10 keep the 2
        // assigned just above.
        when (encoderSettings.scalingSelection) {
            0 -> sws_scaling = 1
            1 -> sws_scaling = 2
            2 -> sws_scaling = 4
            3 -> sws_scaling = 8
            4 -> sws_scaling = 16
            5 -> sws_scaling = 32
            6 -> sws_scaling = 64
            7 -> sws_scaling = 128
            8 -> sws_scaling = 256
            9 -> sws_scaling = 512
            10 -> sws_scaling = 1024
        }
        // Same order as R.array.fpsOptions; any other selection gives 10 fps.
        archiver_fps = when (encoderSettings.fpsSelection) { 0 -> 10; 1 -> 15; 2 -> 20; 3 -> 25; 4 -> 30; else -> 10 }
    }

}
