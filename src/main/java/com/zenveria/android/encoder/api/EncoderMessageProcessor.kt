/*
 * Dispatches each message from the server by its first byte, the message type, to a handler that
 * updates the shared EncoderManager or replies through it. VB20 and pass-through messages go to
 * their own processors, built in init around the same manager. Other known types are handled here,
 * and unknown ones are only logged. The handlers read fixed byte offsets after the type byte and
 * return early when the message is too short to hold them.
 */
package com.zenveria.android.encoder.api

import android.util.Log
import com.zenveria.android.combined.model.MessagesConstants
import com.zenveria.android.combined.utils.Utils
import java.util.Date

class EncoderMessageProcessor(var em: EncoderManager) : MessagesConstants() {

    var passThroughMessageProcessor: PassThroughMessageProcessor
    var vB20MessageProcessor: VB20MessageProcessor

    init {

        passThroughMessageProcessor = PassThroughMessageProcessor(em)
        vB20MessageProcessor = VB20MessageProcessor(em)
    }

    fun processMessage(message_data: ByteArray) {

        // An empty message has no type byte to read, so it is dropped before indexing.
        if (message_data.isEmpty()) return

        if (message_data[0] == EtoS_STATUS_REPORT_MSG) {
            process_STATUS_REPORT_MSG(message_data)
        } else if (message_data[0] == EtoS_PING_MSG) {
            process_PING_MSG(message_data)
        } else if (message_data[0] == EtoS_SI_REQUEST_MSG) {
            process_SI_REQUEST_MSG()
        } else if (message_data[0] == EtoS_START_SENDING_MSG) {
            process_START_SENDING_MSG()
        } else if (message_data[0] == EtoS_STOP_SENDING_MSG) {
            process_STOP_SENDING_MSG()
        } else if (message_data[0] == EtoS_RESTART_SENDING_MSG) {
            process_RESTART_SENDING_MSG()
        } else if (message_data[0] == EtoS_VB20_MSG) {
            vB20MessageProcessor.process_EtoS_VB20_MSG(message_data)
        } else if (message_data[0] == EtoS_PTT_INIT_MSG) {
            process_PTT_INIT_MSG(message_data)
        } else if (message_data[0] == EtoS_PTT_DATA_MSG) {
            process_PTT_DATA_MSG(message_data)
        } else if (message_data[0] == EtoS_PTT_STATUS_MSG) {
            process_PTT_STATUS_MSG(message_data)
        } else if (message_data[0] == PASSTHROUGH_V2_MSG) {
            passThroughMessageProcessor.process_PASSTHROUGH_V2_MSG(message_data)
        } else {
            Log.e(em.TAG, "RECEIVED MSG " + message_data[0] + " - UNHANDLED MESSAGE")
        }
    }

    //Subfunctions for msg handler
    fun process_STATUS_REPORT_MSG(message_data: ByteArray) {
        if (message_data.size < 5) return
        // Builds one Int from bytes 1 to 4, with byte 1 as the highest byte; the result is only
        // logged.
        val status_report = ((message_data[1].toInt() shl 24) + (message_data[2].toInt() shl 16) + (message_data[3].toInt() shl 8)) + (message_data[4].toInt() shl 0)
        Log.d("STATUS_REPORT_MS", "STATUS_REPORT_MS$status_report")
    }

    fun process_PING_MSG(message_data: ByteArray) {
        if (message_data.size < 6) return
        // Bytes 1 to 4 carry the ping value and byte 5 says whether it is valid, hence the minimum
        // length of 6.
        val ping_value = Utils().ntohl(message_data[1], message_data[2], message_data[3], message_data[4])

        // if this is a valid ping, save its value; the time of reply is always saved
        if (message_data[5] == 1.toByte()) {
            em.ping_receive_value = ping_value
        }
        // Wall-clock milliseconds of this reply, stored whether or not the value was valid.
        em.lastServerPingResponse = Date().time
    }

    fun process_SI_REQUEST_MSG() {
        // Only asks the manager for an I-frame on the next encoded frame; sending state is left
        // alone.
        em.g_want_i_frame_for_zenveria = true
    }

    /**
     * Flags are set and the status updated before the capabilities and auto-profile messages go
     * out on em.soc. PTT init and status, both with 0, are sent only when PTT audio is enabled.
     */
    fun process_START_SENDING_MSG() {
        em.g_want_i_frame_for_zenveria = true
        em.g_send_video_to_zenveria = true
        em.UpdateStreamingStatus()
        em.zenveria_Encoder_Send_Capabilities_Message(em.soc,em.hasTorch)
        em.zenveria_Encoder_Send_Auto_Profile_Message(em.soc)
        if (em.settings.ptt_audio_enabled) {
            em.zenveria_Encoder_Send_PTT_Init_Message(em.soc, 0.toByte())
            em.zenveria_Encoder_Send_PTT_STATUS_Message(em.soc, 0.toByte())
        }
    }

    /**
     * Only stops video; the I-frame request flag is left as it is.
     */
    fun process_STOP_SENDING_MSG() {
        em.g_send_video_to_zenveria = false
        em.UpdateStreamingStatus()
    }

    /**
     * Same flag changes as start sending, but no capability, profile or PTT messages are sent.
     */
    fun process_RESTART_SENDING_MSG() {
        em.g_want_i_frame_for_zenveria = true
        em.g_send_video_to_zenveria = true
        em.UpdateStreamingStatus()
    }

    fun process_PTT_INIT_MSG(message_data: ByteArray) {
        if (message_data.size < 2) return
        val codec = message_data[1]
        em.receivedPTTInitMsg(codec)
    }

    fun process_PTT_STATUS_MSG(message_data: ByteArray) {
        if (message_data.size < 2) return
        val ptt_status = message_data[1]
        em.receivedPTTStatus(ptt_status)
    }

    fun process_PTT_DATA_MSG(message_data: ByteArray) {
        // Everything after the type byte is audio, so a 161-byte message gives 160 bytes of audio.
        val payload_size = message_data.size - 1

        // corruption check, ignore 0 playload size
        if (payload_size == 0) return
        // The audio goes into a fresh array, so the receiver never holds a slice of the message
        // buffer.
        val audioData = ByteArray(payload_size)
        System.arraycopy(
            message_data,
            1,
            audioData,
            0,
            payload_size
        ) // copy a slice from msg_data, offset 1 for command section
        em.receivedPTTData(audioData)
    }


}
