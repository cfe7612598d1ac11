/*
 * Decodes one binary message received by the viewer and passes its contents either into the shared
 * ViewerClient state (permissions, stream ids, stream list, PTZ capabilities) or out through
 * ViewerEvents callbacks. process() picks a handler from the first byte, and type 50 messages pick
 * again from the second byte. Handlers walk the array with a running index and read four-byte
 * values with Utils().ntohl. Each declared length goes through checkedLength before bytes are
 * copied. Some handlers rely on state that earlier messages left in vc: packet data is routed by
 * the stream ids that stream info stores, and status and encoder-type messages update the list
 * that available-streams builds. Any exception raised while decoding is logged, and the message is
 * dropped.
 */
package com.zenveria.android.viewer.api

import android.util.Log
import com.zenveria.android.combined.model.EncoderTypeEnum
import com.zenveria.android.combined.model.MessagesConstants
import com.zenveria.android.combined.model.StreamListItem
import com.zenveria.android.combined.model.XMLParserHelper
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.viewer.model.StreamParams
import com.zenveria.android.viewer.model.ViewerEvents
import java.nio.charset.Charset
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Each instance wraps one received message in message_data. vc is changed in place and not copied,
 * so handlers for later messages see what earlier messages stored there.
 */
class MessageProcessor(var event: ViewerEvents, var vc: ViewerClient, var message_data: ByteArray) {
    /**
     * The fully qualified class name serves as the log tag for every Log call in this class except
     * the file-list debug line.
     */
    private val TAG = MessageProcessor::class.qualifiedName

    /**
     * This is the only entry point. An empty array returns at once, so the message_data[0] checks
     * below always have a byte to read.
     */
    fun process() {
        try {
            if (message_data.isEmpty()) return
            // The branches compare a signed byte, so type codes above 127 are written as negative
            // values, such as (-2).toByte() for 254.
            when {
                (message_data[0] == 50.toByte()) -> processVB20()
                (message_data[0] == 3.toByte()) -> processErrorMSG()
                (message_data[0] == 4.toByte()) -> processSI_INIT_MSG()
                (message_data[0] == 17.toByte()) -> processPERMISSIONS_MSG()
                (message_data[0] == 6.toByte()) ->processPACKET_DATA_MSG()
                (message_data[0] == 7.toByte()) -> waitingForSourceMessage()
                (message_data[0] == 13.toByte()) -> processAVAILABLE_STREAMS_MSG()
                (message_data[0] == 14.toByte())-> processSTREAM_INFO_MSG_14()
                (message_data[0] == 101.toByte()) -> processSTREAM_STATUS_STATUS_MSG()
                (message_data[0] == (-56).toByte()) -> processPTT_INIT_MSG()
                (message_data[0] == (-55).toByte())-> processPTT_DATA_MSG()
                (message_data[0] == (-53).toByte()) -> processPTT_STATUS_MSG()
                (message_data[0] == (-2).toByte()) -> processPASS_THROUGH_MSG_254()
                else-> {
                    Log.e(TAG, "RECEIVED MSG " + message_data[0].toInt() + " - UNHANDLED MESSAGE")
                }
            }
        } catch (e: Exception) {
            // This catches every bounds, length, decompression or parse failure from the handlers.
            // Nothing propagates to the caller, and no event fires for a message that fails
            // partway through.
            Log.e(TAG, "Error parse response:$e")
        }
    }

    /**
     * This guards a declared length before it sizes a buffer or a copy. The length must be
     * non-negative and fit in the bytes after offset. For example, with a 20-byte message, offset
     * 9 and length 12, the remaining space is 11, so it throws, and process() logs the error.
     */
    private fun checkedLength(length: Int, offset: Int): Int {
        if (length < 0 || offset < 0 || length > message_data.size - offset)
            throw IndexOutOfBoundsException("length $length at offset $offset exceeds message size ${message_data.size}")
        return length
    }

