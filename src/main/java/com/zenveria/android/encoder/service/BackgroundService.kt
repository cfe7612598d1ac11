/*
 * Runs the encoder pipeline headless inside a foreground service that clients control through its
 * binder. startStreaming fills the shared Settings from stored preferences, then builds the
 * pipeline in order: an EncoderManager that reports link events back to this service, an
 * EncoderVideoDataProcessor, a VideoProcessingThread, and an EncoderCameraManager with a detached
 * view. Camera images reach onReciveImage and go to the processing thread, converted frames come
 * back through onReciveDatas to the processor, and USB frames enter through
 * receivedYUVFrameHandler. The link callbacks maintain isConnected, which a timer polls to
 * reconnect; stopStreaming tears the pipeline down in reverse order.
 */
package com.zenveria.android.encoder.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.media.Image
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.app.NotificationCompat

import com.zenveria.android.R
import com.zenveria.android.combined.model.JSONConverterHelper
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.model.UICommunicationInterface
import com.zenveria.android.encoder.api.EncoderManager
import com.zenveria.android.encoder.videoprocessing.EncoderVideoDataProcessor
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.VideoProcessingThread
import com.zenveria.android.encoder.videoprocessing.audio.PTT_states
import com.zenveria.android.encoder.videoprocessing.camera.EncoderCameraManager
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import com.zenveria.android.encoder.videoprocessing.usbcamera.IUSBCameraCalback
import com.zenveria.android.encoder.videoprocessing.usbcamera.USBCameraManager
import com.zenveria.android.viewer.model.VMServer

import java.util.Timer
import java.util.TimerTask

/**
 * Foreground service of the encoder's background mode: while the app is in the background it keeps streaming the
 * current camera of the shared Settings to the server, with an encoder of its own built from the stored settings
 * (as ScreenShareService does for the screen). The fragment shuts its own connection down before it starts this
 * one, and restarts it after serviceStopStreaming.
 */
class BackgroundService : Service(), UICommunicationInterface, ICameraListener, IUSBCameraCalback {

    companion object {
        const val TAG = "BackgroundService"
        private const val channelId = "zenveriaBackground"
        /**
         * Id of the ongoing notification posted in onCreate; stopForeground(true) in stopStreaming
         * removes it.
         */
        private const val notificationId = 102
    }

    inner class EmbeddedBinderClass : Binder() {
        // isRec asks for local recording as well (when recordings are enabled); profile is the coding profile index.
        fun serviceStartStreaming(isRec: Boolean, profile: Int) {
            startStreaming(isRec, profile)
        }

        fun serviceStopStreaming() {
            stopStreaming()
        }

        fun isBackgroundRunning(): Boolean = backgroundRunning
    }

