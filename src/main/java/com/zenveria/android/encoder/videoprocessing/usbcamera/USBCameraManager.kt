/*
 * Tracks USB cameras through a USBMonitor and streams frames from one of them at a time to an
 * IUSBCameraCalback listener. The monitor's attach event requests permission, and its connect
 * event opens the camera in a UVCCameraHandler, records product name to device id in
 * deviceDictionary and reports the map. Disconnect goes through removeCamera, which drops the
 * handler and map entry and destroys the camera. startStreaming maps an id to a product name and
 * then to a handler, stops the selected camera and starts the new one, whose onFrame copies each
 * frame and forwards it. One shared instance comes from singletonObject, which re-points its
 * context and listener on later calls.
 */
package com.zenveria.android.encoder.videoprocessing.usbcamera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.usb.UsbDevice
import android.util.Log
import com.serenegiant.usb.IFrameCallback
import com.serenegiant.usb.Size
import com.serenegiant.usb.USBMonitor
import com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
import com.serenegiant.usb.USBMonitor.UsbControlBlock
import com.serenegiant.usb.UVCCamera
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.videoprocessing.ImageType
import java.nio.ByteBuffer
import java.util.Date

class USBCameraManager : OnDeviceConnectListener {
    /**
     * Left null when creating or registering the monitor throws in the constructor; later uses go
     * through safe calls and then do nothing.
     */
    var mUSBMonitor: USBMonitor? = null // usb device monitor
    var context: Context
    var TAG = "USBCamera"

    // set when streaming has been started, cleared when it is stopped
    private var user_wants_video = false

    /**
     * One handler per opened camera: added in onConnect, removed in removeCamera, and searched by
     * device id or by product name.
     */
    private var camerahandlers: MutableList<UVCCameraHandler> = ArrayList()
    private val deviceDictionary: HashMap<String, Int> = HashMap()// product name -> device id
    private var selectedCameraDeviceId = -1 // id of the streaming camera, -1 if none
    /**
     * Written by whichever handler's start last chose a size and passed with every frame from any
     * handler; 640x480 until a start succeeds.
     */
    var actual_width = 640
    var actual_height = 480
    /**
     * Every event and frame goes here; attachListener replaces it, so only the most recent
     * listener is called.
     */
    var iusbCameraCalback: IUSBCameraCalback? = null

    companion object {
        private var usbCameraManager: USBCameraManager? = null

        /**
         * Synchronized so two callers cannot both see null and build two managers, each with its
         * own registered monitor. Later calls only swap context and listener; the monitor keeps
         * the context it was built with.
         */
        @Synchronized
        fun singletonObject(
            context: Context,
            iusbCameraCalback: IUSBCameraCalback
        ): USBCameraManager {
            if (usbCameraManager == null) {
                usbCameraManager = USBCameraManager(context, iusbCameraCalback)
            } else {
                usbCameraManager!!.attachListener(context, iusbCameraCalback)
            }
            return usbCameraManager!!
        }
    }



    fun attachListener(ctx: Context, iusbCameraCalback: IUSBCameraCalback) {
        this.context = ctx
        this.iusbCameraCalback = iusbCameraCalback
    }

    /**
     * The listener is set before register, since registering lets the monitor start calling
     * onAttach and onConnect on this object.
     */
    constructor(context: Context, calback: IUSBCameraCalback) {
        this.context = context
        try {
            this.iusbCameraCalback = calback
            mUSBMonitor = USBMonitor(this.context, this)
            mUSBMonitor?.register()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
            mUSBMonitor = null
        }
        Log.d(TAG, "USB CAMERA MANAGER INITED")
    }

