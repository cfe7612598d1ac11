package com.zenveria.android.encoder.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.StrictMode
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.OrientationEventListener
import android.view.WindowManager

import androidx.core.app.NotificationCompat

import com.zenveria.android.R
import com.zenveria.android.combined.model.JSONConverterHelper
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.model.UICommunicationInterface
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.encoder.api.EncoderManager
import com.zenveria.android.encoder.videoprocessing.EncoderVideoDataProcessor
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.audio.PTT_states
import com.zenveria.android.encoder.videoprocessing.camera.EncoderCameraManager
import com.zenveria.android.encoder.videoprocessing.camera.ICameraListener
import com.zenveria.android.encoder.videoprocessing.camera.ScaleMode
import com.zenveria.android.viewer.model.VMServer

import java.util.Timer
import java.util.TimerTask

class ScreenShareService : Service(), UICommunicationInterface, ICameraListener{

    internal val tag = "ScreenShareService"

    companion object {

        // LOCAL CONSTANTS
        private const val extraResultCode = "RESULT_CODE"
        private const val extraData = "DATA"
        private const val screencastName = "zenveriaScreen"

        fun getStartIntent(context: Context, resultCode: Int, data: Intent): Intent {
            val intent = Intent(context, ScreenShareService::class.java)
            // This intent has no "res" extra, so binding with it alone leaves the projection
            // unstarted.
            intent.putExtra("ACTION", "START")
            intent.putExtra(extraResultCode, resultCode)
            intent.putExtra(extraData, data)
            return intent
        }
    }

    internal lateinit var mMediaProjection: MediaProjection // set in startProjection

    class ScreenBinder(private val mService: ScreenShareService) : Binder() {

        fun startService() {
            // The encoder must exist before the virtual display. The image listener calls
            // onReciveDatas, which reads the lateinit encoderVideoDataProcessor.
            mService.startEncoder()
            // Enable encoding of streaming video when the background service has started and encoder is ready
            mService.createVirtualDisplay()
        }

        fun stopService() {
            //Disable encoding streaming video when the encoder is closed, but the background service is still running
            mService.mVirtualDisplay.release()
            mService.mImageReader.close()
            mService.stopEncoder()
        }

        fun destroyService() {
            mService.stopProjection()
            mService.stopSelf()
        }

        fun changeProfile(profile: Int) {
            mService.setCurrentProfileIndex(profile)
        }
    }

    private val iBinder: IBinder = ScreenBinder(this)

    override fun onBind(intent: Intent): IBinder {

        val result = intent.getIntExtra(extraResultCode, 0)
        // Binding throws if the DATA extra is missing.
        val data = intent.getParcelableExtra<Intent>(extraData)!!
        val res = intent.getStringExtra("res")
        if (res != null) {
            // The expected form is "width x height, then a space, then fps". For example,
            // "1280x720 30" gives mWidth 1280 and mHeight 720. Without a "res" extra, the
            // projection is never started, and createVirtualDisplay would fail on the
            // uninitialised mMediaProjection and metrics.
            val res_x_fps = res.split(" ")
            val res_wxh = res_x_fps[0]
            //Some devices have the resolution as "wxh" it some as "w*h"
            val res_wxh_split =
                res_wxh.split("x", "*")
            mWidth = res_wxh_split[0].toInt()
            mHeight = res_wxh_split[1].toInt()
            //Starting data intent to get access to video stream data
            startProjection(result, data)
        }


        return iBinder
    }

    lateinit var encoderManager: EncoderManager

    private lateinit var encoderVideoDataProcessor: EncoderVideoDataProcessor

