/*
 * Two torch states, ON and OFF, with no other values.
 */
package com.zenveria.android.encoder.videoprocessing.camera

enum class TorchModes {
    ON, OFF
}