    /**
     * There is new device connected in system from OS  notification
     */
    override fun onAttach(device: UsbDevice?) {
        Log.d(TAG, "on Attach devie ${device?.productName}")
        if (camerahandlers.count() > 0) Log.d(TAG, "on Attach devie camerahandlers.count()")
        // request permission for video class (14) devices, or miscellaneous
        // class (239) devices when no camera is open yet
        if (device != null && device.deviceClass == 14 || device?.deviceClass == 239 && (camerahandlers.count() == 0)) {
            Log.d(TAG, "REQUEST PERMISSONS" + device?.productName)
            // The listener hears of the device before permission is requested for it.
            iusbCameraCalback?.cameraAttachingHandler(device)
            mUSBMonitor?.requestPermission(device)
        }
        Log.d(TAG, "on device attach" + device?.deviceName)
    }

    override fun onDettach(device: UsbDevice?) {
        iusbCameraCalback?.cameraDeattachingHandler(device)
        Log.d(TAG, "on device deattach" + device?.deviceName)
    }

    override fun onConnect(
        device: UsbDevice?,
        ctrlBlock: UsbControlBlock?,
        createNew: Boolean
    ) {
        // Devices without a product name are filed under the fallback name; a later device with
        // the same name overwrites the id stored for the earlier one, which the check below only
        // logs.
        val productName: String = device?.productName ?: "Generic USB Camera"
        if (deviceDictionary.containsKey(productName)) Log.d(
            TAG,
            "device contains in the list"
        )
        // If opening the camera throws in the handler constructor, neither the list nor the map
        // changes and the listener is not told; the error is only logged.
        try {
            camerahandlers.add(UVCCameraHandler(device!!, ctrlBlock!!))
            deviceDictionary[productName] = device.deviceId
            // The listener gets the manager's own map object, so later additions and removals here
            // show up in it.
            iusbCameraCalback?.cameraConnectedHandler(deviceDictionary, device)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
        Log.d(TAG, "on device connect" + device?.deviceName)
    }

    override fun onDisconnect(
        device: UsbDevice?,
        ctrlBlock: UsbControlBlock?
    ) {
        val deviceId: Int = device?.deviceId!!
        removeCamera(deviceId)
        Log.d(TAG, "on device disconnect" + device?.deviceName)
    }

    override fun onCancel(device: UsbDevice?) {
        Log.d(TAG, "on device cancel" + device?.deviceName)
    }

    /**
     * Keeps the last handler in the list whose device id matches; a call for an unknown id only
     * logs.
     */
    fun removeCamera(deviceId: Int) {
        Log.d(TAG, "try to remove device")
        var usbHandler: UVCCameraHandler? = null
        for (handler in camerahandlers) {
            if (handler.device.deviceId == deviceId) {
                usbHandler = handler
            }
        }
        if (usbHandler != null) {
            Log.d(TAG, "remove device" + usbHandler.device.productName)
            // stop capture on this device
            usbHandler.user_wants_video = false
            // Removed before the listener is called, so startStreaming and stopStreaming no longer
            // find this camera from inside the callback.
            camerahandlers.remove(usbHandler)
            // reset the selection if the active camera is disconnected
            if (selectedCameraDeviceId == usbHandler.device.deviceId) {
                selectedCameraDeviceId = -1
            }
            // The camera's own id is reported. The entry goes only while it is this camera's: with
            // two cameras of one name it may already hold the other's id, or be gone.
            val id = usbHandler.device.deviceId
            deviceDictionary.remove(usbHandler.cameraProductName, id)
            iusbCameraCalback?.cameraDisconnectedHandler(
                deviceDictionary,
                usbHandler.cameraProductName,
                id
            )
            // The unplugged camera's preview stops and the camera is closed and destroyed.
            usbHandler.mUVCCamera?.destroy()
        } else {
            Log.e(TAG, "do not found removed device")
        }
    }

    /**
     * Opens one camera when constructed and, on start, negotiates a preview size and frame format,
     * then forwards frames to the manager's listener; being inner, it shares the manager's
     * actual_width and actual_height.
     */
    inner class UVCCameraHandler(
        var device: UsbDevice,
        ctrlBlock: UsbControlBlock
    ) : IFrameCallback {

        var mUVCCamera: UVCCamera? = null
        /**
         * isPreviewing and user_wants_video are set together in start and cleared together in
         * stop; onFrame forwards only while both are true, while removeCamera clears just
         * user_wants_video.
         */
        var isPreviewing = false
        var user_wants_video = false
        /**
         * 0 until start succeeds; onFrame forwards frames only when this is 4 or 3, so any other
         * value drops them.
         */
        var framecallback_pixel_format = 0
        val defaultCameraProductName = "Generic USB Camera"
        /**
         * The getter never reads the backing field: it returns the opened camera's device product
         * name, or the default name when either is null.
         */
        var cameraProductName = defaultCameraProductName
            get() {
                val productName: String? = mUVCCamera?.device?.productName
                return productName ?: defaultCameraProductName
            }
        /**
         * Set from Settings in init and read again at each start, so a changed setting applies on
         * the next start.
         */
        var required_width: Int
        var required_height: Int
        /**
         * Tries YUYV first and MJPEG second, returning false only when both fail; the camera is
         * then destroyed while the handler stays in camerahandlers.
         */
        fun start(): Boolean {
            // frame format 0: YUYV
            val supportedsizes = mUVCCamera?.getSupportedSizeList(0)
            try {
                required_width = Settings.getSingletonObject().width
                required_height = Settings.getSingletonObject().height
                // A null match makes the non-null assertion below throw, which sends control to
                // the MJPEG attempt.
                val selectedsize: Size? = mUVCCamera?.getBestSizeMatch(
                    supportedsizes,
                    required_width,
                    required_height
                )
                // The size is stored before setPreviewSize runs; if that call throws, the fallback
                // overwrites it, and if the fallback fails first, the values from this attempt
                // remain.
                actual_width = selectedsize!!.width
                actual_height = selectedsize!!.height
                mUVCCamera?.setPreviewSize(
                    selectedsize!!.width,
                    selectedsize!!.height,
                    0
                )
                Log.d(
                    "YUV USBResolution",
                    "width=" + selectedsize!!.width + ",  height=" + selectedsize!!.height
                )
                // pixel format 4: frames are delivered as NV21
                framecallback_pixel_format = 4
            } catch (e: Exception) {
                Log.d(TAG, "FAILEDE START  YUV STREAMING" + e)
                // fall back to frame format 1 (MJPEG) with RGB frames
                try {
                    // required_width and required_height keep whatever init or the first attempt
                    // stored, even if reading Settings was what failed.
                    val supportedsizes =
                        mUVCCamera?.getSupportedSizeList(1)
                    val selectedsize = mUVCCamera?.getBestSizeMatch(
                        supportedsizes,
                        required_width,
                        required_height
                    )
                    actual_width = selectedsize!!.width
                    actual_height = selectedsize!!.height
                    mUVCCamera?.setPreviewSize(
                        selectedsize!!.width,
                        selectedsize!!.height,
                        1
                    )
                    Log.d(
                        "YUV USBResolution",
                        "width=" + selectedsize!!.width + ",  height=" + selectedsize!!.height
                    )
                    // pixel format 3: frames are delivered as RGBA
                    framecallback_pixel_format = 3
                } catch (e: Exception) {
                    Log.d(TAG, "FAILEDE START STREAMING  RGB" + e)
                    e.printStackTrace()
                    mUVCCamera?.destroy()
                    return false
                }
            }
            // Preview goes to an off-screen SurfaceTexture with no view attached; the app sees
            // frames only through onFrame.
            mUVCCamera?.setPreviewTexture(SurfaceTexture(0))
            // The callback and its pixel format are set before preview starts, so the first frames
            // already use the chosen format.
            mUVCCamera?.setFrameCallback(this, framecallback_pixel_format)
            mUVCCamera?.startPreview()
            // Both flags are raised only after startPreview returns; onFrame drops frames until
            // then.
            isPreviewing = true
            user_wants_video = true
            return true
        }

        /**
         * Does nothing unless preview is running. Flags are cleared before stopPreview so frames
         * still arriving are dropped, and the camera stays open for a later start.
         */
        fun stop() {
            if (isPreviewing && mUVCCamera != null) {
                user_wants_video = false
                isPreviewing = false
                mUVCCamera?.stopPreview()
            }
        }

        /**
         * Copies the buffer's remaining bytes into a new array stamped with wall-clock
         * milliseconds; a 640x480 frame is 460800 bytes as NV21 (640*480*3/2) and 1228800 as RGBA
         * (640*480*4).
         */
        override fun onFrame(frame: ByteBuffer?) {
            Log.d(TAG, "get frame size=" + frame?.remaining())
            if (user_wants_video && isPreviewing) {
                if (frame != null) {
                    val timestamp = Date().time
                    val yuv = ByteArray(frame.remaining())
                    // get advances the buffer's position past the copied bytes.
                    frame.get(yuv)
                    if (framecallback_pixel_format == 4) {
                        iusbCameraCalback?.receivedYUVFrameHandler(
                            timestamp, actual_width, actual_height,
                            yuv, ImageType.NV21
                        )
                    } else if (framecallback_pixel_format == 3) {
                        iusbCameraCalback?.receivedYUVFrameHandler(
                            timestamp, actual_width, actual_height,
                            yuv, ImageType.RGBA
                        )
                    }
                }
            }
        }

        /**
         * Runs after the property initializers above; an open failure is rethrown, so onConnect's
         * catch adds neither the handler nor a map entry.
         */
        init {
            required_width = Settings.getSingletonObject().width
            required_height = Settings.getSingletonObject().height
            mUVCCamera = UVCCamera()
            try {
                mUVCCamera!!.open(ctrlBlock)
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "Cannot Open UVC device " + device.productName + e)
                e.printStackTrace()
                throw e
            }
            cameraProductName = defaultCameraProductName
        }
    }

