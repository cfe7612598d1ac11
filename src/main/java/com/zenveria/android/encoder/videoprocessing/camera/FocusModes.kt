/*
 * Lists the focus modes passed from PTZ commands to cameras.
 */
package com.zenveria.android.encoder.videoprocessing.camera

public enum class FocusModes {ModeAutoFocus, ModeMacroFocus, ModeContinuousAutoFocus, ModeLocked}
