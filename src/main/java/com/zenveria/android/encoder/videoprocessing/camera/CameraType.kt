package com.zenveria.android.encoder.videoprocessing.camera

/**
 * The constructor value is not kept as a property, so getByValue matches ordinals: Camera2
 * resolves from 7.
 */
public enum class CameraType(value: Int) {
    BackCamera(0),
    FrontCamera(1),
    RTSPCamera1(2),
    RTSPCamera2(3),
    RTSPCamera3(4),
    USBCamera(5),
    ScreenShare(11),
    Camera2(5),
    Camera3(6),
    Camera4(7);

    companion object {
        // Looks the type up by its ordinal, not by the constructor value
        fun getByValue(value: Int) = CameraType.values().firstOrNull { it.ordinal == value }

    }

}