    /**
     * Sub-dispatch for type 50 messages on the second byte. An unknown subtype falls through
     * silently and is not logged like unknown top-level types.
     */
    private fun processVB20() {
        when {
            (message_data[1] == 11.toByte()) -> processGPS_MSG()
            (message_data[1] == 25.toByte())->processDATA_FILE_LIST_MSG()
            (message_data[1] == 42.toByte())->processHISTORIC_EVENT_LIST_MSG()
            (message_data[1] == 47.toByte())->processMobileApplicationConfig()
            (message_data[1] == 38.toByte())->processRecordingStatus()
        }
    }

    /**
     * Layout: a four-byte text length at bytes 5..8, the text from byte 9, then a one-byte record
     * count.
     */
    private fun processRecordingStatus() {
        val msgLen = checkedLength(Utils().ntohl(message_data[5], message_data[6], message_data[7], message_data[8]), 9)
        val msg = ByteArray(msgLen).also {
            message_data.copyInto(it, 0, 9, 9 + msgLen)
        }.toString(Charset.defaultCharset())
        var index = 9 + msgLen
        val streamRecords = mutableListOf<Pair<Int, Int>>()
        // Each record is a two-byte size n followed by n bytes. The first byte is taken as the
        // recording status and byte n-1 as the movement flag. For n=3, id is 2, bytes index and
        // index+2 are read, and index advances by 3. A count byte above 127 converts to a negative
        // Int, so repeat runs zero times.
        repeat(message_data[index++].toInt()) {
            val id = Utils().ntohl(0x00, 0x00, message_data[index++], message_data[index++]) - 1
            val recordingStatus = message_data[index].toUInt().toInt()
            val isMovement = message_data[index+id].toUInt().toInt()
            index += id + 1
            streamRecords.add(Pair(recordingStatus, isMovement))
        }
        event.receivedStreamParams(StreamParams(msg, streamRecords))
    }

    /**
     * Same length-at-5..8, text-from-9 layout as the other type 50 messages, but the text is
     * decoded as UTF-8 rather than the platform default charset.
     */
    private fun processMobileApplicationConfig() {
        var index = 9
        val msgLen = checkedLength(Utils().ntohl(message_data[5],message_data[6],message_data[7],message_data[8]), index)//lenght
        val msg = ByteArray(msgLen)

        for (i in 0 until msgLen) {
            msg[i] = message_data[index++]
        }

        val architectConfig = msg.toString(Charset.forName("UTF-8"))
        // A bracketed payload loses its first character and its last three. For example,
        // "[abc]\r\n" has length 7, and substring(1, 4) gives "abc". A bracketed string shorter
        // than three characters makes substring throw, and process() catches it.
        if (architectConfig.startsWith("[")) {
            val newArchitectConfig = architectConfig.substring(1, architectConfig.length - 3)
            event.receivedMobileConfigurationMessage(newArchitectConfig.replace("\r\n", ""))
        } else {
            event.receivedMobileConfigurationMessage(architectConfig.replace("\r\n", ""))
        }
    }

    /**
     * Carries no payload; only the type byte matters.
     */
    private fun waitingForSourceMessage() {
        event.receivedWaitingMessage()
    }

    private fun processGPS_MSG() {
        // GPS messages are ignored while vc reports a video session.
        if (vc.isVideo) return
        val dataLen = checkedLength(Utils().ntohl(message_data[5],message_data[6],message_data[7],message_data[8]), 9)//lenght
        val data = ByteArray(dataLen)

        var index = 9

        for (i in 0 until dataLen) {
            data[i] = message_data[index++]
        }

        val header = data.toString(Charset.defaultCharset())
        // Everything after the header is treated as NMEA text. index is advanced inside the
        // initializer, so the array takes exactly the remaining bytes.
        val gpsData = ByteArray(message_data.size - index){
            message_data[index++]
        }

        val dataString = gpsData.toString(Charset.defaultCharset())
        val status = parseGPSStatus(dataString)
        // A message whose text yields no usable fix produces no callback at all.
        if (status.isOk)
            event.receivedGPSMessageHandler(header, status)
    }

