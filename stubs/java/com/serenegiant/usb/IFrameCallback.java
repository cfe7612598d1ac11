/*
 * Stand-in for the UVC camera library (com.serenegiant.usb), which no registry serves: only the members the app
 * calls (USBCameraManager). Receives the frames of a previewing UVCCamera, in the pixel format given to
 * UVCCamera.setFrameCallback.
 */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    /**
     * One whole frame, from position 0 to its limit. The buffer is reused for the next frame, so it is only valid
     * during the call.
     */
    void onFrame(ByteBuffer frame);
}