    override fun onCreate() {
        super.onCreate()
        // This removes every StrictMode thread check for the thread that creates the service.
        val policy =
            StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // The channel and the foreground state are only set up on API 26 and later. Below that,
        // the service runs without a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                screencastName,
                tag,
                NotificationManager.IMPORTANCE_NONE
            )
            channel.setLightColor(getColor(R.color.colorAccent))
            channel.setShowBadge(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            val notification: Notification = NotificationCompat.Builder(this, screencastName)
                .setContentTitle(getString(R.string.screen_share))
                .setContentText(getString(R.string.service_capture))
                .setSmallIcon(R.mipmap.launcher_foreground)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build()
            // 101 is the notification id that stopForeground later removes.
            startForeground(101, notification)
        }
    }

    private var backgroundWorking = false
    private val gson = JSONConverterHelper()
    private var needReconnect = false
    private var controlConnectionTimer: Timer? = null


    /**
     * Loads the stored encoder settings and servers, starts the encoder
     * and schedules a timer that reconnects while the connection is down.
     */
    fun startEncoder() {
        val context: Context = this
        val encoderSettings: String
        val encoderServers: List<String>
        ph = PreferencesHelper(context)
        settings = Settings.getSingletonObject()

        //Get list of camera - need for select correct camera from android camera manager if need
        settings.encoder_full_inputs = EncoderCameraManager.getCameraList(context)

        //Get current settings and servers
        encoderSettings = ph.encoderSettings ?: "{}" //default "empty" value
        encoderServers = ph.encoderServers

        //Convert LocalServer to list of servers
        val servers: MutableList<VMServer> = ArrayList<VMServer>()

        // ph.encoderServers must hold at least 3 entries. Blank entries become placeholder servers
        // named "Server 1" to "Server 3".
        for (i in 0..2) {
            //If empty - adding default name, else JSON content
            val srv: VMServer = if (encoderServers[i].isBlank()) {
                val tmp = VMServer()
                tmp.username = "Server " + (i + 1)
                tmp
            } else {
                gson.convertJSONtoServer(encoderServers[i])
            }
            servers.add(srv)
        }
        //Translation
        val s = gson.convertJSONtoESettings(encoderSettings)

        //Loading Application settings to class
        settings.setValues(s, servers, ph.targetProfile)

        //Init the main components of encoder
        encoderManager = EncoderManager(this, settings, context)

        //Get audio and video frames from Android manager and send it to encoder
        encoderVideoDataProcessor = EncoderVideoDataProcessor(settings, encoderManager)

        //Init Encoder
        encoderVideoDataProcessor.connect()

        //Start encoder
        encoderManager.commonAppearing(
            isRec = false,
            manualDisconnect = false
        )

        backgroundWorking = true
        needReconnect = true

        controlConnectionTimer = Timer()


            // The first check runs 5 s after start and then every 5 s, on the Timer thread rather
            // than mHandler. It reconnects only while needReconnect is set and no connection is
            // reported.
            controlConnectionTimer!!.schedule(
                object : TimerTask() {
                    override fun run() {
                        if (needReconnect && !isConnected) {
                            encoderManager.commonAppearing(
                                isRec = false,
                                manualDisconnect = false
                            )
                        }
                    }
                }, 5000, 5000
            )


    }

    fun stopEncoder(){
        encoderVideoDataProcessor.disconnect()
        encoderManager.commonShutdown(false)
        // Clearing the flag also stops a timer tick that has already fired from reconnecting.
        needReconnect = false
        if (controlConnectionTimer != null) controlConnectionTimer!!.cancel()


        // true also removes the foreground notification.
        stopForeground(true)
    }


    private var mDensity = 0
    internal lateinit var mDisplay: Display
    internal lateinit var mVirtualDisplay: VirtualDisplay
    /**
     * A Handler built without a looper uses the looper of the constructing thread. All display,
     * reader and projection callbacks are therefore serialised on it.
     */
    internal var mHandler = Handler()

    private var mWidth = 640
    private var mHeight = 480

    private lateinit var metrics: DisplayMetrics
    private lateinit var ph:PreferencesHelper
    private var isConnected = false
    internal var mRotation = 0
    internal lateinit var mOrientationChangeCallback: OrientationEventListener
    lateinit var settings: Settings

    internal lateinit var mImageReader: ImageReader


    private fun startProjection(
        resultCode: Int,
        data: Intent
    ) {
        val mpManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mMediaProjection = mpManager.getMediaProjection(resultCode, data)

        metrics = DisplayMetrics()
        val wmgr =
            getSystemService(WINDOW_SERVICE) as WindowManager
        mDisplay = wmgr.defaultDisplay
        mDisplay.getRealMetrics(metrics)


        //Change orientation-handler for showing screencast in correct orientation
        mOrientationChangeCallback = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val rotation: Int = mDisplay.rotation
                // Only a change in Display.rotation triggers a rebuild, not every sensor angle.
                // The new display reuses the current mWidth and mHeight.
                if (rotation != mRotation) {
                    mRotation = rotation
                    try {
                        // clean up
                        if (::mVirtualDisplay.isInitialized) mVirtualDisplay.release()
                        if (::mImageReader.isInitialized) mImageReader.close()
                        // re-create virtual display depending on device width / height ---
                        createVirtualDisplay()
                    } catch (e: Exception) {
                        Log.e(tag, e.toString())
                    }
                }
            }
        }
        // Without an orientation sensor, the display is never rebuilt on rotation.
        if (mOrientationChangeCallback.canDetectOrientation()) {
            mOrientationChangeCallback.enable()
        }

        mMediaProjection.registerCallback(
            object : MediaProjection.Callback() {
                override fun onStop() {
                    super.onStop()
                    // The listener is cleared before the reader closes, so no frame callback
                    // reaches a closed reader. The callback unregisters itself, so it runs once.
                    mHandler.post {
                        if (::mVirtualDisplay.isInitialized) mVirtualDisplay.release()
                        if (::mImageReader.isInitialized) mImageReader.setOnImageAvailableListener(null, null)
                        if (::mImageReader.isInitialized) mImageReader.close()
                        if (::mOrientationChangeCallback.isInitialized) mOrientationChangeCallback.disable()
                        mMediaProjection.unregisterCallback(this)
                    }
                }
            }, mHandler
        )
    }

    private fun stopProjection() {
        // The stop is posted to the same handler, so it runs after pending frame and cleanup work.
        // The guard covers binds that never started a projection.
        mHandler.post { if (::mMediaProjection.isInitialized) mMediaProjection.stop() }
    }

    @SuppressLint("WrongConstant")
    internal fun createVirtualDisplay() {
        mDensity = metrics.densityDpi
        // RGBA_8888 has the same byte order that copyPixelsFromBuffer expects for an ARGB_8888
        // bitmap. The lint suppression is needed because PixelFormat.RGBA_8888 is not an
        // ImageFormat constant.
        mImageReader = ImageReader.newInstance(
            mWidth, mHeight,
            PixelFormat.RGBA_8888, 5
        )

        mVirtualDisplay = mMediaProjection.createVirtualDisplay(
            screencastName, mWidth, mHeight,
            mDensity, virtualDisplayFlags, mImageReader.surface, null, mHandler
        )

        mImageReader.setOnImageAvailableListener({ _ ->
            var image: Image? = null
            try {
                // Older queued frames are dropped, and only the newest is used. This returns null
                // when no new frame is queued.
                image = mImageReader.acquireLatestImage()
                if (image != null) {
                    // if clientConnected = true - start sending frame
                    if (clientConnected) {
                        val planes = image.planes
                        val buffer = planes[0].buffer
                        val pixelStride = planes[0].pixelStride
                        val rowStride = planes[0].rowStride
                        // The row stride can exceed pixelStride * width. The gap is added to the
                        // bitmap width so copyPixelsFromBuffer consumes whole rows. For example,
                        // width 640, pixelStride 4 and rowStride 2624 give a padding of 64 bytes,
                        // so the bitmap is 640 + 64 / 4 = 656 pixels wide.
                        val rowPadding = rowStride - pixelStride * image.width

                        // create bitmap
                        val bmp = Bitmap.createBitmap(
                            image.width + rowPadding / pixelStride,
                            image.height, Bitmap.Config.ARGB_8888
                        )
                        bmp.copyPixelsFromBuffer(buffer)
                        val utilities = Utils()
                        // The conversion reads only the image's own width of each row, so the
                        // padding columns never reach the encoder.
                        val bf = utilities.convertRGBtoNV21(bmp, image.width, image.height)
                        onReciveDatas(
                            image.width,
                            image.height,
                            ImageType.NV21,
                            bf,
                            0,
                            0, null, 0
                        )
                    }
                    // The image is closed even when no viewer is connected. The reader holds at
                    // most 5 images, and acquiring stops once they are all held.
                    image.close()
                }
            } catch (e: Exception) {
                Log.e(tag, e.toString())
                // A frame that failed is closed too, or the reader runs out of its 5 images.
                image?.close()
            }
        }, mHandler)
    }

    /**
     * A true extra is sent on connect and false on any failure.
     */
    private fun sendMessage(status: Boolean) {
        val intent = Intent("ScreenData")
        intent.putExtra("DATA", status)
        sendBroadcast(intent)
    }

    private fun restart() {
        val servers: MutableList<VMServer> = ArrayList<VMServer>()
        val encoderServers = ph.encoderServers
        for (i in 0..2) {
            //If empty - adding default name, else JSON content
            val srv: VMServer = if (encoderServers[i].isBlank()) {
                val tmp = VMServer()
                tmp.username = "Server " + (i + 1)
                tmp
            } else {
                gson.convertJSONtoServer(encoderServers[i])
            }
            servers.add(srv)
        }

        // The order is shutdown, then encoder reinitialisation, then reconnect.
        encoderManager.commonShutdown(false)
        encoderVideoDataProcessor.InitialiseH264Encoder()

        encoderManager.commonAppearing(
            isRec = false,
            manualDisconnect = false
        )
    }

    /**
     * Called when we have connected to server
     */
    override fun connected() {
        isConnected = true
        sendMessage(true)
    }

    /**
     * Called, when error in connection occured
     *
     * @param error - error description
     */
    override fun connectionFailed(error: String) {
        isConnected = false
        sendMessage(false)
    }

    /**
     * Called, when error in socket receiving and procession occured
     */
    override fun socketError() {
        isConnected = false
        sendMessage(false)
    }

    override fun restartConnection() {
    }

    override fun setCurrentProfileIndex(new_profile: Int) {
        // The index is saved before it is looked up. It must be valid for settings.profiles,
        // because the lookup is outside the try.
        ph.saveTargetProfile(new_profile)
        val res = settings.profiles[new_profile].resolution
        val res_x_fps = res.split(" ")
        val res_wxh = res_x_fps[0]
        //Some devices have the resolution as "wxh" it some as "w*h"
        val res_wxh_split =
            res_wxh.split("*", "x")
        mWidth = res_wxh_split[0].toInt()
        mHeight = res_wxh_split[1].toInt()
        try {
            // clean up
            mVirtualDisplay.release()
            mImageReader.close()
            // re-create virtual display depending on device width / height ---
            createVirtualDisplay()

            // Settings change only after the display has been rebuilt. If rebuilding throws,
            // settings keep the old profile and the encoder is not restarted, but mWidth and
            // mHeight already hold the new size.
            settings.curProfile = new_profile
            settings.width = mWidth
            settings.height = mHeight
            settings.fps = settings.profiles[new_profile].frames
            settings.kbps = settings.profiles[new_profile].bitrate
            settings.profile = settings.profiles[new_profile]

            // This runs after the settings update, so the H264 encoder is reinitialised with the
            // new size, fps and bitrate.
            restart()
        } catch (e: Exception) {
            Log.e(tag, e.toString())
        }
    }

    override fun needRestartCamera() {

    }

    override fun setCurrentCameraId(newCameraId: Int) {
    }

    /**
     * PTT state changed
     *
     * @param pttStatus - current PTT status
     */
    override fun PTTStateChanged(pttStatus: PTT_states) {

    }

    /**
     * Receiving shorts audio data
     *
     * @param array_of_shorts - audio data buffer
     */
    override fun ReceivedAudio(array_of_shorts: ShortArray) {

    }

    override fun setRecordingState(state: Boolean) {

    }

    /**
     * method, called when we need to show some message for user
     */
    override fun showTextMessage(message: String) {

    }

    override fun receivedMessage(message_data: ByteArray) {

    }

    override fun received_PTZ_Message(command: Byte, data1: Byte, data2: Byte) {
    }

    override fun receivedAutoProfile() {

    }

    /**
     * Video frame callback
     *
     * @param width
     * @param height
     * @param imageType
     * @param datas     - video data buffer
     * @param rotation
     */
    override fun onReceiveVideoFrame(
        width: Int,
        height: Int,
        imageType: ImageType, datas: ByteArray, rotation: Int
    ) {
        //Video callback doesn't used
    }

    override fun processSettings(configString: String) {
        //not used here
    }

    private var clientConnected = false
    override fun isViewerConnected(value: Boolean) {
        clientConnected = value
    }

    override fun onReciveImage(
        image: Image,
        rotation: Int,
        scaleMode: ScaleMode
    ) {
        //not used here
    }

    /**
     * Passes a received frame on to the video processor for encoding
     *
     * @param width     - width of received video frame
     * @param height    - height of received video frame
     * @param imageType - image type of the frame buffer
     * @param datas     - frame buffer
     */
    @Throws(InterruptedException::class)
    override fun onReciveDatas(
        width: Int,
        height: Int,
        imageType: ImageType,
        datas: ByteArray,
        aWidth: Int,
        aHeight: Int,
        adatas: ByteArray?,
        rotation: Int
    ) {
        encoderVideoDataProcessor.processVideoFrame(
            datas, width, height, imageType, aWidth, aHeight,
            adatas, rotation, settings.sws_scaling
        )
    }

    private val virtualDisplayFlags: Int
        get() = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY or
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC

}
