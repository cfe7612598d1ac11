/*
 * Connects an encoder to a streaming server through an EncoderMessageSocket, runs the session
 * handshake and keeps the link alive while relaying server events to the UI callback.
 * commonAppearing resets push-to-talk state, creates audio capture, codecs and the keepalive
 * timer, then calls connect_Socket unless the disconnect was manual. The socket reports back
 * through connected(), which runs initConnection and starts a one-second ping timer. Each incoming
 * message passes through receivedMessage to the callback and the EncoderMessageProcessor and
 * refreshes lastServerResponse, which the keepalive timer checks. commonShutdown undoes this
 * setup, and timer threads and short-lived threads read and write the same fields.
 */
package com.zenveria.android.encoder.api

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.util.Log
import com.zenveria.android.combined.model.CommunicationInterface
import com.zenveria.android.combined.model.MessagesConstants
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.model.UICommunicationInterface
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.encoder.videoprocessing.Archiver
import com.zenveria.android.encoder.videoprocessing.audio.AMRCodec
import com.zenveria.android.encoder.videoprocessing.audio.PTT_states
import com.zenveria.android.encoder.videoprocessing.audio.PTT_toggle_mode_states
import com.zenveria.android.encoder.videoprocessing.audio.RecordAudio
import com.zenveria.android.encoder.videoprocessing.audio.SpeexCodec
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class EncoderManager(
    var callBack: UICommunicationInterface, override var settings: Settings,
    var context: Context
) : EncoderMessages(settings), CommunicationInterface {
    var audioTrack: AudioTrack? = null
    var audioEnabled = false
    var recordAudio: RecordAudio? = null

    var sendingRecord = false

    /**
     * The setter tells the callback before storing the value; the flag gates both ping sending and
     * the ping-timeout check.
     */
    var g_send_video_to_zenveria = false
        set(value) {
            callBack.isViewerConnected(value)
            field = value
        }

    var speex_encoder: SpeexCodec? = null

    var pingTimer: Timer? = null
    var keepAliveTimer: Timer? = null
    var lastServerPingResponse = 0L
    /**
     * Updated after each received message; the keepalive task drops the connection once this is
     * more than 16000 ms old.
     */
    var lastServerResponse = 0L
    var last_write_keepalive = 0L
    var last_write_ping = 0L

    var written = 0

    val TAG = EncoderManager::class.qualifiedName
    /**
     * Parameter sets resent by encoderSendHeaders on every handshake; a null one is skipped.
     */
    var sps32: ByteArray? = null
    var pps32: ByteArray? = null
    var vps32: ByteArray? = null
    var profile_change_timer_start_time = 0L

    var g_want_snapshot = false
    var g_want_save_snapshot = false

    lateinit var output_message_thread: OutputMessageThread

    var soc = EncoderMessageSocket()

    /**
     * Stream ids announced in initConnection: I-frame stream 1, playback stream 2, AMR audio
     * stream 3.
     */
    val i_frame_stream: Byte = 1
    val video_stream: Byte = 2
    val audio_stream: Byte = 3


    /**
     * -1 marks "not set yet", so setStartTimestamp keeps only the first timestamp it receives.
     */
    var start_time_ms = -1L

    private val speexCodec = SpeexCodec()
    /**
     * 255 serves as "no PTT status received" and is restored whenever PTT state is reset.
     */
    var last_ptt_status = 255

    var ptt_toggle_mode = PTT_toggle_mode_states.IDLE
    var ptt_state = PTT_states.UNAVAILABLE
    /**
     * 320 bytes is 160 16-bit samples, which at the 8000 Hz output rate is 20 ms of audio.
     */
    val packet_len = 320


    val buffer_count = 10


    var amr_encoder: AMRCodec? = null

    /**
     * Set by commonAppearing; commonShutdown returns early while false, so a second shutdown only
     * clears the video flags.
     */
    var isCommon = false

    val messageProcessor = EncoderMessageProcessor(this)


    var hasTorch = true

    var ping_send_count = 0
    var ping_receive_value = 0
    var g_want_i_frame_for_zenveria = true
    var g_want_input_snapshot = -1
    var isRec = false

    var archiver = Archiver.getSingletonObject(settings, context)


    /**
     * Each call replaces the socket, queue and output thread and zeroes the ping counters and
     * keepalive stamp, then opens the configured host and port with this object as the
     * CommunicationInterface receiving connected(), connectionFailed() and messages.
     */
    fun connect_Socket() {
        last_write_keepalive = 0
        soc = EncoderMessageSocket()
        output_queue = LinkedBlockingQueue()
        ping_send_count = 0
        ping_receive_value = 0
        output_message_thread = OutputMessageThread(output_queue, this)
        output_message_thread.start()
        soc.connect(
            settings.hostname,
            settings.port, settings.connectionType, this
        )
    }

    fun SendTriggeredEvent(
        eventType: Byte, source: String,
        info: String, dataInfo: String
    ) {
        try {
            if (soc != null) {
                zenveria_Encoder_Send_Triggered_Event_Message(
                    soc, eventType, settings.stream_id,
                    source, info, dataInfo
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Clears pending output before stopping the writer thread and closing the socket; the
     * keepalive timer keeps running and is stopped only by stopKeepAliveTimer.
     */
    fun disconnect_Socket() {
        last_write_keepalive = 0
        output_queue.clear()
        output_message_thread.stop()
        soc.disconnect()
        if (pingTimer != null) {
            pingTimer?.cancel()
            pingTimer = null
        }
    }

    /**
     * The UI hears about the connection only if the socket is still connected after the handshake.
     */
    override fun connected() {
        initConnection()
        if (soc.isConnected) {
            callBack.connected()
        }
    }

    /**
     * Handshake order: stream id, info, device XML vars, stream info for the I-frame and playback
     * streams, optional AMR stream info, codec headers, PTT init and status, card status,
     * recording status, then the ping timer, a 300 ms pause and a zero-length message.
     */
    fun initConnection() {
        Log.d("KEEP_ALIVE", "MESSAGE SOCKET: INIT CONNECTION")
        var xml_vars: String
        xml_vars = "<vars>" + "<var name=\"ANDROID_LICENCE\" value=\"\" />"
        xml_vars += "<var name=\"make\" value=\"" + Build.MANUFACTURER + "\" />"
        xml_vars += "<var name=\"model\" value=\"" + Build.MODEL + "\" />"
        // IMEI and phone number are added only when set.
        if (settings.imei != null) {
            xml_vars += "<var name=\"IMEI\" value=\"" + settings.imei + "\" />"
        }
        if (settings.phone_number != null) {
            xml_vars += ("<var name=\"PHONE_NUMBER\" value=\""
                    + settings.phone_number + "\" />")
        }
        xml_vars += "</vars>"


        zenveria_Encoder_Send_Stream_Id_Message(soc, settings.stream_id)
        zenveria_Encoder_Send_INFO(soc)
        zenveria_Encoder_Send_XML_Message(soc, xml_vars)
        // Three streams when AMR audio is enabled, otherwise two; each stream info message carries
        // this total.
        val stream_count =
            if (settings.enable_amr_stream) 3 else 2
        zenveria_Encoder_Send_Video_Stream_Info_Message(
            soc, i_frame_stream,
            stream_count.toByte(), MessagesConstants.EtoS_VIDEOTYPE_SI,
            settings.width, settings.height, 0
        )
        // Frame interval in ms, e.g. fps 25 gives 40 and fps 30 gives 33; fps 0 gives Infinity,
        // which toInt turns into Int.MAX_VALUE.
        val interval = (1000.0 / settings.fps).toInt()
        zenveria_Encoder_Send_Video_Stream_Info_Message(
            soc, video_stream,
            stream_count.toByte(), MessagesConstants.EtoS_VIDEOTYPE_PLAY,
            settings.width,
            settings.height, interval
        )
        if (settings.enable_amr_stream) {
            zenveria_Encoder_Send_Audio_Stream_Info_Message(
                soc, audio_stream,
                stream_count.toByte(), settings.amr_mode.toByte()
            )
            audioEnabled = true
        }
        encoderSendHeaders()
        if (settings.ptt_audio_enabled) {
            zenveria_Encoder_Send_PTT_Init_Message(soc, 0.toByte())
            zenveria_Encoder_Send_PTT_STATUS_Message(soc, 0.toByte())
        }
        zenveria_Encoder_Send_Card_Status_Message(soc)
        setRecordingState(isRec)

        if (pingTimer != null) {
            pingTimer?.cancel()
            pingTimer = null
        }
        val timer = Timer()
        pingTimer = timer
        // Runs immediately and then every 1000 ms; the counter goes out in network byte order, and
        // while no video is being sent both counters are reset so numbering restarts at 1 when
        // video begins.
        timer.schedule(object : TimerTask() {
            override fun run() {
                ping_send_count++
                val convert = Utils()
                val send_value = convert.htonl(ping_send_count)
                if (g_send_video_to_zenveria) {
                    send_Ping_Message(soc, send_value, 0.toByte())
                    last_write_ping = Date().time
                } else {
                    ping_send_count = 0
                    ping_receive_value = 0
                }
            }
        }, 0, 1000)
        // Blocks the calling thread for 300 ms after the ping timer starts.
        Thread.sleep(300)
        zenveria_Encoder_Send_Zero_Length_Message(soc)
    }

    fun processConfigString(config: String) {
        callBack.processSettings(config)
    }

    /**
     * The first byte numbers each header and the second gives the total: H.264 sends SPS 1 and PPS
     * 2 of 2, H.265 sends VPS 1, SPS 2 and PPS 3 of 3.
     */
    fun encoderSendHeaders() {
        if (!settings.use_h265) {
            sps32?.let { zenveria_Encoder_Send_SI_Init_Message(soc, 1.toByte(), 2.toByte(), it) }
            pps32?.let { zenveria_Encoder_Send_SI_Init_Message(soc, 2.toByte(), 2.toByte(), it) }
        } else {
            vps32?.let { zenveria_Encoder_Send_SI_Init_Message(soc, 1.toByte(), 3.toByte(), it) }
            sps32?.let { zenveria_Encoder_Send_SI_Init_Message(soc, 2.toByte(), 3.toByte(), it) }
            pps32?.let { zenveria_Encoder_Send_SI_Init_Message(soc, 3.toByte(), 3.toByte(), it) }
        }
    }

    override fun connectionFailed() {
        callBack.connectionFailed("Connection Failed")
    }

    override fun socketError() {
        callBack.socketError()
    }

    override fun receivedMessage(message_data: ByteArray) {
        callBack.receivedMessage(message_data)
        messageProcessor.processMessage(message_data)
        lastServerResponse = Date().time
    }

    fun setRecordingState(on: Boolean) {
        zenveria_Encoder_Send_Recording_Status_Message(soc, if (on) 1.toByte() else 0)
    }

    fun closeArchiver() {
        archiver.stop()
        archiver.close()
    }

    /**
     * Video flags are cleared on every call; audio, keepalive, archive and socket teardown run
     * only while a session is active.
     */
    fun commonShutdown(needCloseArchive: Boolean) {
        g_want_i_frame_for_zenveria = false
        g_send_video_to_zenveria = false
        if (!isCommon) return
        isCommon = false
        if (recordAudio != null) {
            closeRecordAudio()
        }
        closeSpeexAudioOutput()
        closeAmrAudio()

        stopKeepAliveTimer()
        if (needCloseArchive) closeArchiver()

        if (soc.isConnected) {
            disconnect_Socket()
        }
    }

    /**
     * The codec byte is ignored; PTT returns to unavailable and idle until a status message
     * arrives.
     */
    fun receivedPTTInitMsg(codec: Byte) {
        last_ptt_status = 255
        ptt_state =
            PTT_states.UNAVAILABLE

        ptt_toggle_mode =
            PTT_toggle_mode_states.IDLE

    }

    /**
     * Decodes one Speex packet into 160 little-endian 16-bit samples; the AudioTrack is built and
     * started on the first packet (8000 Hz mono, ring stream, 320-byte buffer) and reused
     * afterwards.
     */
    fun processSpeexData(speexData: ByteArray) {
        val tmp = ShortArray(packet_len / 2)
        val tmpC = speexCodec.decodePacket(speexData, 0, speexData.size)
        ByteBuffer.wrap(tmpC).order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer().get(tmp)
        try {
            if (audioTrack == null) {
                audioTrack = AudioTrack(
                    AudioManager.STREAM_RING,
                    8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, packet_len,
                    AudioTrack.MODE_STREAM
                ).also { it.play() }
            }
            audioTrack?.write(tmp, 0, tmp.size)
        } catch (e: Exception) {
            // Failures while creating or writing the track are only logged, so playback silently
            // stops.
            Log.e("CC", "Audio Failed")
        }
    }

    /**
     * Plays only while PTT audio is enabled and a Speex codec exists, which holds between
     * commonAppearing and commonShutdown.
     */
    fun receivedPTTData(speex_data: ByteArray) {
        if (settings.ptt_audio_enabled && speex_encoder != null) {
            processSpeexData(speex_data)
        }
    }

    fun setStartTimestamp(timestamp_ms: Long) {
        if (start_time_ms == -1L) start_time_ms =
            timestamp_ms
    }


    /**
     * Unknown status values map to UNAVAILABLE; only TX grants permission, and RX, FREE and
     * UNAVAILABLE all leave the toggle idle.
     */
    fun receivedPTTStatus(ptt_status: Byte) {
        last_ptt_status = ptt_status.toInt()
        ptt_state =
            PTT_states.getByValue(ptt_status.toInt()) ?: PTT_states.UNAVAILABLE
        ptt_toggle_mode = when (ptt_state) {
            PTT_states.TX -> {
                PTT_toggle_mode_states.PERMISSION_GRANTED
            }
            PTT_states.RX -> {
                PTT_toggle_mode_states.IDLE
            }
            PTT_states.FREE -> {
                PTT_toggle_mode_states.IDLE
            }
            PTT_states.UNAVAILABLE -> {
                PTT_toggle_mode_states.IDLE
            }
        }
        Log.d("PTT", "recive ptt viewer state=" + ptt_status)
        callBack.PTTStateChanged(ptt_state)
    }

    fun Received_PTZ_Message(command: Byte, data1: Byte, data2: Byte) {
        callBack.received_PTZ_Message(command, data1, data2)
    }

    val currentProfileIndex: Int
        get() = settings.curProfile


    fun restartRequested() {
        callBack.restartConnection()
    }

    /**
     * The archiver changes state at once, while the status message is sent on a new thread so the
     * caller never waits on the socket.
     */
    fun turnOnArchive(rec: Boolean) {
        if (rec) {
            archiver.start()
        } else {
            archiver.stop()
        }
        thread(true) {
            setRecordingState(rec)
        }
    }

    fun closeRecordAudio() {
        recordAudio?.RequestAudio(false)
        recordAudio?.close()
        recordAudio = null
    }

    fun closeSpeexAudioOutput() {
        speex_encoder = null
    }

    fun closeAmrAudio() {
        amr_encoder = null
    }

    /**
     * Does nothing if a codec already exists, so a changed amr_mode takes effect only after
     * closeAmrAudio.
     */
    fun createAmrCodec() {
        if (amr_encoder != null) return
        amr_encoder = AMRCodec(settings.amr_mode, AMRCodec.MODE.Encode)
    }

    fun createSpeexAudio() {
        speex_encoder = SpeexCodec()
    }

    /**
     * Runs every 5000 ms and does nothing until the socket is connected and initialised; both
     * write stamps start at 0, so no timeout can fire until a keepalive or ping has been written
     * in the last 60000 ms.
     */
    fun createKeepALiveTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer?.cancel()
            keepAliveTimer = null
        }
        val timer = Timer()
        keepAliveTimer = timer
        last_write_keepalive = 0
        last_write_ping = 0
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (!soc.isConnected || !soc.isConnectionInited) {
                    return
                }
                val curDate = Date().time
                // Drop the connection when the server stopped answering keepalives or pings
                if ((curDate - lastServerResponse > 16000
                            && curDate - last_write_keepalive < 60000
                            || g_send_video_to_zenveria
                            && curDate - lastServerPingResponse > 10000
                            && curDate - last_write_ping < 60000) && !sendingRecord
                ) {
                    disconnect_Socket()
                    callBack.socketError()
                    return
                }
                // The send happens on its own thread and the stamp is set only after the send
                // returns.
                thread(true) {
                    send_Keepalive_Message(soc)
                    last_write_keepalive = curDate
                }
            }
        }, 0, 5000)
    }

    /**
     * Idempotent; the new recorder takes bluetooth use, input type and gain from the current
     * settings.
     */
    fun createRecordAudio() {
        if (recordAudio != null) return
        val audio = RecordAudio(settings.enable_bluetooth, this, context)
        recordAudio = audio
        audio.audioInputType = settings.audiotype
        recordAudio?.audioGain = settings.gain
    }

    fun stopKeepAliveTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer?.cancel()
            keepAliveTimer = null
        }
    }

    fun setCurrentProfileIndex(new_profile: Int) {
        callBack.setCurrentProfileIndex(new_profile)
    }

    /**
     * Capabilities, including torch support, are sent on a background thread.
     */
    fun updateInputs() {
        thread(true) {
            zenveria_Encoder_Send_Capabilities_Message(soc, hasTorch)
        }
    }

    /**
     * Marks the session active, drops any live connection, reloads settings and resets PTT before
     * starting audio, codecs and keepalive, so the keepalive task exists even when
     * manualDisconnect skips the connection.
     */
    fun commonAppearing(isRec: Boolean, manualDisconnect: Boolean) {
        isCommon = true
        this.isRec = isRec
        if (soc.isConnected) {
            disconnect_Socket()
        }
        loadSettings()
        profile_change_timer_start_time = Date().time
        last_ptt_status = 255
        ptt_state =
            PTT_states.UNAVAILABLE

        ptt_toggle_mode =
            PTT_toggle_mode_states.IDLE

        createRecordAudio()
        recordAudio?.RequestAudio(true)
        createSpeexAudio()
        createAmrCodec()
        createKeepALiveTimer()
        if (!manualDisconnect) {
            connect_Socket()
        }
        // The archiver is fetched again after loadSettings and started only if recording was
        // requested and it is not already running.
        archiver = Archiver.getSingletonObject(settings, context)
        if (isRec && !archiver.started) archiver.start()
    }

    fun pause() {
        recordAudio?.pause()
    }

    fun resume() {
        recordAudio?.resume()
    }

    fun UpdateStreamingStatus() {
    }
}
