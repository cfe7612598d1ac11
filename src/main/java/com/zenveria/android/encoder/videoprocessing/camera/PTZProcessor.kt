/*
 * Turns a PTZ command byte and two data bytes into calls on a PTZCallback. Focus and auxiliary
 * commands set a focus or torch mode and return at once. Every other command adjusts xScale,
 * yScale or zoomScale of one kept ScaleMode in steps of MessagesConstants.SCALE_FACTOR and then
 * reports it through setScaleMode. resetScaling restores an unzoomed default.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.util.Log
import com.zenveria.android.combined.model.MessagesConstants

public class PTZProcessor {
    var ptzCallback: PTZCallback
    /**
     * The same instance is mutated and passed to setScaleMode on every call, so a receiver holding
     * it sees later changes until resetScaling replaces it.
     */
    private var mScaleMode = ScaleMode()

    constructor(ptzCallback: PTZCallback) {
        this.ptzCallback = ptzCallback
    }

    public fun process(command: Byte, data1: Byte, data2: Byte) {
        Log.d("PTZ", "command=$command, data1 = $data1, data2 =$data2")
        if (command == MessagesConstants.PTZ_FOCUS_FAR) {
            ptzCallback.setFocusMode(FocusModes.ModeAutoFocus)
            return
        } else if (command == MessagesConstants.PTZ_FOCUS_NEAR) {
            ptzCallback.setFocusMode(FocusModes.ModeMacroFocus)
            return
        } else if (command == MessagesConstants.PTZ_SET_AUXILIARY) {
            // data1 selects torch (0x01) or focus (0x02) and data2 selects on or off; any other
            // pair changes nothing, and the return skips setScaleMode.
            if (data1.toInt() == 0x01 && data2.toInt() == 0x01) {
                ptzCallback.setTorchMode(TorchModes.ON)
            }
            if (data1.toInt() == 0x01 && data2.toInt() == 0x00) {
                ptzCallback.setTorchMode(TorchModes.OFF)
            }
            if (data1.toInt() == 0x02 && data2.toInt() == 0x01) {
                ptzCallback.setFocusMode(FocusModes.ModeAutoFocus)
            }
            if (data1.toInt() == 0x02 && data2.toInt() == 0x00) {
                ptzCallback.setFocusMode(FocusModes.ModeContinuousAutoFocus)
            }
            return
        } else if (command == MessagesConstants.PTZ_UP) {
            // The check is only > 0, so a step can go below 0; with a factor of 0.1, a yScale of
            // 0.05 becomes -0.05.
            mScaleMode.yScale = if (mScaleMode.yScale > 0) mScaleMode.yScale - MessagesConstants.SCALE_FACTOR else 0.0
        }
        if (command == MessagesConstants.PTZ_DOWN) {
            mScaleMode.yScale =
                if (mScaleMode.yScale < 1.0) mScaleMode.yScale + MessagesConstants.SCALE_FACTOR else mScaleMode.yScale
        }
        if (command == MessagesConstants.PTZ_LEFT) {
            mScaleMode.xScale = if (mScaleMode.xScale > 0) mScaleMode.xScale - MessagesConstants.SCALE_FACTOR else mScaleMode.xScale
        }
        // xScale stops growing at 0.8 here, while the diagonal right moves let it grow up to 1.0.
        if (command == MessagesConstants.PTZ_RIGHT) {
            mScaleMode.xScale =
                if (mScaleMode.xScale < 0.8) mScaleMode.xScale + MessagesConstants.SCALE_FACTOR else mScaleMode.xScale
        }
        if (command == MessagesConstants.PTZ_UP_LEFT) {
            mScaleMode.yScale = if (mScaleMode.yScale > 0) mScaleMode.yScale - MessagesConstants.SCALE_FACTOR else mScaleMode.yScale
            mScaleMode.xScale = if (mScaleMode.xScale > 0) mScaleMode.xScale - MessagesConstants.SCALE_FACTOR else mScaleMode.xScale
        }
        if (command == MessagesConstants.PTZ_UP_RIGHT) {
            mScaleMode.yScale = if (mScaleMode.yScale > 0) mScaleMode.yScale - MessagesConstants.SCALE_FACTOR else mScaleMode.yScale
            mScaleMode.xScale =
                if (mScaleMode.xScale < 1.0) mScaleMode.xScale + MessagesConstants.SCALE_FACTOR else mScaleMode.xScale
        }
        if (command == MessagesConstants.PTZ_DOWN_LEFT) {
            mScaleMode.yScale =
                if (mScaleMode.yScale < 1.0) mScaleMode.yScale + MessagesConstants.SCALE_FACTOR else mScaleMode.yScale
            mScaleMode.xScale = if (mScaleMode.xScale > 0) mScaleMode.xScale - MessagesConstants.SCALE_FACTOR else mScaleMode.xScale
        }
        if (command == MessagesConstants.PTZ_DOWN_RIGHT) {
            mScaleMode.yScale =
                if (mScaleMode.yScale < 1.0) mScaleMode.yScale + MessagesConstants.SCALE_FACTOR else mScaleMode.yScale
            mScaleMode.xScale =
                if (mScaleMode.xScale < 1.0) mScaleMode.xScale + MessagesConstants.SCALE_FACTOR else mScaleMode.xScale
        }
        // Zoom in subtracts only while zoomScale exceeds SCALE_FACTOR, so zoomScale stays above 0;
        // zoom out adds while it is below 1.0.
        if (command == MessagesConstants.PTZ_ZOOM_IN) {
            Log.d("PTZ", "PTZ ZOOM IN")
            mScaleMode.zoomScale =
                if (mScaleMode.zoomScale > MessagesConstants.SCALE_FACTOR) mScaleMode.zoomScale - MessagesConstants.SCALE_FACTOR else mScaleMode.zoomScale
        }
        if (command == MessagesConstants.PTZ_ZOOM_OUT) {
            Log.d("PTZ", "PTZ ZOOM OUT")
            mScaleMode.zoomScale =
                if (mScaleMode.zoomScale < 1.0) mScaleMode.zoomScale + MessagesConstants.SCALE_FACTOR else mScaleMode.zoomScale
        }
        Log.d(
            "PTZ",
            "zoomScale=" + mScaleMode.zoomScale + ", xScale = " + mScaleMode.xScale + ", yScale = " + mScaleMode.yScale
        )
        // Reached by every command that is not focus or auxiliary, including unrecognized ones, so
        // those still report the current ScaleMode.
        ptzCallback.setScaleMode(mScaleMode)
    }

    /**
     * Acts only when zoomed in (zoomScale below 1.0); then a fresh ScaleMode with zoom 1.0 and
     * zero offsets is reported. A state that is offset but not zoomed is left unchanged.
     */
    public fun resetScaling() {
        if (mScaleMode.zoomScale < 1.0) {
            mScaleMode = ScaleMode()
            mScaleMode.zoomScale = 1.0
            mScaleMode.xScale = 0.0
            mScaleMode.yScale = 0.0
            ptzCallback.setScaleMode(mScaleMode)
        }
    }
}
