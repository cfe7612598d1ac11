/*
 * Decodes Opus packets with MediaCodec and plays the 16-bit PCM through an AudioTrack. processData
 * pushes packets into a JitBuffer. A thread from startDecode pulls them out, feeds them to the
 * codec in frameSize slices, and drains one output per pass. The AudioTrack is built from the
 * format of the first non-empty decoded buffer. setupOpus must run before startDecode, since the
 * loop uses decoder!!. An exception in the loop calls restartDecoder, which rebuilds the codec and
 * thread unless stopOpus has set manual.
 */
package com.zenveria.android.viewer.api

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import com.zenveria.android.viewer.model.JitBuffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

class OpusAudio {
    private var decoder: MediaCodec? = null
    private var audioTrack: AudioTrack? = null
    private var readThreadTerminate = false
    /**
     * Counts inputs queued minus outputs released. While it is zero, an empty queue makes the loop
     * sleep 5 ms instead of spinning.
     */
    private var decodingFramesCount = 0
    /**
     * Only mode 11 sets it, and nothing clears it, so a later non-11 setup stays stereo.
     */
    private var isStereo = false
    private val audioQueue = JitBuffer(25, 200)
    /**
     * Once true, restartDecoder returns at once; nothing shown resets it.
     */
    var manual = false
    /**
     * Kept so restartDecoder rebuilds the codec with the same mode.
     */
    private var audioMode = 10

    fun processData(data: ByteArray) {
        // Packets arriving after the terminate flag is raised are dropped.
        if (readThreadTerminate) return
        audioQueue.putStuff(data, 0, data.size)
    }

    /**
     * Never assigned, so frameSize always becomes each entry's own length and every entry is fed
     * as one input buffer.
     */
    private var audioModeFrameSize = 0

    fun startDecode() {
        readThreadTerminate = false
        thread(start = true) { readLoop() }
    }

    /**
     * manual is set before anything else, so an exception this shutdown raises in the read loop
     * does not trigger a rebuild.
     */
    fun stopOpus() {
        try {
            manual = true
            readThreadTerminate = true
            decoder?.let {
                it.stop()
                it.release()
            }
            audioTrack?.stop()
            audioTrack?.release()
            audioTrack = null
        } catch (ex: Exception) {
            Log.e("CC", "error stopping opus $ex")
        }
    }

    private fun readLoop() {
        try {
            var audioBuffer: ByteArray? = null
            var audioBufferIdx = 0
            val mBufferInfo = MediaCodec.BufferInfo()

            var frameSize = audioModeFrameSize
            while (!readThreadTerminate) {
                if (audioBuffer == null) {
                    val data = audioQueue.getStuff()
                    if (data.first.isNotEmpty() && data.second != 0) {
                        // The queue's slot can be longer than its entry: only the entry is taken.
                        audioBuffer = data.first.copyOf(data.second)
                        audioBufferIdx = 0
                        // A 120-byte entry gives frameSize 120, so one fillInputBuffer call
                        // consumes it and audioBufferIdx reaches 120.
                        if (audioModeFrameSize == 0) frameSize = data.second
                        if (data.second == 0) audioBuffer = null
                    } else {
                        // With frames still inside the codec, the loop keeps polling output
                        // instead of sleeping.
                        if (decodingFramesCount == 0) Thread.sleep(5)
                        audioBuffer = null
                    }
                }
                if (audioBuffer != null) {
                    // The index moves on only once the frame is queued; else it is tried again.
                    if (fillInputBuffer(audioBuffer, audioBufferIdx, frameSize)) {
                        decodingFramesCount++
                        audioBufferIdx += frameSize
                    }
                    if (audioBufferIdx >= audioBuffer.size) {
                        audioBuffer = null
                    }
                }
                // At most one output buffer is drained per pass, even when several are ready.
                if (emptyOutputBuffer(mBufferInfo)) decodingFramesCount--
            }
        } catch (e: Exception) {
            // Any failure, including a decoder released by stopOpus, ends this thread here.
            restartDecoder()
        }
    }

    private fun getOpusIdentificationHeader(nbChannels: Int): ByteBuffer {
        //Identification Header
        //struct ControlHeader
        //{
        //  char pcHeader[8] = "OpusHead"; /* OggOpus identifier */
        //  uint8_t ui8Version = 1; /* Stream version */
        //  uint8_t ui8ChannelCount; /* Number of channels */
        //  uint16_t ui16PreSkip = 0; /* Pre-skip value, 48 Khz samples */
        //  uint32_t ui32SampleRate = 0; /* Original sample rate in Hz */
        //  uint16_t ui16OutputFormat = 0; /* Output gain in dB */
        //  uint8_t ui8channelMapping = 0; /* Channel mapping family */
        //};
        // OpusHead
        val akOpusHeader = byteArrayOf(
	        0x4f, 0x70, 0x75, 0x73, 0x48, 0x65, 0x61, 0x64, 0x01,
            // Version 1
            nbChannels.toByte(), 0x00, 0x00, /* pre-skip */
            0x00, 0x00, 0x00, 0x00 /* sample rate */, 0x00, 0x00, /* output gain */
            0x00 /* channel mapping family */
        )
        // The wrapped buffer starts at position 0, so the codec reads the whole header as csd-0.
        return ByteBuffer.wrap(akOpusHeader)
    }

