/*
 * Callback contract through which an implementer receives connection events, recording state, text
 * and settings messages, raw message bytes, audio samples, PTZ commands and push-to-talk state
 * changes.
 */
package com.zenveria.android.combined.model

import com.zenveria.android.encoder.videoprocessing.audio.PTT_states

interface UICommunicationInterface {

    fun connected()
    fun socketError()
    fun connectionFailed(error: String)
    fun isViewerConnected( value: Boolean)

    fun setRecordingState(state: Boolean)

    fun showTextMessage( message: String)
    fun processSettings(configString: String)

    fun setCurrentProfileIndex(new_profile: Int)
    fun setCurrentCameraId(newCameraId: Int)



    fun receivedMessage(message_data: ByteArray)

    fun receivedAutoProfile()

    fun restartConnection()

    /**
     * Audio arrives as 16-bit samples packed in a ShortArray.
     */
    fun ReceivedAudio(array_of_shorts: ShortArray)

    /**
     * A PTZ command comes as one command byte plus two data bytes.
     */
    fun received_PTZ_Message(command:Byte, data1: Byte, data2: Byte )

    fun PTTStateChanged(pttStatus: PTT_states)
}
