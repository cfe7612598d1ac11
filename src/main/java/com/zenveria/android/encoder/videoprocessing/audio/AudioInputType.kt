/*
 * Enumerates the two audio input kinds a caller can pick.
 */
package com.zenveria.android.encoder.videoprocessing.audio

enum class AudioInputType {
    Microphone,
    VoiceComms
}
