/*
 * Wraps a native Speex library through JNI, loading it and initialising both the native encoder
 * and decoder once per instance. encode44k reduces a 20 ms 44.1 kHz packet to 8 kHz before passing
 * it to encode8k. Every path that cannot use the native code logs the problem and returns an empty
 * array.
 */
package com.zenveria.android.encoder.videoprocessing.audio

import android.util.Log

/**
 * class to encode audio to and decode from Speex format
 */

class SpeexCodec {

    var use_java_decoder = false
    var use_java_encoder = false
    var native_library_initialised = false

    private external fun NativeSpeexDecoderDecode(input: ByteArray?, start: Int, len: Int): ByteArray
    private external fun NativeSpeexDecoderInit(): Unit
    private external fun NativeSpeexEncoderEncode(input: ByteArray?, start: Int, len: Int): ByteArray
    private external fun NativeSpeexEncoderInit(): Unit


    /**
     * Both use_java flags start false, so construction always tries the native load; a failure
     * leaves native_library_initialised false.
     */
    init {
        // load the library
        if (!use_java_encoder || !use_java_decoder) {

            if (!native_library_initialised) {
                try {
                    System.loadLibrary("speex")
                    NativeSpeexDecoderInit()
                    NativeSpeexEncoderInit()
                    native_library_initialised = true
                } catch (ex: Throwable) {
                    Log.v("ZENVERIA", "cannot load speex native library")
                }
            }
        }
    }

    fun encode44k(audioData44k: ByteArray): ByteArray {
        val samples44k = 44100 * 20.toFloat() / 1000.toFloat() // 20 ms
        val samples8k = 8000 * 20.toFloat() / 1000.toFloat() // 20 ms
        // Only exact 20 ms packets of 882 samples (1764 bytes) are accepted; any other size
        // returns an empty array.
        if (audioData44k.size != samples44k.toInt() * 2) {
            return ByteArray(0)
        }
        // convert to 8kz mono
        val bufferLen = samples8k.toInt() * 2
        val buffer8k = ByteArray(bufferLen)

        var i = 0
        while (i < bufferLen) {
            val r = (i / 2).toFloat()
            // Nearest-lower sample pick: output sample 1 maps to 1 / 160 * 882 = 5.51, which
            // truncates to input sample 5 (byte 10). Sample 159 maps to byte 1752, within range.
            val o = (r / samples8k * samples44k).toInt() * 2
            buffer8k[i] = audioData44k[o]
            buffer8k[i + 1] = audioData44k[o + 1]
            i += 2
        }
        return encode8k(buffer8k, 0, buffer8k.size)
    }

    fun encode8k(data: ByteArray, data_offset: Int, data_len: Int): ByteArray {
        try {
            // Without the native library this returns an empty array, and so does a native
            // failure.
            if (native_library_initialised) return NativeSpeexEncoderEncode(data, data_offset, data_len)
        } catch (ex: Throwable) {
            Log.v("ZENVERIA", "cannot encode audio data " + ex)
        }
        return ByteArray(0)
    }

    fun decodePacket(data: ByteArray, data_offset: Int, data_len: Int): ByteArray {
        try {
            // Logs and returns empty rather than throwing, so callers must check for a zero-length
            // result.
            if (!native_library_initialised) Log.e("Speex", "native library not initialised")
            return if (native_library_initialised) NativeSpeexDecoderDecode(
                data,
                data_offset,
                data_len
            ) else ByteArray(0)
        } catch (ex: Throwable) {
            Log.e("Speex", "error decode speex= $ex")
            return ByteArray(0)
        }
    }

}
