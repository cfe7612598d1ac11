/*
 * Receives the focus, torch and scale changes that PTZProcessor derives.
 */
package com.zenveria.android.encoder.videoprocessing.camera

public interface PTZCallback {
    fun setFocusMode(new_focus_mode: FocusModes)
    fun setTorchMode(new_torch_mode: TorchModes)
    fun setScaleMode(mScaleMode: ScaleMode)
}
