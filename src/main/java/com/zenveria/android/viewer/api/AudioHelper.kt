package com.zenveria.android.viewer.api

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import io.kvh.media.amr.AmrDecoder

class AudioHelper {
    private var state: Long = 0L
    /**
     * One decoded frame: 160 samples, which is 20 ms at 8000 Hz.
     */
    private val pcmFrame = ShortArray(160)

    @Suppress("DEPRECATION")
    private var audioTrack: AudioTrack? = null
    private val packetSize = 32

    init {
        state = AmrDecoder.init()
    }

    fun processAudioData(data: ByteArray) {
        if (state == 0L) state = AmrDecoder.init()
        val dataLength = data.size - 1
        // Input is sliced into 32-byte frames, for example 64 bytes gives slices at 0 and 32; a
        // shorter last slice (a frame of a lower mode) is padded with zeros. Each is decoded into
        // the shared pcmFrame and written before the next overwrites it.
        for (i in 0..dataLength step packetSize) {
            val frame = ByteArray(packetSize).also { data.copyInto(it, 0, i, minOf(i + packetSize, data.size)) }
            AmrDecoder.decode(state, frame, pcmFrame)
            writeToTrack(pcmFrame)
        }
    }

    private fun writeToTrack(frame: ShortArray) {
        if (audioTrack == null) {
            // Created on the first frame: 8 kHz mono 16-bit PCM, with a 320-byte buffer holding
            // exactly one 160-sample frame.
            @Suppress("DEPRECATION") val localAudioTrack = AudioTrack(
                AudioManager.STREAM_RING,
                8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                320,
                AudioTrack.MODE_STREAM
            )
            localAudioTrack.play()
            audioTrack = localAudioTrack
        }
        audioTrack!!.write(frame, 0, frame.size)
    }

    /**
     * Frees the decoder state and releases the track. Later audio creates a fresh state and track.
     */
    fun clear() {
        AmrDecoder.exit(state)
        state = 0L
        audioTrack?.release()
        audioTrack = null
    }
}
