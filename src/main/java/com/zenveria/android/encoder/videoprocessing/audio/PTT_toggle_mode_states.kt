/*
 * Enumerates five PTT toggle-mode states in declaration order.
 */
package com.zenveria.android.encoder.videoprocessing.audio

public enum class PTT_toggle_mode_states {
    IDLE,
    REQUESTING_PERMISSION,
    PERMISSION_GRANTED,
    RELEASING_PERMISSION,
    BUSY
}
