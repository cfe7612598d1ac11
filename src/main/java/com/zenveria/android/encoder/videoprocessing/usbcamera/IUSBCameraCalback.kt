/*
 * Callbacks through which USBCameraManager reports attach, connect, disconnect and detach events,
 * and delivers each captured frame with its timestamp, size and pixel layout.
 */
package com.zenveria.android.encoder.videoprocessing.usbcamera

import android.hardware.usb.UsbDevice
import com.zenveria.android.encoder.videoprocessing.ImageType

interface IUSBCameraCalback {
    fun cameraAttachingHandler(device: UsbDevice?)
    fun cameraConnectedHandler(dict: HashMap<String, Int>, device: UsbDevice)
    fun cameraDisconnectedHandler(
        dict: HashMap<String, Int>,
        removedcameraName: String,
        removedCameraId: Int
    )

    fun cameraDeattachingHandler(device: UsbDevice?)
    fun receivedYUVFrameHandler(
        timestamp: Long,
        width: Int,
        height: Int,
        data: ByteArray,
        imageType: ImageType
    )
}