    private fun fillInputBuffer(audioBuffer: ByteArray, offset: Int, audioFrameSize: Int): Boolean {
        // Timeout 0 makes this non-blocking; on -1 the caller keeps the same offset and retries
        // next pass.
        val inputIndex = decoder!!.dequeueInputBuffer(0)
        if (inputIndex == -1) return false
        else {
            val inputBuffer = decoder!!.getInputBuffer(inputIndex)
            if (inputBuffer != null) {
                inputBuffer.put(audioBuffer, offset, audioFrameSize)
                // Every frame is queued with presentation time 0 and no flags.
                decoder!!.queueInputBuffer(inputIndex, 0, audioFrameSize, 0, 0)
                return true
            }
        }
        return false
    }

    private fun emptyOutputBuffer(mBufferInfo: MediaCodec.BufferInfo): Boolean {
        // Waits up to 1 ms. Format-change and try-again codes are negative and return false, so
        // the count is not decremented for them.
        val outputIndex = decoder!!.dequeueOutputBuffer(mBufferInfo, 1000)
        if (outputIndex >= 0) {
            val outputBuffer = decoder!!.getOutputBuffer(outputIndex)
            if (mBufferInfo.size > 0 && outputBuffer != null) {
                // AudioTrack.write reads size bytes from this position.
                outputBuffer.position(mBufferInfo.offset)

                if (audioTrack == null) {
                    val format = decoder!!.outputFormat
                    // The track size comes from the first decoded packet: a 1920-byte output gives
                    // a 3840-byte track buffer.
                    createAudioTrack(format, mBufferInfo.size)
                }
                if (audioTrack != null) writeAudioToTrack(outputBuffer, mBufferInfo.size)
            }
            decoder!!.releaseOutputBuffer(outputIndex, false)
            // Returns true for empty output buffers too, so each released buffer balances one
            // queued input.
            return true
        }
        return false
    }

    /**
     * Any failure leaves audioTrack null, so creation is tried again on the next non-empty output.
     */
    private fun createAudioTrack(mediaFormat: MediaFormat, packetSize: Int) {
        try {
            val sampleRate: Int = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channelCount: Int = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val bufferSize = packetSize * 2
            val audioTrack = AudioTrack(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                AudioFormat.Builder().setSampleRate(sampleRate)
                    .setChannelMask(if (channelCount == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build(),
                bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE
            )
            audioTrack.play()
            this.audioTrack = audioTrack
        } catch (_: Exception) {
        }
    }

    private fun writeAudioToTrack(audioBuffer: ByteBuffer, frameSize: Int) {
        // WRITE_BLOCKING holds the read loop until the PCM is accepted, so playback paces
        // decoding.
        audioTrack?.write(audioBuffer, frameSize, AudioTrack.WRITE_BLOCKING)
    }

    /**
     * An 8-byte zero value in native byte order, rewound so the codec reads all of it; setupOpus
     * uses it for csd-1 and csd-2.
     */
    private fun getOpusBuffers() = ByteBuffer.wrap(ByteArray(8))
        .order(ByteOrder.nativeOrder())
        .putLong(0).rewind() as ByteBuffer

    fun setupOpus(mode: Int) {
        audioMode = mode
        // The sample rate is fixed at 48000; the channel count is 2 when isStereo is set and 1
        // otherwise.
        if (mode == 11) isStereo = true
        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_OPUS, 48000, if (isStereo) 2 else 1
        )
        format.setByteBuffer("csd-0", getOpusIdentificationHeader(if (isStereo) 2 else 1))
        format.setByteBuffer("csd-1", getOpusBuffers())
        format.setByteBuffer("csd-2", getOpusBuffers())

        decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS)
        decoder!!.configure(format, null, null, 0)
        decoder!!.start()

    }

    /**
     * Raising the terminate flag keeps processData from filling the queue while it is reset.
     * setupOpus replaces the codec, then startDecode clears the flag and starts a new thread.
     */
    private fun restartDecoder() {
        if (manual) return

        readThreadTerminate = true
        // Packets buffered before the failure are discarded, and the failed decoder released.
        audioQueue.reset()
        decoder?.release()
        setupOpus(audioMode)
        startDecode()
    }

}
