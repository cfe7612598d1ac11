/*
 * Declares an empty class with no members.
 */
package com.zenveria.android.encoder.videoprocessing.audio

class AMRCodecXamarin {
}
