/*
 * Captures microphone audio on a background thread, encodes 20 ms frames with Speex and passes
 * them to the ViewerViewModel. It also plays received Speex packets through an AudioTrack that is
 * created on first use. recordAudio starts the capture thread, readThreadTerminate ends it, and
 * wantAudio decides whether read frames are forwarded or dropped. Capture and playback share one
 * SpeexCodec instance.
 */
package com.zenveria.android.viewer.api

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.lovdream.devicemanager.DeviceManager
import com.zenveria.android.encoder.videoprocessing.audio.SpeexCodec
import com.zenveria.android.viewer.view.ViewerViewModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

class RecordAudioHelper(private val callback: ViewerViewModel) {
    lateinit var audioRecord: AudioRecord
    /**
     * Checked on each loop pass; while false, full frames are still read from the microphone but
     * discarded.
     */
    var wantAudio = false
    lateinit var agc: AutomaticGainControl
    lateinit var ns : NoiseSuppressor
    lateinit var aec: AcousticEchoCanceler
    /**
     * Checked once per read, so capture stops within one 20 ms frame; nothing in this class sets
     * it back to false.
     */
    var readThreadTerminate = false
    /**
     * Created by the first processSpeexData call and reused for every later packet.
     */
    private var audioTrack: AudioTrack? = null
    private val speexCodec = SpeexCodec()
    val audioGain = 100

    /**
     * Returns at once; capture runs on a new thread until readThreadTerminate is set or setup
     * fails.
     */
    fun recordAudio() {
        thread(start = true) {
            readLoop()
        }
    }

    @SuppressLint("MissingPermission")
    private fun readLoop() {
        // Rates are tried in this order, and the first with a positive minimum buffer size is
        // used, since getMinBufferSize returns a negative error code for settings the device
        // rejects.
        val availableSampleRate = intArrayOf(8000, 44100)
        var bufferSize = 0
        var sampleRate = 0
        var foundSampleRate = false
        var tempIndex = 0
        while (!foundSampleRate && tempIndex < availableSampleRate.size) {
            bufferSize = AudioRecord.getMinBufferSize(
                availableSampleRate[tempIndex],
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            if (bufferSize > 0) {
                foundSampleRate = true
                sampleRate = availableSampleRate[tempIndex]
            } else {
                Log.e("CC", "Format error for " + availableSampleRate[tempIndex])
                tempIndex++
            }
        }
        // With neither rate usable, the thread ends without creating a recorder.
        if (!foundSampleRate) {
            Log.e("CC", "No valid format")
            return
        }

        //Force the first microphone on these models
        if ((android.os.Build.MODEL=="DSJ-HECH1A1")||(android.os.Build.MODEL=="DSJ-UNIR5A1")) DeviceManager.getInstance().switchMicrophone(1)
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize
        )
        // A recorder that failed to initialize ends the thread before any read.
        if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording()
        } else {
            return
        }
        // Holds 20 ms of mono samples: at 8000 Hz that is 8000 * 20 / 1000 = 160 shorts, and at
        // 44100 Hz it is 882.
        val buff = ShortArray(sampleRate * 20 / 1000)
        while (!readThreadTerminate) {
            // len is reset on each pass, so a short read is not continued on the next pass; only a
            // single read that fills the whole buffer gets encoded.
            var len = 0
            val res = audioRecord.read(buff, len, buff.size - len)
            if (res > 0) len += res
            if (wantAudio) {
                if (len == buff.size) {
                    try {
                        val buffOut = ShortArray(160)
                        if (sampleRate == 8000) {
                            //Copy buff in buffout:
                            buff.copyInto(buffOut, 0,0 , buff.size)
                            //Convert to byteBUff
                            val buff2 = ByteBuffer.allocate(buff.size * 2).order(ByteOrder.LITTLE_ENDIAN)
                            // Each short becomes two little-endian bytes, so 160 samples give the
                            // 320 bytes passed to encode8k.
                            buff2.asShortBuffer().put(buff)

                            val processed = speexCodec.encode8k(buff2.array(), 0, buff2.capacity())
                            callback.receivedAudio(processed)
                        } else {
                            //do processing for 44100
                            break
                        }
                    }
                    catch (e : Exception){
                        // A failure in encoding or in the callback is logged, and capture goes on
                        // with the next frame.
                        Log.e(this.javaClass.toString(), e.toString())
                    }
                }
            }
        }
        // Reached once readThreadTerminate is set, or when audio is wanted at 44100 Hz. The
        // recorder is released here and is not reused.
        audioRecord.stop()
        audioRecord.release()
    }

    /**
     * Decodes one Speex packet and plays exactly 160 samples, which is 20 ms at 8000 Hz. The
     * decoded output must hold at least 320 bytes, because get(inbuff) runs outside the try and a
     * shorter result throws to the caller.
     */
    fun processSpeexData(speexData: ByteArray) {
        val inbuff = ShortArray(160)
        val out = speexCodec.decodePacket(speexData, 0, speexData.size)
        val inputBuffer = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN)
        inputBuffer.asShortBuffer().get(inbuff)
        try {
            if (audioTrack == null) {
                // The stream is opened at 8000 Hz, mono, 16-bit, with a 320-byte buffer that holds
                // one decoded frame.
                @Suppress("DEPRECATION") val track = AudioTrack(
                    AudioManager.STREAM_RING, 8000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    (160 * 2),
                    AudioTrack.MODE_STREAM
                )
                track.play()
                audioTrack = track
            }

            audioTrack!!.write(inbuff, 0, 160)
        } catch (e: Exception) {
            // The packet is dropped on failure, but the track is kept for the next call.
            Log.e("CC", "Audio Failed")
        }
    }
}
