package com.zenveria.android.encoder.model

/**
 * One encoding profile: resolution text ("H*W ..."), frame rate, bitrate in kbps and the size parsed from the
 * resolution (height holds its first number).
 */
class CodingProfile {
    var name: String = ""
    var resolution: String = ""
    var frames: Int = 0
    var bitrate: Int = 0
    var width: Int = 0
    var height: Int = 0
}