    /**
     * Starts streaming from the camera registered under the given device id.
     */
    fun startStreaming(inputId: Int) {
        Log.d(TAG, "start streaming")
        //found device name
        var devicename: String? = null
        // Reverse lookup: the first name whose stored id equals inputId.
        for (name in deviceDictionary.keys) {
            val getvalue = deviceDictionary[name]
            if (getvalue != null && getvalue == inputId) {
                devicename = name
                break
            }
        }
        if (devicename == null) {
            Log.e(TAG, "not found device in list")
            return
        }
        //found handler
        var handlertoStart: UVCCameraHandler? = null
        // Matching is by product name, so with two cameras of one name the last such handler in
        // the list starts, whichever id was asked for.
        for (handler in camerahandlers) {
            if (handler.cameraProductName == devicename) handlertoStart = handler
        }
        if (handlertoStart != null) {
            // One camera streams at a time: the one streaming so far stops first.
            stopStreaming()
            // If start fails, neither selectedCameraDeviceId nor user_wants_video is set here.
            if (handlertoStart.start()) {
                selectedCameraDeviceId = handlertoStart.device.deviceId
                Log.d(TAG, "START STREAMING OK")
                user_wants_video = true
            }
        } else {
            Log.d(TAG, "DO NOT FOUND HANDLER")
        }
    }

    /**
     * Stops streaming from the currently selected camera.
     */
    fun stopStreaming() {
        Log.d(TAG, "stop streaming")
        // -1 means no camera is selected; the call then returns without touching user_wants_video.
        if (selectedCameraDeviceId != -1) {
            try {
                var handlerToStop: UVCCameraHandler? = null
                for (handler in camerahandlers) {
                    // select handler for selected device if any
                    if (handler.device.deviceId == selectedCameraDeviceId) handlerToStop =
                        handler
                }
                if (handlerToStop != null) {
                    // Stops preview but leaves the camera open and in the list, so startStreaming
                    // can start it again.
                    handlerToStop.stop()
                    selectedCameraDeviceId = -1
                    Log.d(TAG, "Stop streaming device" + handlerToStop.device.productName)
                } else {
                    Log.e(TAG, "error Stop streaming device. device not found in the list")
                }
                user_wants_video = false
            } catch (e: Exception) {
                Log.e(TAG, "Failed to StopPreview of selected camera - $e")
            }
        }
    }

}
