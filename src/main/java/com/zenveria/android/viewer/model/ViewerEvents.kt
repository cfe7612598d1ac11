/*
 * Declares the callbacks a listener implements to receive parsed viewer messages. These cover
 * stream lists, media and PTT payloads, codec and stream info, errors, capability lists, GPS,
 * alarms, encoder type and configuration.
 */
package com.zenveria.android.viewer.model

import com.zenveria.android.combined.model.EncoderTypeEnum
import com.zenveria.android.combined.model.StreamListItem
import com.zenveria.android.viewer.api.GPSStatus

interface ViewerEvents {
    fun receivedStreamNamesHandler(encoderList: List<StreamListItem>, login: Boolean)
    /**
     * Video and audio payloads arrive with a Long timestamp, while PTT data arrives as bytes
     * alone.
     */
    fun receivedVideoDataHandler(timestamp: Long, data: ByteArray)
    fun receivedAudioDataHandler(timestamp: Long, data: ByteArray)
    fun receivedPTTDataHandler(data: ByteArray)
    fun receivedPlaybackFileListMessageHandler(fileList: List<String>)
    fun receivedVideoInitDataHandler(codec_init_data: List<ByteArray>)
    fun receivedVideoStreamInfoMsgHandler(width: Int, height: Int, interval: Int)
    fun receivedAudioStreamInfoMsgHandler(amr_mode: Int)
    fun receivedErrorMessageHandler(error_number: Int, error_string: String)
    fun receivedPTZLockStatus(status: Byte)
    fun receivedAuxiliariesMessage(aux: List<String>, nums: List<Byte>)
    fun receivedCameraCapabilities(cameraNames: List<String>)
    fun receivedProfileCapabilities(profileNames: List<String>)
    fun receivedGPSMessageHandler(stream: String, gpsStatus: GPSStatus)
    fun receivedPTTInitMsgHandler(codec: Byte)
    fun receivedPTTStatusHandler(ptt_status: Byte)
    /**
     * Socket-level events use SocketEvents rather than ConnectionEvents, paired with a string
     * value.
     */
    fun socketEventHandler(socket_event: SocketEvents, value: String)
    fun receivedAlarmEventsMessageHandler(alarm_events: List<String>)
    fun receivedEncoderType(type: EncoderTypeEnum)
    /**
     * Carries no data; the call itself is the whole signal.
     */
    fun receivedWaitingMessage()
    fun receivedStreamParams(data: StreamParams)
    fun receivedMobileConfigurationMessage(configuration: String)
}