    private val binder = EmbeddedBinderClass()
    private val gson = JSONConverterHelper()
    /**
     * The process-wide Settings object; startStreaming overwrites its values, and every other
     * holder of the singleton then sees them.
     */
    var settings: Settings = Settings.getSingletonObject()
    private var encoderManager: EncoderManager? = null
    private var encoderVideoDataProcessor: EncoderVideoDataProcessor? = null
    private var videoProcessingThread: VideoProcessingThread? = null
    private var cameraManager: EncoderCameraManager? = null
    private var controlConnectionTimer: Timer? = null
    @Volatile private var backgroundRunning = false
    /**
     * Written by the link callbacks and read by the timer thread, so it is volatile.
     */
    @Volatile private var isConnected = false

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        // Started with startForegroundService, so the service must be in the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, TAG, NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.encoder_title))
            .setContentText(getString(R.string.cd_background))
            .setSmallIcon(R.mipmap.launcher_foreground)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .build()
        startForeground(notificationId, notification)
    }

    /**
     * Loads the stored settings and servers with the given profile, connects, and opens the current camera without a
     * preview; a timer reconnects every 5 s while the link is down.
     */
    @Synchronized
    fun startStreaming(isRec: Boolean, profile: Int) {
        // A second start while already streaming does nothing; @Synchronized keeps it from
        // interleaving with stopStreaming.
        if (backgroundRunning) return
        val ph = PreferencesHelper(this)
        settings.encoder_full_inputs = EncoderCameraManager.getCameraList(this)
        val servers: MutableList<VMServer> = ArrayList()
        // At most three slots are read, and a blank entry becomes an empty VMServer so list
        // indices still match slots: ["", a, b] gives an empty slot 0.
        for (s in ph.encoderServers.take(3)) servers.add(if (s.isBlank()) VMServer() else gson.convertJSONtoServer(s))
        // A missing stored value is parsed as an empty JSON object rather than null.
        val encoderSettings = gson.convertJSONtoESettings(ph.encoderSettings ?: "{}")
        encoderSettings.defaultServer = ph.encoderDefaultServer
        settings.setValues(encoderSettings, servers, profile)

        val manager = EncoderManager(this, settings, this)
        encoderManager = manager
        encoderVideoDataProcessor = EncoderVideoDataProcessor(settings, manager).also { it.connect() }
        videoProcessingThread = VideoProcessingThread(this, settings).also { it.start() }
        // Recording is requested only when both the caller and the settings allow it: isRec true
        // with enableRecordings false connects without recording.
        manager.commonAppearing(isRec && settings.enableRecordings, false)

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The FrameLayout is never attached to a window, so the camera runs with no on-screen
        // preview.
        cameraManager = EncoderCameraManager(settings, FrameLayout(this), this, this, null, wm,
            USBCameraManager.singletonObject(this, this)).also { it.startVideoStreaming() }

        // Set only after the pipeline exists; camera frames that arrive earlier still reach the
        // processing thread, which was started above.
        backgroundRunning = true
        // The Timer runs on its own thread: the first check comes 5 s after start, then every 5 s,
        // reconnecting while isConnected is false.
        controlConnectionTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    if (backgroundRunning && !isConnected) manager.commonAppearing(isRec && settings.enableRecordings, false)
                }
            }, 5000, 5000)
        }
        Log.d(TAG, "background streaming started")
    }

    /** Closes the camera, the encoder and the link; does nothing when not streaming. */
    @Synchronized
    fun stopStreaming() {
        if (!backgroundRunning) return
        backgroundRunning = false
        // The timer is cancelled first, so no reconnect attempt races the teardown below.
        controlConnectionTimer?.cancel()
        controlConnectionTimer = null
        // The camera stops before the processing thread, so no new images are queued into a
        // stopped thread.
        cameraManager?.stopVideoStreaming()
        cameraManager = null
        videoProcessingThread?.stopProcessing()
        videoProcessingThread = null
        encoderVideoDataProcessor?.disconnect()
        // With no processor or no hardware encoder, the safe calls skip this step.
        encoderVideoDataProcessor?.hw_encoder?.InitiateStop()
        encoderManager?.commonShutdown(true)
        try {
            // A failure here is only logged, so the service still leaves the foreground below.
            encoderManager?.disconnect_Socket()
        } catch (e: Exception) {
            Log.e(TAG, "cannot disconnect - not connected")
        }
        isConnected = false
        stopForeground(true)
        Log.d(TAG, "background streaming stopped")
    }

    override fun onDestroy() {
        // stopStreaming returns at once when not streaming, so destroying an idle service only
        // calls super.
        stopStreaming()
        super.onDestroy()
    }

    // UICommunicationInterface
    override fun connected() {
        isConnected = true
    }

    override fun socketError() {
        isConnected = false
    }

    override fun connectionFailed(error: String) {
        isConnected = false
    }

    override fun isViewerConnected(value: Boolean) {}
    override fun setRecordingState(state: Boolean) {
        // A recording request turns on the archive only when recordings are enabled: true with
        // enableRecordings false turns it off.
        encoderManager?.turnOnArchive(state && settings.enableRecordings)
    }

    override fun showTextMessage(message: String) {}
    override fun processSettings(configString: String) {}
    override fun setCurrentProfileIndex(new_profile: Int) {}
    override fun setCurrentCameraId(newCameraId: Int) {}
    override fun receivedMessage(message_data: ByteArray) {}
    override fun receivedAutoProfile() {}

    /**
     * Shuts the link down, re-initialises the encoder in between, and reconnects without recording
     * whatever isRec was.
     */
    override fun restartConnection() {
        encoderManager?.let {
            it.commonShutdown(false)
            encoderVideoDataProcessor?.InitialiseH264Encoder()
            it.commonAppearing(false, false)
        }
    }

    override fun ReceivedAudio(array_of_shorts: ShortArray) {}
    override fun received_PTZ_Message(command: Byte, data1: Byte, data2: Byte) {}
    override fun PTTStateChanged(pttStatus: PTT_states) {}

    // ICameraListener: frames of the camera, converted by the processing thread, go to the encoder.
    override fun onReciveImage(image: Image, rotation: Int, scaleMode: ScaleMode) {
        val thread = videoProcessingThread
        if (thread == null) {
            // Closing releases the image when there is no processing thread, either before start
            // or after stop.
            image.close()
            return
        }
        thread.putImagePlaneBuffer(image, rotation, scaleMode, settings.width, settings.height, settings.width,
            settings.height, false)
    }

    @Throws(InterruptedException::class)
    override fun onReciveDatas(width: Int, height: Int, imageType: ImageType, datas: ByteArray, aWidth: Int,
                               aHeight: Int, adatas: ByteArray?, rotation: Int) {
        // Converted frames are dropped while live video is disabled.
        if (settings.live_video_enabled)
            encoderVideoDataProcessor?.processVideoFrame(datas, width, height, imageType, aWidth, aHeight, adatas,
                rotation, settings.sws_scaling)
    }

    override fun onReceiveVideoFrame(width: Int, height: Int, imageType: ImageType, datas: ByteArray, rotation: Int) {
        videoProcessingThread?.putVideoFrame(width, height, imageType, datas, rotation)
    }

    override fun needRestartCamera() {}

    // IUSBCameraCalback: the USB camera delivers its frames here while the service streams from it.
    override fun cameraAttachingHandler(device: UsbDevice?) {
        // Tracks the current USB device in the shared settings; a disconnection clears it.
        settings.usbdevice = device
    }

    override fun cameraConnectedHandler(dict: HashMap<String, Int>, device: UsbDevice) {
        settings.usbdevice = device
    }

    override fun cameraDisconnectedHandler(dict: HashMap<String, Int>, removedcameraName: String, removedCameraId: Int) {
        settings.usbdevice = null
    }

    override fun cameraDeattachingHandler(device: UsbDevice?) {}

    override fun receivedYUVFrameHandler(timestamp: Long, width: Int, height: Int, data: ByteArray, imageType: ImageType) {
        // USB frames carry no rotation, so 0 is passed.
        onReceiveVideoFrame(width, height, imageType, data, 0)
    }
}
