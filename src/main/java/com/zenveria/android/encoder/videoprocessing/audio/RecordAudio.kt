/*
 * Captures mono 16-bit PCM audio on a background thread, in 20 ms packets, and encodes each packet
 * for EncoderManager. Constructing a RecordAudio starts a WorkerThread whose ReadLoop picks a
 * sample rate, opens an AudioRecord and reads until stopped. Each full packet goes back to
 * recordAudio_ReceivedAudio while RequestAudio(true) is in effect. That method Speex-encodes
 * packets for push-to-talk and AMR-encodes them for the live socket and the archive. The caller's
 * thread writes plain flags that the read thread polls.
 */
package com.zenveria.android.encoder.videoprocessing.audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import com.lovdream.devicemanager.DeviceManager
import com.zenveria.android.encoder.api.EncoderManager
import java.util.Date
import kotlin.concurrent.thread

/**
 * class to record audio and preocess the audio data
 *
 */

class RecordAudio (
    // constructor parameter
    var use_bluetooth: Boolean,
    var em : EncoderManager,
    var context : Context
    ) {

    /**
     * Only gates the live socket send; push-to-talk and archive output carry on while paused.
     */
    var isPaused = false
    private var workerThread: WorkerThread? = null
    /**
     * Set to the AudioRecord session id once recording starts; stays 0 if recording never starts.
     */
    var recording_session = 0
    var _pttButtonDepressed = false

    /**
     * Read once when ReadLoop opens the recorder, so changing it later has no effect on a running
     * capture.
     */
    var audioInputType = AudioInputType.VoiceComms
    var audioGain = 100

    init {
        workerThread  = WorkerThread(this)
        workerThread?.startWorker()
    }

    //TODO: avoid blocking call
    fun close() {
        // Must be called at most once, because workerThread is null after the first call and the
        // `!!` would throw.
        workerThread!!.stopWorker()
        // Blocks the caller, polling every 50 ms, until ReadLoop has run one of its exit paths and
        // cleared worker_running.
        while (workerThread!!.workerRunning()) {
            Thread.sleep(50)
        }
        workerThread = null
    }

    fun RequestAudio(new_state: Boolean) {
        try {
            // Only sets a flag; the read thread picks it up on its next packet check, and any
            // exception here is swallowed.
            workerThread?.requestAudio(new_state)
        }
        catch (ex : Exception) {
        }
    }


    /**
     * Owns the AudioRecord and the read thread; RecordAudio talks to it only through its four
     * public methods.
     */
    class WorkerThread(var parent: RecordAudio) {
        private var audioRecord: AudioRecord? = null
        private var readThread: Thread? = null
        private var read_thread_terminate = false
        private var want_audio = false
    private var worker_running = false
        fun startWorker() {
            readThread = thread {
                ReadLoop()
            }
        }

        fun stopWorker() {
            read_thread_terminate = true
        }

        fun workerRunning(): Boolean {
            return worker_running
        }

        fun requestAudio(new_state: Boolean) {
            want_audio = new_state
        }

        /**
         * Every exit path clears worker_running, which is what close() waits on, and resets
         * Bluetooth SCO when use_bluetooth is set.
         */
        private fun ReadLoop() {

            worker_running = true
            val manager = parent.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (read_thread_terminate) {
                if (parent.use_bluetooth) {
                    manager.stopBluetoothSco()
                    manager.mode = AudioManager.MODE_NORMAL
                    manager.isBluetoothScoOn = false
                }
                worker_running = false
                return
            }
            // Sample rates in order of preference.
            val sampleRates: IntArray
            // With Bluetooth only 8000 Hz is tried, so is8000 is true for every packet.
            if (parent.use_bluetooth) {
                sampleRates = intArrayOf(8000)
            } else {
                sampleRates = intArrayOf(8000, 44100)
            }
            var sampleRate: Int = 0
            var validRate = false
            var minBuf = 0
            for (rate in sampleRates) {
                // A rate counts as usable when the minimum buffer size is positive; that size is
                // also used as the AudioRecord buffer.
                minBuf = AudioRecord.getMinBufferSize(
                    rate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
                if (minBuf > 0) {
                    sampleRate = rate
                    validRate = true
                    break
                }
                Log.e("Audio", "Audio recording format error for " + rate)
            }
            if (!validRate) {
                Log.e("Audio", "No valid audio sample rate found")
                worker_running = false
                return
            }

            var audiomode = MediaRecorder.AudioSource.MIC
            if (parent.audioInputType != AudioInputType.Microphone) {
                audiomode = MediaRecorder.AudioSource.VOICE_COMMUNICATION
            }

            // For these models the source is forced to MIC after DeviceManager switches the
            // microphone.
            if (Build.MODEL == "DSJ-HECH1A1" ||
                Build.MODEL == "DSJ-UNIR5A1"
            ) {
                DeviceManager.getInstance().switchMicrophone(1);
                audiomode = MediaRecorder.AudioSource.MIC
            }
            // Checked last, so Bluetooth always uses VOICE_COMMUNICATION, overriding the input
            // type and the device model.
            if (parent.use_bluetooth) {
                audiomode = MediaRecorder.AudioSource.VOICE_COMMUNICATION
            }
            audioRecord = AudioRecord(
                audiomode,
                sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBuf
            )

            // The echo canceller, noise suppressor and gain control are attached only for the MIC
            // source, and each is enabled only where the platform reports it available.
            if (audiomode == MediaRecorder.AudioSource.MIC) {
                // Enable the advanced hardware audio-processing effects, e.g. echo cancellation,
                // if it's available
                if (android.media.audiofx.AcousticEchoCanceler.isAvailable()) {
                    val aec = android.media.audiofx.AcousticEchoCanceler.create(
                        audioRecord!!.getAudioSessionId()
                    )
                    if (aec != null) {
                        aec.setEnabled(true)
                    }
                }
                if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
                    val ns = android.media.audiofx.NoiseSuppressor.create(
                        audioRecord!!.getAudioSessionId()
                    )
                    if (ns != null) ns.setEnabled(true)
                }
                if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
                    val ag = android.media.audiofx.AutomaticGainControl.create(
                        audioRecord!!.getAudioSessionId()
                    )
                    if (ag != null) ag.setEnabled(true)
                }
            }

            try {
                audioRecord!!.startRecording()
            } catch (e: Exception) {
                Log.e("Audio", "Unable to start audio recording")
                audioRecord = null
                if (parent.use_bluetooth) {
                    manager.stopBluetoothSco()
                    manager.mode = AudioManager.MODE_NORMAL
                    manager.isBluetoothScoOn = false
                }
                worker_running = false
                return
            }

            parent.recording_session = audioRecord!!.audioSessionId
            Log.d("RecordAudeo", "Start thread id" + Thread.currentThread().getId())
            // Bytes in 20 ms of 16-bit mono: 8000 Hz gives 160 samples, or 320 bytes; 44100 Hz
            // gives 882 samples, or 1764 bytes.
            val buff_size = sampleRate * 20 / 1000 * 2
            val packetBuffer = ByteArray(buff_size) // 20 ms of 16-bit mono samples
            var packetLen = 0
            while (!read_thread_terminate) {

                // A read can return fewer bytes than asked, so packetLen accumulates until the
                // buffer is full; negative error codes leave it unchanged.
                val byteRead = audioRecord!!.read(packetBuffer, packetLen, buff_size - packetLen)
                if (byteRead > 0) packetLen += byteRead
                // The buffer is reset only when a packet is delivered, so a packet is handed on
                // only while want_audio is true.
                if (want_audio && packetLen == buff_size) {
                    packetLen = 0
                    try {
                        // The same buffer is reused for the next read, so the receiver must finish
                        // with it during this call; its exceptions are ignored.
                        parent.recordAudio_ReceivedAudio(packetBuffer, sampleRate == 8000)
                    } catch (ex: Exception) {
                    }
                }
            }

            Log.d("RecordAudeo", "Stop thread id" + Thread.currentThread().getId())
            audioRecord!!.stop()
            audioRecord!!.release()
            audioRecord = null
            if (parent.use_bluetooth) {
                manager.stopBluetoothSco()
                manager.mode = AudioManager.MODE_NORMAL
                manager.isBluetoothScoOn = false
            }

            worker_running = false
            return
        }


    }

    /**
     * Receives each 20 ms PCM packet on the read thread; is8000 selects the 8 kHz encoder path and
     * false means 44.1 kHz.
     */
    fun recordAudio_ReceivedAudio(byteArray: ByteArray, is8000: Boolean) {
        // Returns early unless the stream to the server or the audio archive is active.
        if (!em.g_send_video_to_zenveria && !em.settings.archive_audio) {
            return
        }
        var now = Date()
        // Called with the current wall-clock time on every packet.
        em.setStartTimestamp(now.getTime())

        // 1. Send PTT audio
        if (em.settings.ptt_audio_enabled && (em.last_ptt_status == 0 || _pttButtonDepressed) &&
            em.speex_encoder != null
        ) {
            var speexData: ByteArray? = null
            if (is8000) {
                // A null or failed encoder result skips the push-to-talk send for this packet.
                speexData = em.speex_encoder?.encode8k(byteArray, 0, byteArray.size)
            } else {
                speexData = em.speex_encoder?.encode44k(byteArray)
            }

            if (speexData != null)
                em.zenveria_Encoder_Send_PTT_Data(em.soc, speexData)
        }

        // 2. Send live audio
        val send_to_socket = em.settings.live_audio_enabled && !isPaused && em.amr_encoder != null && em.g_send_video_to_zenveria
        // Archiving ignores isPaused and g_send_video_to_zenveria, so it runs even while the live
        // send is off.
        val send_to_archive = em.settings.archive_audio && em.amr_encoder != null

        if (send_to_socket || send_to_archive) {
            // now convert input to AMR format
            var amrData: ByteArray
            if (is8000) {
                // The `!!` holds because both send flags require amr_encoder to be non-null.
                amrData = em.amr_encoder?.encode8k(byteArray, 0, byteArray.size)!!
            }
            else {
                amrData = em.amr_encoder?.encode44k(byteArray)!!
            }


            if (send_to_socket && amrData.size > 0) {
                if (em.audioEnabled) {
                    // The packet timestamp is milliseconds since em.start_time_ms, taken from
                    // `now` and truncated to Int.
                    em.zenveria_Encoder_Send_Packet_Data_Message(em.soc, em.audio_stream, (now.getTime() - em.start_time_ms).toInt(), amrData)
                }
            }

            if (send_to_archive) {
                // now convert data to archive
                em.archiver.ArchiveAMR(amrData, 1000 * System.currentTimeMillis())
            }

        }
     }


    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }
}