    private fun processDATA_FILE_LIST_MSG() {
        var index = 9
        val dataLen = checkedLength(Utils().ntohl(message_data[5],message_data[6],message_data[7],message_data[8]), index)//lenght
        val data = ByteArray(dataLen)
        for (i in 0 until dataLen) {
            data[i] = message_data[index++]
        }
        val header = data.toString(Charset.defaultCharset())
        // Skips one byte between the header text and the fixed 32-byte block.
        ++index

        // skips 32 bytes before the compressed file list
        val fileListData = ByteArray(message_data.size - (index + 32))
        { i-> message_data[index + 32 + i] }
            .let { Utils().decompress(it) }
        // A message shorter than index + 32 makes the array size above negative and throws, which
        // process() catches.
        val fileListMessage = fileListData.toString(Charset.defaultCharset())
        // Blank decompressed text is reported as an empty list rather than a list holding one
        // empty string, which split would return.
        if (fileListMessage.isBlank()) {
            event.receivedPlaybackFileListMessageHandler(listOf())
            return
        }
        Log.d("Archiving", "file list = $fileListMessage")
        // One file entry per line. A trailing newline yields a final empty entry.
        val files = fileListMessage.split("\n")
        event.receivedPlaybackFileListMessageHandler(files)
    }

    private fun processHISTORIC_EVENT_LIST_MSG()
    {
        var index = 9
        val dataLen = checkedLength(Utils().ntohl(message_data[5],message_data[6],message_data[7],message_data[8]), index)//lenght
        val data = ByteArray(dataLen)
        for (i in 0 until dataLen) { // get header data
            data[i] = message_data[index++]
        }
        val header = data.toString(Charset.defaultCharset())

        // The second length follows the header directly. Its arguments advance index past the four
        // length bytes before checkedLength runs, so the check is made from the start of the
        // compressed data.
        val headerDataLen = checkedLength(Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++] ), index) //length
        // A zero-length block sends no callback, so listeners only hear about non-empty event
        // lists.
        if (headerDataLen > 0) {
            val headerData = ByteArray(headerDataLen)
            for (i in 0 until headerDataLen) { // get data
                headerData[i] = message_data[index++]
            }
            val decompressedHeaderData = Utils().decompress(headerData)
            val eventsMessage = decompressedHeaderData.toString(Charset.defaultCharset())
            val events = eventsMessage.split("\n")
            event.receivedAlarmEventsMessageHandler(events)
        }
    }

    /**
     * Layout: a four-byte error code at bytes 1..4, a four-byte description length at 5..8, and
     * the description text from byte 9.
     */
    private fun processErrorMSG() {
        var index = 1
        val errorCode = Utils().ntohl(message_data[index++],message_data[index++],message_data[index++],message_data[index++])
        val headerDataLen = checkedLength(Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++] ), index)
        val headerData = ByteArray(headerDataLen)
        for (i in 0 until headerDataLen) { // get data
            headerData[i] = message_data[index++]
        }
        val description = headerData.toString(Charset.defaultCharset())

        event.receivedErrorMessageHandler(errorCode, description)
    }

    private fun processSI_INIT_MSG() {
        var index = 1
        val streams = mutableListOf<ByteArray>()
        // Byte 1 holds the number of init blocks. Each block is a four-byte length L followed by L
        // bytes.
        repeat(message_data[index++].toInt()) {
            // The + 4 makes the copy include the length prefix, so each stored array is the prefix
            // plus its data.
            val extraData = Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++]).let { checkedLength(it, index) } + 4
            val data = ByteArray(extraData).also {
                // index has already moved past the prefix, so the copy starts 4 bytes back. For
                // L=10 with the prefix at byte 2, index is 6, the copy takes bytes 2..15, and
                // index ends at 16.
                System.arraycopy(message_data, index - 4, it, 0, extraData)
            }
            streams.add(data)
            // the copied block includes its 4-byte length prefix
            index += extraData - 4
        }
        event.receivedVideoInitDataHandler(streams)
    }

    /**
     * Any non-zero byte counts as granted. Byte 2 is not read.
     */
    private fun processPERMISSIONS_MSG() {
        val ptzPermission = message_data[1]
        vc.ptz_permission = ptzPermission != 0.toByte()
        val fileAccessPermission = message_data[3]
        vc.fileAccess_permission = fileAccessPermission != 0.toByte()
        val eventAccessPermission = message_data[4]
        vc.eventAccess_permission = eventAccessPermission != 0.toByte()
        // This is set only after all three flags are written, so a reader that checks it sees a
        // complete set.
        vc.permissions_received = true
    }

    /**
     * Layout: the source stream id at byte 1, a timestamp at 2..5, the payload length at 6..9, and
     * the payload from byte 10.
     */
    private fun processPACKET_DATA_MSG() {
        val source = message_data[1]
        val timeStamp = Utils().ntohl(message_data[2], message_data[3], message_data[4], message_data[5]).toLong()
        val bytesSent = Utils().ntohl(message_data[6], message_data[7], message_data[8], message_data[9])
        // The source is matched against the ids that processSTREAM_INFO_MSG_14 stored, so packets
        // that arrive before stream info, or that belong to another stream, are dropped silently.
        if (vc.has_audio_stream && (source == vc.audio_stream_id)) { // AUDIO
            val frame = ByteArray(checkedLength(bytesSent, 10)).apply { System.arraycopy(message_data, 10, this, 0, bytesSent) }
            event.receivedAudioDataHandler(timeStamp, frame)
        } else if (vc.has_video_stream && (source == vc.video_stream_id) && (bytesSent > 0)){ // VIDEO
            val frame = ByteArray(checkedLength(bytesSent, 10)).apply { System.arraycopy(message_data, 10, this, 0, bytesSent) }
            event.receivedVideoDataHandler(timeStamp, frame)
        }
    }

    private fun processAVAILABLE_STREAMS_MSG() {
        var index = 0
        var packet_type = message_data[index++]
        val number_of_streams = message_data[index++]
        // The list is rebuilt from scratch, which discards any online or encoder-type values that
        // earlier status or pass-through messages set.
        vc.g_stream_list.clear()
        repeat(number_of_streams.toInt()) {
            // Both the name and the id are a four-byte length followed by that many bytes.
            val streamName: String =
                Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++]).let { bytesNumber ->
                    ByteArray(checkedLength(bytesNumber, index))
                }.also { data ->
                    repeat(data.size) { i -> data[i] = message_data[index++] }
                }.toString(Charset.defaultCharset())

            val streamID: String =
                Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++]).let { bytesNumber ->
                    ByteArray(checkedLength(bytesNumber, index))
                }.also { data ->
                    repeat(data.size) { i -> data[i] = message_data[index++] }
                }.toString(Charset.defaultCharset())

            vc.g_stream_list.add(StreamListItem().also {
                it.streamName = streamName
                it.streamID = streamID
                // Every stream defaults to online, in case the message carries no status bytes.
                it.streamOnline = "1"
            })
        }

        // Per-stream status bytes are applied only if one byte per stream remains, so a shorter
        // tail leaves every stream at "1". A zero byte becomes "0".
        if (index + number_of_streams <= message_data.size) {
            for (i in 0 until number_of_streams)
                vc.g_stream_list[i].streamOnline = message_data[index++].toInt().toString() + ""
        }
        // false marks this as a freshly built list. The XML status path reports true.
        event.receivedStreamNamesHandler(vc.g_stream_list, false)
    }

    private fun processSTREAM_INFO_MSG_14() {
        val numberOfStreams = message_data[1]
        var index = 2

        // Both flags are cleared first, so a stream type missing from this message disables the
        // packet routing for it in processPACKET_DATA_MSG.
        vc.has_video_stream = false
        vc.has_audio_stream = false

        repeat(numberOfStreams.toInt()) {
            // A video entry is 18 bytes: the id at +1, width at +6..+9, height at +10..+13 and
            // interval at +14..+17. Bytes +2..+5 are not read.
            if (message_data[index] == 2.toByte()) {
                vc.has_video_stream = true
                vc.video_stream_id = message_data[index + 1]
                val videoWidth = Utils().ntohl(message_data[index + 6], message_data[index + 7], message_data[index + 8], message_data[index + 9])
                val videoHeight = Utils().ntohl(message_data[index + 10], message_data[index + 11], message_data[index + 12], message_data[index + 13])
                val videoInterval = Utils().ntohl(message_data[index + 14], message_data[index + 15], message_data[index + 16], message_data[index + 17])
                event.receivedVideoStreamInfoMsgHandler(videoWidth, videoHeight, videoInterval)
                index += 18
            } else if (message_data[index] == 1.toByte()) {
                vc.has_audio_stream = true
                vc.audio_stream_id = message_data[index + 1]
                val amrMode = Utils().ntohl( message_data[index + 2], message_data[index + 3], message_data[index + 4], message_data[index + 5])
                index += 6
                event.receivedAudioStreamInfoMsgHandler(amrMode)
            }
        }
    }

    private fun processSTREAM_STATUS_STATUS_MSG() {
        var index = 1
        // The XML length is at bytes 1..4 and the XML text starts at byte 5.
        val dataLen = checkedLength(Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++]), 5)

        val data = ByteArray(dataLen).also {
            System.arraycopy(message_data, 5, it, 0, dataLen)
        }
        val xml = data.toString(Charset.defaultCharset())

        val xmlParserManager = XMLParserHelper()

        // With no list yet, the XML builds one. Otherwise it updates the entries that the
        // available-streams message created.
        if (vc.g_stream_list.isEmpty())
            xmlParserManager.parseStringToList(xml, vc.g_stream_list)
        else
            xmlParserManager.updateList(xml, vc.g_stream_list)

        event.receivedStreamNamesHandler(vc.g_stream_list, true)
    }

    private fun processPTT_INIT_MSG() {
        val codec = message_data[1]
        event.receivedPTTInitMsgHandler(codec)
    }

    private fun processPTT_DATA_MSG() {
        // Everything after the type byte is audio. A message that holds only the type byte sends
        // nothing.
        if (message_data.size - 1 != 0) {
            val audioData = ByteArray(message_data.size - 1).also {
                System.arraycopy(message_data, 1, it, 0, message_data.size - 1)
            }
            event.receivedPTTDataHandler(audioData)
        }
    }

    private fun processPTT_STATUS_MSG() {
        val status = message_data[1]
        event.receivedPTTStatusHandler(status)
    }

    /**
     * Byte 1 selects the device and byte 2 the operation. The three ifs below are checked
     * independently against the same two bytes.
     */
    private fun processPASS_THROUGH_MSG_254() {
        var index = 1
        val device = message_data[index]
        val optCode = message_data[index + 1]

        var dataLen = 0
        var data = ByteArray(0)

        if (device == MessagesConstants.PTZ_LOCK && optCode == 1.toByte()) { // lock
            // The lock state is read at byte 6, three bytes past the opcode. Bytes 3..5 are not
            // read.
            val receivedLockByte = message_data[index + 5]
            event.receivedPTZLockStatus(receivedLockByte)
        }

        if ((device == 10.toByte()) && (optCode == 1.toByte())) // encoderType
        {
            index += 2 
            // After the device and opcode, a four-byte name length, the stream name, and then one
            // encoder-type byte follow.
            dataLen = checkedLength(Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++]), index)
            data = ByteArray(dataLen)
            for (i in 0 until dataLen) 
                data[i] = message_data[index++]
            val dataStr = data.toString(Charset.defaultCharset())
            val receivedEncoderType = message_data[index]

            // Only the first stream whose name matches is updated. If no stream matches, no event
            // fires.
            for (item in vc.g_stream_list) {
                if (item.streamName == dataStr) {
                    item.encoderType = EncoderTypeEnum.getByValue(receivedEncoderType.toInt())
                    event.receivedEncoderType(item.encoderType)
                    break
                }
            }
        }

        if ((device == 3.toByte()) && (optCode == 1.toByte())) // PTZ capabilities
        {
            // Skips the device and opcode. The two bytes after them are read into locals, and the
            // capability mask follows.
            index += 2 
            val ptz_m0 = message_data[index++]
            val ptz_m1 = message_data[index++]

            val ptz_capabilities = Utils().ntohl(message_data[index++], message_data[index++], message_data[index++], message_data[index++])
            // Each bit of the mask turns on one capability. For example, a mask of 3 sets up and
            // down and leaves every other flag false.
            vc.has_ptz_up = (ptz_capabilities and 1) != 0
            vc.has_ptz_down = (ptz_capabilities and 2) != 0
            vc.has_ptz_left = (ptz_capabilities and 4) != 0
            vc.has_ptz_right = (ptz_capabilities and 8) != 0
            vc.has_ptz_up_left = (ptz_capabilities and 16) != 0
            vc.has_ptz_up_right = (ptz_capabilities and 32) != 0
            vc.has_ptz_down_left = (ptz_capabilities and 64) != 0
            vc.has_ptz_down_right = (ptz_capabilities and 128) != 0
            vc.has_ptz_zoom_in = (ptz_capabilities and 256) != 0
            vc.has_ptz_zoom_out = (ptz_capabilities and 512) != 0
            vc.has_ptz_focus_near = (ptz_capabilities and 1024) != 0
            vc.has_ptz_focus_far = (ptz_capabilities and 2048) != 0
            vc.has_ptz_iris_open = (ptz_capabilities and 4096) != 0
            vc.has_ptz_iris_close = (ptz_capabilities and 8192) != 0
            vc.has_ptz_goto_home = (ptz_capabilities and 16384) != 0
            vc.has_ptz_goto_preset = (ptz_capabilities and 32768) != 0
            vc.has_ptz_store_preset = (ptz_capabilities and 65536) != 0
            vc.has_ptz_stop = (ptz_capabilities and 131072) != 0
            vc.has_ptz_variable_speed = (ptz_capabilities and 262144) != 0
            vc.has_auxiliaries = (ptz_capabilities and 524288) != 0
            vc.has_ptz_start_tour = (ptz_capabilities and 1048576) != 0

            // Profiles: a count, the current profile, then per profile a one-byte name length and
            // the name. The stored profile number is the 0-based position, not a byte from the
            // message.
            val profile_count = message_data[index++]
            vc.current_profile = message_data[index++]
            vc.profile_names.clear()
            vc.profile_numbers.clear()
            repeat(profile_count.toInt()) { i ->
                val capability_len: Byte = message_data[index++]
                repeat(capability_len.toInt()) {
                    // data is a scratch buffer that grows by one byte per step. It is reset to
                    // empty after each name so names don't run together.
                    data += message_data[index++]
                }
                vc.profile_names.add(data.toString(Charset.defaultCharset()))
                vc.profile_numbers.add(i.toByte())
                data = ByteArray(0)
            }

            event.receivedProfileCapabilities(vc.profile_names)

            // Cameras use the same layout as profiles, except each entry starts with its own
            // input-number byte, which is stored as is.
            var number_of_cameras = message_data[index++]
            vc.current_camera = message_data[index++]
            vc.camera_input_numbers.clear()
            vc.camera_input_names.clear()
            repeat(number_of_cameras.toInt()) {
                val camera_input = message_data[index++]
                val capability_len: Byte = message_data[index++]
                repeat(capability_len.toInt()) {
                    data += message_data[index++]
                }
                vc.camera_input_names.add(data.toString(Charset.defaultCharset()))
                vc.camera_input_numbers.add(camera_input.toByte())
                data = ByteArray(0)
            }

            event.receivedCameraCapabilities(vc.camera_input_names)


            // This trailing section and the auxiliaries after it are optional. Each one is parsed
            // only if bytes remain.
            if (index < message_data.size) {
                // The emulation-mode bytes and the two that follow are consumed so that index
                // lands on the auxiliaries count.
                val emulation_mode_len = message_data[index++]
                var emulation_mode = ""
                for (i in 0 until emulation_mode_len) {
                    emulation_mode += "" + message_data[index++].toInt()
                }

                // skip the two bytes that follow the emulation mode
                index += 2

            }

            if (index < message_data.size) {
                val auxiliaries_count = message_data[index++]
                vc.auxiliaries_numbers.clear()
                vc.auxiliaries_names.clear()
                // Each auxiliary is an index byte, a one-byte name length and the name. Names and
                // numbers are kept in matching order.
                repeat(auxiliaries_count.toInt()) {
                    val auxiliaries_index = message_data[index++]
                    val auxiliaries_len = message_data[index++]
                    var aux_data = ByteArray(0)
                    repeat(auxiliaries_len.toInt()) {
                        aux_data += message_data[index++]
                    }
                    vc.auxiliaries_numbers.add(auxiliaries_index)
                    vc.auxiliaries_names.add(aux_data.toString(Charset.defaultCharset()))
                }
                event.receivedAuxiliariesMessage(vc.auxiliaries_names, vc.auxiliaries_numbers)
            }
        }
    }

    /**
     * Scans NMEA lines and returns the first $GPRMC or $GPGGA sentence that gives a fix. Blank
     * lines, other sentences and rejected sentences move on to the next line. An empty string or
     * no usable line returns a status with isOk false.
     */
    private fun parseGPSStatus(gpsStatus: String): GPSStatus {
        if (gpsStatus.isEmpty())
            return GPSStatus(0.0, 0.0, 0, false)
        var lat = 0.0
        var lon = 0.0
        gpsStatus.split("\n").forEach {
            if (it.isBlank()) {
                return@forEach
            }
            when {
                it.startsWith("\$GPRMC")-> {
                    it.split(",").also { gps ->
                        if (gps.size > 10) {
                            // An RMC status field other than "A" rejects the sentence.
                            if (gps[2] != "A")
                                return@forEach

                            gps[3].toDoubleOrNull()?.also { la ->
                                lat = la.toInt() / 100 + ((la%100) / 60)
                                if (gps[4] == "S")
                                    lat = 0 - lat
                            }

                            // A longitude that fails to parse skips the line, while an unparsable
                            // latitude does not. lat and lon are shared across lines, so values
                            // from a skipped line can carry into a later one.
                            gps[5].toDoubleOrNull()?.also { lo ->
                                lon = lo.toInt()/100 + ((lo%100)/60)
                                if (gps[6] == "W")
                                    lon = 0 - lon
                            } ?: return@forEach

                            if (gps[1].length < 6)
                                return@forEach

                            // Field 9 holds the ddMMyy date, and the first six characters of field
                            // 1 hold HHmmss. Together they are parsed as UTC into epoch
                            // milliseconds. A malformed date throws, and process() catches it.
                            val dateTime = gps[9] + gps[1].substring(0, 6)
                            val dtf = DateTimeFormat.forPattern("ddMMyyHHmmss").withZoneUTC()

                            return GPSStatus(lat, lon, DateTime.parse(dateTime, dtf).millis, true)
                        }
                    }
                }

                it.startsWith("\$GPGGA")-> {
                    it.split(",").also { gps ->
                        if (gps.size > 6) {
                            // A GGA fix quality of "0" rejects the sentence.
                            if (gps[6] == "0")
                                return@forEach

                            if (gps[1].length < 6)
                                return@forEach

                            // GGA carries no date, so today's UTC date is joined with the sentence
                            // time.
                            val dateTime = DateTime.now(DateTimeZone.UTC).toString("yyMMdd") + gps[1].substring(0, 6)
                            val dtf = DateTimeFormat.forPattern("yyMMddHHmmss").withZoneUTC()

                            gps[2].toDoubleOrNull()?.also { la ->
                                lat = la.toInt() / 100 + ((la%100) / 60)
                                if (gps[3] == "S")
                                    lat = 0 - lat
                            }

                            gps[4].toDoubleOrNull()?.also { lo ->
                                lon = lo.toInt()/100 + ((lo%100)/60)
                                if (gps[5] == "W")
                                    lon = 0 - lon
                            }

                            // GGA latitude and longitude use the same ddmm.mmmm conversion as RMC,
                            // but one that fails to parse does not reject the line.
                            return GPSStatus(lat, lon, DateTime.parse(dateTime, dtf).millis, true)
                        }
                    }
                }

                else -> return@forEach
            }
        }
        return GPSStatus(0.0, 0.0, 0, false)
    }
}
