/*
 * Builds binary encoder-to-server protocol messages and queues each one as a timestamped
 * OutputMessage on output_queue. Each sending method lays out a byte array and passes it to the
 * private writer, which ignores the socket argument and only enqueues. The array starts with a
 * MessagesConstants type byte, often followed by a subtype and version, then fields whose 4-byte
 * integers come from Utils().htonl. Nothing in this class reads the queue; only
 * zenveria_Write_Data_Directly_To_Socket writes to a socket itself. Mutable fields carry state
 * between calls: the auto-profile values filled by loadSettings, the time of the last NAL send,
 * and last_write for keepalive pacing.
 */
package com.zenveria.android.encoder.api

import android.util.Log
import com.zenveria.android.combined.model.MessagesConstants
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.encoder.model.OutputMessage
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import org.joda.time.DateTime

open class EncoderMessages(open var settings: Settings) {
    /**
     * Every queued message lands here in call order; a LinkedBlockingQueue built without a
     * capacity is unbounded, so add does not block or fail for lack of room.
     */
    var output_queue: BlockingQueue<OutputMessage> = LinkedBlockingQueue()
    /**
     * Epoch milliseconds of the last keepalive; only send_Keepalive_Message reads or sets it, so
     * other queued traffic does not postpone a keepalive.
     */
    var last_write: Long = 0
    /**
     * Epoch milliseconds of the previous zenveria_Encoder_Send_NAL32 call that got past its
     * connection check; starting at 0 makes the first logged FPS value close to zero.
     */
    var lastsendnal: Long = 0
    var encoder_target_profile: Int = 0
    var auto_decrease_flag: Boolean = false
    var auto_change_flag: Boolean = false
    var auto_decrease_delay = 10
    var seconds_between_profile_changes: Int = 0
    var progressive_change_flag: Boolean = false

    /**
     * Wraps the payload in an OutputMessage stamped with the current epoch milliseconds and
     * appends it to output_queue; soc is never touched, so queuing goes on even while the socket
     * is disconnected.
     */
    private fun zenveria_Write_Data_To_Socket(soc: EncoderMessageSocket, data: ByteArray) {
        val message = OutputMessage()
        val time = Date().time
        message.timestamp = time
        message.data = data
        output_queue.add(message)
    }

    /**
     * Sends immediately instead of queuing, and only while soc reports connected; otherwise it
     * returns without sending. A failure from writeMessage is swallowed, and any other exception
     * is logged under tag CC, so callers never see an error.
     */
    fun zenveria_Write_Data_Directly_To_Socket(soc: EncoderMessageSocket, data: ByteArray) {
        try {
            if (!soc.isConnected)
                return

            // prefix the payload with its 4-byte length
            val data2 = ByteArray(data.size + 4)
            // Example: a 3-byte payload becomes 7 bytes, the 4 bytes from htonl(3) followed by the
            // payload.
            System.arraycopy(Utils().htonl(data.size), 0, data2, 0, 4)
            System.arraycopy(data, 0, data2, 4, data.size)
            try {
                soc.writeMessage(data2)
            } catch (ignored: Exception) {

            }

        } catch (e: Exception) {
            Log.e("CC", e.toString())
        }
    }

    /**
     * Copies settings into the fields that zenveria_Encoder_Send_Auto_Profile_Message reads. Call
     * it again after settings change.
     */
    fun loadSettings() {
        auto_decrease_flag = settings.autoIncrementProfile
        auto_change_flag = settings.autoChangeProfile
        progressive_change_flag = settings.progressiveProfile
        encoder_target_profile = settings.targetProfile
        auto_decrease_delay = settings.autoDecreaseDelay
        seconds_between_profile_changes = settings.autoChangeTime
    }

    /**
     * Queues an empty payload; send_Keepalive_Message and both snapshot methods use it.
     */
    fun zenveria_Encoder_Send_Zero_Length_Message(soc: EncoderMessageSocket) {
        zenveria_Write_Data_To_Socket(soc, ByteArray(0))
    }

    /**
     * Layout is the type byte, a 4-byte length from htonl, then the UTF-8 id bytes, so a 6-byte id
     * gives an 11-byte message; an empty id still sends the 5-byte header.
     */
    fun zenveria_Encoder_Send_Stream_Id_Message(soc: EncoderMessageSocket, server_stream_id: String) {
        val server_stream_id_bytes = server_stream_id.toByteArray()

        val data = ByteArray(server_stream_id_bytes.size + 5)
        data[0] = MessagesConstants.EtoS_STREAM_ID_MSG

        System.arraycopy(Utils().htonl(server_stream_id_bytes.size), 0, data, 1, 4)
        System.arraycopy(server_stream_id_bytes, 0, data, 5, server_stream_id_bytes.size)

        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_INFO(soc: EncoderMessageSocket) {
        // Fixed two bytes: the INFO type followed by the value 1.
        zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_INFO_MESSAGE, 1))
    }

    /**
     * Builds a VB20 event with subtype 0x28 and version 1. It holds a 2-byte event number, the
     * current local time as a 2-byte year plus one byte each for month through second, and the
     * event type. Two length-prefixed strings follow: the stream name, then source, info and
     * dataInfo joined by pipes.
     */
    fun zenveria_Encoder_Send_Triggered_Event_Message(soc: EncoderMessageSocket, eventType: Byte, stream: String, source: String, info: String, dataInfo: String) {
        // A growable list is used because the string lengths are only known as fields are
        // appended; it becomes a ByteArray at the end.
        var data = ArrayList<Byte>()
        var number_bytes: ByteArray

        data.add(MessagesConstants.EtoS_VB20_MSG)      // type
        data.add(0x28.toByte())                // Event Size
        data.add(0x01.toByte())           // Version

        // event number
        number_bytes = ByteArray(2)
        // Takes only the first two bytes of htonl(0), so the event number is always zero.
        System.arraycopy(Utils().htonl(0), 0, number_bytes, 0, 2)
        data.addAll(number_bytes.toList())

        val now = DateTime.now()
        val year = now.year
        // Reuses the 2-byte buffer, taking bytes 2 and 3 of the htonl result, which are the low 16
        // bits of the year; reuse is fine because toList already copied the earlier contents into
        // data.
        System.arraycopy(Utils().htonl(year), 2, number_bytes, 0, 2)
        data.addAll(number_bytes.toList())
        // Joda gives month 1 to 12, day 1 to 31, hour 0 to 23 and minute and second 0 to 59, so
        // each fits one byte.
        data.add(now.monthOfYear.toByte())
        data.add(now.dayOfMonth.toByte())
        data.add(now.hourOfDay.toByte())
        data.add(now.minuteOfHour.toByte())
        data.add(now.secondOfMinute.toByte())
        data.add(eventType)

        number_bytes = ByteArray(4)
        val stream_name_bytes = stream.toByteArray()
        System.arraycopy(Utils().htonl(stream_name_bytes.size), 0, number_bytes, 0, 4)
        data.addAll(number_bytes.toList())
        // An empty stream name leaves only its 4-byte zero length.
        if (stream_name_bytes.size > 0) {
            data.addAll(stream_name_bytes.toList())
        }

        // Example: source cam, info motion and an empty dataInfo give cam|motion|, 11 bytes.
        val devicename = String.format("%s|%s|%s", source, info, dataInfo)

        val devicenameBytes = devicename.toByteArray()
        number_bytes = ByteArray(4)
        System.arraycopy(Utils().htonl(devicenameBytes.size), 0, number_bytes, 0, 4)
        data.addAll(number_bytes.toList())
        if (devicenameBytes.size > 0) {
            data.addAll(devicenameBytes.toList())
        }

        zenveria_Write_Data_To_Socket(soc, data.toByteArray())
    }

    /**
     * Same type, length and bytes layout as the stream id message, with the XML text encoded as
     * UTF-8.
     */
    fun zenveria_Encoder_Send_XML_Message(soc: EncoderMessageSocket, xml_message: String) {
        val xml_message_bytes = xml_message.toByteArray()

        val data = ByteArray(xml_message_bytes.size + 5)
        data[0] = MessagesConstants.EtoS_XML_MESSAGE

        System.arraycopy(Utils().htonl(xml_message_bytes.size), 0, data, 1, 4)
        System.arraycopy(xml_message_bytes, 0, data, 5, xml_message_bytes.size)

        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_Video_Stream_Info_Message(soc: EncoderMessageSocket, stream_number: Byte, total_num_streams: Byte,
                                                        video_type: Byte, width: Int, height: Int, frame_interval_ms: Int) {
        // Fixed 16 bytes: four single-byte fields, then width, height and frame interval as 4-byte
        // htonl values at offsets 4, 8 and 12.
        val data = ByteArray(16)

        data[0] = MessagesConstants.EtoS_VIDEO_STREAM_INFO_MSG
        data[1] = stream_number
        data[2] = total_num_streams
        data[3] = video_type

        System.arraycopy(Utils().htonl(width), 0, data, 4, 4)
        System.arraycopy(Utils().htonl(height), 0, data, 8, 4)
        System.arraycopy(Utils().htonl(frame_interval_ms), 0, data, 12, 4)

        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_Audio_Stream_Info_Message(soc: EncoderMessageSocket, stream_number: Byte, total_num_streams: Byte, amr_mode: Byte) {
        // Fixed four bytes with no length field, since every field is a single byte.
        zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_AUDIO_STREAM_INFO_MSG, stream_number, total_num_streams, amr_mode))
    }

    /**
     * A 3-byte header of type, init number and init count, with h264_data filling the rest, so the
     * data length is implied only by the message size.
     */
    fun zenveria_Encoder_Send_SI_Init_Message(soc: EncoderMessageSocket, init_number: Byte, init_count: Byte, h264_data: ByteArray) {
        val data = ByteArray(h264_data.size + 3)

        data[0] = MessagesConstants.EtoS_SI_INIT_MSG
        data[1] = init_number
        data[2] = init_count

        System.arraycopy(h264_data, 0, data, 3, h264_data.size)

        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_NAL32(soc: EncoderMessageSocket, packed_data32: ByteArray, timestamp_ms: Int, i_frame: Boolean): Int {
        var timestamp_ms = timestamp_ms
        // Before initialisation nothing is queued and lastsendnal is left as it was.
        if (!soc.isConnectionInited)
            return timestamp_ms

        val now = Date().time
        val delta = now - lastsendnal

        // delta is milliseconds since the previous send, so 40 ms logs 25.0; a zero or negative
        // delta skips the log.
        if (delta > 0) {
            val calculateFPS = 1000.0 / delta;
            Log.d("VideoQuality", "send image to  server dataSize =" + packed_data32.size + " calculateFPS=" + calculateFPS);
        }

        lastsendnal = now;


        if (i_frame) {
            // send I frame with zero length...
            val zero_len_frame = ByteArray(0)
            zenveria_Encoder_Send_Packet_Data_Message(soc, 1.toByte(), timestamp_ms, zero_len_frame)

            zenveria_Encoder_Send_Packet_Data_Message(soc, 2.toByte(), ++timestamp_ms, packed_data32)
        } else {
            zenveria_Encoder_Send_Packet_Data_Message(soc, 2.toByte(), timestamp_ms, packed_data32)
        }


        return timestamp_ms

    }

    /**
     * Layout is type, stream number, 4-byte timestamp, 4-byte payload length, then the payload, so
     * a 100-byte payload becomes 110 bytes.
     */
    fun zenveria_Encoder_Send_Packet_Data_Message(soc: EncoderMessageSocket, stream_number: Byte, timestamp: Int, raw_data: ByteArray) {
        val data = ByteArray(raw_data.size + 10)

        data[0] = MessagesConstants.EtoS_PACKET_DATA_MSG
        data[1] = stream_number

        System.arraycopy(Utils().htonl(timestamp), 0, data, 2, 4)
        System.arraycopy(Utils().htonl(raw_data.size), 0, data, 6, 4)
        System.arraycopy(raw_data, 0, data, 10, raw_data.size)

        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun send_Ping_Message(soc: EncoderMessageSocket, raw_data: ByteArray, status: Byte) {
        // Only a 4-byte ping payload is answered; any other size is dropped without queuing
        // anything.
        if (raw_data.size != 4)
            return

        // Type byte, the four ping bytes echoed back unchanged, then the status byte at offset 5.
        val data = ByteArray(6)

        data[0] = MessagesConstants.EtoS_PING_MSG

        System.arraycopy(raw_data, 0, data, 1, raw_data.size)
        data[1 + raw_data.size] = status

        zenveria_Write_Data_To_Socket(soc, data)
    }

    /**
     * Three counting passes size the buffer and mirror the three writing passes below, so dataPos
     * ends exactly at data.size; changing one pass needs the matching change in the other.
     */
    fun zenveria_Encoder_Send_Capabilities_Message(soc: EncoderMessageSocket, hasTorch: Boolean) {
        var cameras: ArrayList<Byte> = ArrayList()
        var camera_labels: ArrayList<String> = ArrayList()

        // With a torch, function code 1 is Torch and 2 is Auto Focus; without one, code 1 is Auto
        // Focus, so a code's meaning depends on hasTorch.
        if (hasTorch) {
            cameras.add(0x01.toByte())
            camera_labels.add("Torch")

            cameras.add(0x02.toByte())
            camera_labels.add("Auto Focus")
        } else {
            cameras.add(0x01.toByte())
            camera_labels.add("Auto Focus")

        }

        val num_profiles = settings.profiles.size
        val num_ipx_constants = settings.encoder_inputs.size
        // Keys are snapshotted once so the sizing loop and the writing loop walk the inputs in the
        // same order.
        var ids = settings.encoder_inputs.keys.toIntArray()
        val num_camera_functions = camera_labels.size

        var profile_strings_len = 0
        // Each profile costs one length byte plus its UTF-8 name.
        for (i in 0..num_profiles - 1) {
            profile_strings_len += 1
            val b = settings.profiles.get(i).name.toByteArray(Charsets.UTF_8)
            profile_strings_len += b.size
        }

        var ipx_constants_strings_len = 0
        for (i in 0..num_ipx_constants - 1) {
            // Each input costs an id byte, a length byte and its UTF-8 name; this increment and
            // the 1 added below supply the two single bytes.
            ipx_constants_strings_len++
            val b = settings.encoder_inputs.get(ids[i])!!.toByteArray(Charsets.UTF_8)
            ipx_constants_strings_len += (1 + b.size)
        }

        var camera_labels_len = 0
        for (i in 0..num_camera_functions - 1) {
            camera_labels_len++
            val b = camera_labels.get(i).toByteArray(Charsets.UTF_8)
            camera_labels_len += (1 + b.size)
        }

        // Fixed parts are 3 bytes for type, subtype and version, and 8 bytes for offsets 3 to 10.
        // After the strings come 2 bytes for input count and current camera, 3 audio bytes, and 1
        // byte for the function count.
        val data: ByteArray = ByteArray(3 + 8 + profile_strings_len + 2 + ipx_constants_strings_len + 3 + 1 + camera_labels_len)
        var dataPos: Int = 0;

        data[0] = MessagesConstants.EtoS_PASSTHROUGH_V2_MSG;
        data[1] = 0x03.toByte();
        data[2] = 0x01.toByte();


        // STREAMSERVER_APP_CAPABILITY_BITMASK
        data[3] = 0x01.toByte();
        data[4] = 0x00.toByte();


        // With every companion flag false only 0x80000 is set; enabling PTZ would add the low ten
        // bits, giving 0x803ff.
        var streamserver_app_cap_bitmask = 0

        if (capabilities_has_focus_near)
            streamserver_app_cap_bitmask = streamserver_app_cap_bitmask or 0x400
        if (capabilities_has_focus_far)
            streamserver_app_cap_bitmask = streamserver_app_cap_bitmask or 0x800
        if (capabilities_has_goto_preset)
            streamserver_app_cap_bitmask = streamserver_app_cap_bitmask or 0x8000
        streamserver_app_cap_bitmask = streamserver_app_cap_bitmask or 0x80000
        // PTZ control bits 0x001..0x200
        if (capabilities_ptz_enable)
            streamserver_app_cap_bitmask = streamserver_app_cap_bitmask or 0x3ff
        // Goes at offsets 5 to 8, right after the two bytes at offsets 3 and 4.
        System.arraycopy(Utils().htonl(streamserver_app_cap_bitmask), 0, data, 5, 4)



        /*
         * CAMERA Profiles
         */
        data[9] = num_profiles.toByte(); // Number of Profiles
        // Current profile, current camera, every count and every name length are written with
        // toByte, so each must stay within 0 to 255 to read back unchanged.
        data[10] = settings.curProfile.toByte();
        dataPos = 11


        for (i in 0..num_profiles - 1) {
            val s = settings.profiles.get(i)
            val b = s.name.toByteArray(Charsets.UTF_8)
            data[dataPos++] = b.size.toByte()
            System.arraycopy(b, 0, data, dataPos, b.size)
            dataPos += b.size
        }

        /*
         * IPX Constants
         */
        data[dataPos++] = ids.size.toByte();
        // The current input is identified by the ordinal of settings.currentCamera, the same value
        // the recording status message compares against input ids.
        data[dataPos++] = settings.currentCamera.ordinal.toByte()


        for (i in 0..num_ipx_constants - 1) {
            val b = settings.encoder_inputs.get(ids[i])!!.toByteArray(Charsets.UTF_8)
            // Each input record is id, name length, then name, with the id sent as a single byte.
            data[dataPos++] = ids[i].toByte()
            data[dataPos++] = b.size.toByte()
            System.arraycopy(b, 0, data, dataPos, b.size)
            dataPos += b.size;
        }



        /*
         * Supported Audio Modes
         */

        data[dataPos++] = 0x00;

        data[dataPos++] = 0x00;

        data[dataPos++] = 0x00;


        /*
         * Camera functions
         */
        data[dataPos++] = num_camera_functions.toByte(); // Number of camera functions


        for (i in 0..num_camera_functions - 1) {
            val b = camera_labels.get(i).toByteArray(Charsets.UTF_8)
            // Records are function code, label length and label, taken from the parallel cameras
            // and camera_labels lists at the same index.
            data[dataPos++] = cameras.get(i);
            data[dataPos++] = b.size.toByte()
            System.arraycopy(b, 0, data, dataPos, b.size)
            dataPos += b.size;
        }


        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_Snapshot(soc: EncoderMessageSocket, snapshot_data: ByteArray) {
        val snapshot_format: Byte = 0x01

        // Layout is passthrough type, subtype 0x01, format 0x01, then the image bytes with no
        // length field.
        val data = ByteArray(3 + snapshot_data.size)
        data[0] = MessagesConstants.EtoS_PASSTHROUGH_V2_MSG
        data[1] = 0x01.toByte()
        data[2] = snapshot_format

        System.arraycopy(snapshot_data, 0, data, 3, snapshot_data.size)

        // The zero-length message is queued ahead of the snapshot, so the two always reach
        // output_queue in that order.
        zenveria_Encoder_Send_Zero_Length_Message(soc)
        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_Input_Snapshot(soc: EncoderMessageSocket, input_id: Int, snapshot_data: ByteArray) {
        val snapshot_format: Byte = 0x01

        // Unlike the plain snapshot, this one has an 8-byte header: subtype 0x0c, format, the
        // input id as one byte, and a 4-byte length before the image bytes.
        val data = ByteArray(8 + snapshot_data.size)
        data[0] = MessagesConstants.EtoS_PASSTHROUGH_V2_MSG
        data[1] = 0x0c.toByte()
        data[2] = snapshot_format
        data[3] = input_id.toByte()

        System.arraycopy(Utils().htonl(snapshot_data.size), 0, data, 4, 4)
        System.arraycopy(snapshot_data, 0, data, 8, snapshot_data.size)

        zenveria_Encoder_Send_Zero_Length_Message(soc)
        zenveria_Write_Data_To_Socket(soc, data)
    }


    fun zenveria_Encoder_Send_PTT_Init_Message(soc: EncoderMessageSocket, codec: Byte) {
        // The PTT init, status and request messages are each two bytes: type and one value.
        zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_PTT_INIT_MSG, codec))
    }

    fun zenveria_Encoder_Send_PTT_STATUS_Message(soc: EncoderMessageSocket, status: Byte) {
        zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_PTT_STATUS_MSG, status))
    }

    fun zenveria_Encoder_Send_PTT_Request(soc: EncoderMessageSocket, request: Byte) {
        zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_PTT_REQUEST_MSG, request))
    }

    fun zenveria_Encoder_Send_PTT_Data(soc: EncoderMessageSocket, encoded_audio: ByteArray) {
        // The audio payload follows the type byte with no length field.
        val data = ByteArray(encoded_audio.size + 1)

        data[0] = MessagesConstants.EtoS_PTT_DATA_MSG

        System.arraycopy(encoded_audio, 0, data, 1, encoded_audio.size)

        zenveria_Write_Data_To_Socket(soc, data)
    }

    fun zenveria_Encoder_Send_Card_Status_Message(soc: EncoderMessageSocket) {
        val voltage_min: Byte = -1
        val voltage_max: Byte = -1

        // Fixed 10-byte VB20 status with subtype 0x08; both voltage bytes are -1, which is 0xff on
        // the wire.
        zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_VB20_MSG, 0x08, 0x01, voltage_min, voltage_max, 0x01,
                0x00,
                0x00, // V1
                0x00, // V2
                0x01 // charging
        ))

    }


    fun zenveria_Encoder_Send_Full_File_Listing_Message(soc: EncoderMessageSocket, message_id_msb: Byte, message_id_lsb: Byte, listing_type: Byte, file_list: String) {
        // A null from compress becomes an empty array, so the message still goes out with the hash
        // of zero bytes and no list data.
        var file_list_compressed = Utils().compress(file_list)
        if (file_list_compressed == null)
            file_list_compressed = ByteArray(0)

        // The MD5 is taken over the compressed bytes, not the original text, and is sent as text
        // at offset 6.
        val hash = Utils().getMd5(file_list_compressed)
        val hashString = Utils().getMd5String(hash)
        val hashBytes = hashString.toByteArray(Charset.forName("UTF-8"))

        // 6-byte header, 32-byte MD5 string, then the compressed list
        val data = ByteArray(38 + file_list_compressed.size)

        // Header is VB20 type, subtype 0x19, version 1, the caller's two message id bytes and the
        // listing type.
        data[0] = MessagesConstants.EtoS_VB20_MSG
        data[1] = 0x19.toByte()
        data[2] = 0x01.toByte()
        data[3] = message_id_msb
        data[4] = message_id_lsb
        data[5] = listing_type

        System.arraycopy(hashBytes, 0, data, 6, hashBytes.size)
        System.arraycopy(file_list_compressed, 0, data, 38, file_list_compressed.size)

        zenveria_Write_Data_To_Socket(soc, data)
    }


    /**
     * Each input gives a record of a 2-byte big-endian length, id, name length, name and one
     * status byte, where the length counts the bytes after itself. Example: an input named Rear
     * gives length 7, written 0x00 0x07, then 7 more bytes.
     */
    fun zenveria_Encoder_Send_Recording_Status_Message(soc: EncoderMessageSocket, status: Byte) {
        var len: Int = 0;
        val num_ipx_constants: Int = settings.encoder_inputs.size
        val ids: IntArray = settings.encoder_inputs.keys.toIntArray()
        // Counting pass: 2 length bytes plus id, name length, name and status per input, matching
        // the writing loop below.
        for (i in 0..num_ipx_constants - 1) {
            len += 2;
            val ss: String = settings.encoder_inputs.get(ids[i])!!
            val b = ss.toByteArray(Charset.forName("UTF-8"))
            len += (1 + 1 + b.size + 1)
        }
        var pos: Int = 6
        // The six header bytes are type, subtype, version, two 0xff message id bytes and the input
        // count.
        val data = ByteArray(1 + 1 + 2 + 2 + len)

        data[0] = MessagesConstants.EtoS_VB20_MSG
        data[1] = 0x26.toByte()
        data[2] = 0x01.toByte()
        data[3] = 0xff.toByte()
        data[4] = 0xff.toByte()
        data[5] = num_ipx_constants.toByte()

        for (i in 0..num_ipx_constants - 1) {
            val ss: String = settings.encoder_inputs.get(ids[i])!!
            val b = ss.toByteArray(Charset.forName("UTF-8"))

            data[pos++] = ((2 + 1 + b.size) shr 8).toByte()
            data[pos++] = ((2 + 1 + b.size) and 0x00ff).toByte()
            data[pos++] = ids[i].toByte()
            data[pos++] = b.size.toByte()
            System.arraycopy(b, 0, data, pos, b.size);
            pos += b.size

            // Only the input whose id byte equals the current camera's ordinal, and only while
            // recordings are enabled, carries the caller's status; every other input reports 0xff.
            if (ids[i].toByte() == settings.currentCamera.ordinal.toByte() && settings.enableRecordings) {
                data[pos++] = status
            } else {
                data[pos++] = 0xff.toByte()
            }
        }

        zenveria_Write_Data_To_Socket(soc, data)
    }
    /*
     * Sends the file in segments; always returns false
     */
    fun zenveria_Encoder_Send_File(soc: EncoderMessageSocket, message_id_msb: Byte, message_id_lsb: Byte, filename_valid: Boolean, filename: String): Boolean {
        // An invalid name gets one 6-byte VB20 reply with subtype 0x0a whose last byte is 0x00,
        // where segment replies carry 0x01 there.
        if (!filename_valid) {
            // invalid file name send an error
            zenveria_Write_Data_To_Socket(soc, byteArrayOf(MessagesConstants.EtoS_VB20_MSG, 0x0a, 0x02, message_id_msb, message_id_lsb, 0x00))

            return false
        }

        val MAX_SEGMENT_SIZE: Int = 5000

        // open the file
        val f: File = File(filename)
        // Opening throws if the file is missing or unreadable, and that exception reaches the
        // caller.
        val fi: FileInputStream = FileInputStream(f)
        val dis: DataInputStream = DataInputStream(fi)

        var segment_index: Int = 0
        // Example: a 12000-byte file gives ceil(2.4) = 3 segments of 5000, 5000 and 2000 bytes
        // with indexes 0, 1 and 2; an empty file gives 0 and sends nothing.
        val segment_count = Math.ceil(f.length() / MAX_SEGMENT_SIZE.toDouble()).toInt()

        // send the actual file in segments
        var size_to_read = f.length()
        while (size_to_read > 0) {
            val size = Math.min(size_to_read, MAX_SEGMENT_SIZE.toLong())
            val segment_buffer = ByteArray(size.toInt())

            // readFully blocks until the whole segment is read and throws if the file ends early.
            dis.readFully(segment_buffer, 0, size.toInt())

            // fill in file segment completly
            val data = ByteArray(3 + 3 + 4 + 4 + 4 + segment_buffer.size)
            data[0] = MessagesConstants.EtoS_VB20_MSG
            data[1] = 0x0a.toByte()
            data[2] = 0x02.toByte()
            data[3] = message_id_msb
            data[4] = message_id_lsb
            data[5] = 0x01.toByte()          // segment reply type


            // segment max size
            System.arraycopy(Utils().htonl(MAX_SEGMENT_SIZE), 0, data, 6, 4)

            // segment count
            System.arraycopy(Utils().htonl(segment_count), 0, data, 10, 4)

            // current segment
            System.arraycopy(Utils().htonl(segment_index), 0, data, 14, 4)

            System.arraycopy(segment_buffer, 0, data, 18, size.toInt())

            zenveria_Write_Data_To_Socket(soc, data)

            // increase segment index
            segment_index++

            size_to_read -= size
            // The pause blocks the calling thread about 10 ms per segment and spreads out the
            // timestamps on the queued segments.
            Thread.sleep(10)
        }

        // close the file
        dis.close()
        fi.close()
        return false
    }

    /**
     * Layout is VB20 type, subtype 0x0b, version 1, two unused 0xff id bytes, then the UTF-8 GPS
     * text with no length field, so the message is 5 bytes longer than the text.
     */
    fun zenveria_Encoder_Send_GPS_Message(soc: EncoderMessageSocket, gps_string: String) {
        val bytes = gps_string.toByteArray(Charset.forName("UTF-8"))

        var data = ByteArray(1 + 2 + 2 + bytes.size)

        data[0] = MessagesConstants.EtoS_VB20_MSG     // gps message
        data[1] = 0x0b.toByte()
        data[2] = 0x01.toByte()          // version 1
        data[3] = 0xff.toByte()          // message id msb unused
        data[4] = 0xff.toByte()          // message id lsb unused
        System.arraycopy(bytes, 0, data, 5, bytes.size)

        zenveria_Write_Data_To_Socket(soc, data)

    }


    /**
     * Fixed 11 bytes built from the fields loadSettings copies; a false flag leaves its byte at 0
     * because a new ByteArray starts zeroed. Example: auto change on, target profile 2 and 30
     * seconds give bytes 3 to 5 as 0, 1, 2 and htonl(30) at offsets 6 to 9.
     */
    fun zenveria_Encoder_Send_Auto_Profile_Message(soc: EncoderMessageSocket) {
        val data = ByteArray(11)
        data[0] = MessagesConstants.EtoS_PASSTHROUGH_V2_MSG        // auto profile message
        data[1] = 0x08.toByte()
        data[2] = 0x01.toByte()          // version

        if (auto_decrease_flag)
            data[3] = 0x01.toByte()
        if (auto_change_flag)
            data[4] = 0x01.toByte()
        data[5] = encoder_target_profile.toByte()

        System.arraycopy(Utils().htonl(seconds_between_profile_changes), 0, data, 6, 4)


        if (progressive_change_flag)
            data[10] = 0x01.toByte()

        zenveria_Write_Data_To_Socket(soc, data)
    }

    /**
     * Fixed capability switches shared by every instance; only the capabilities message reads
     * them.
     */
    companion object {

        val capabilities_has_focus_near: Boolean = false
        val capabilities_has_focus_far: Boolean = false
        val capabilities_ptz_enable: Boolean = false
        val capabilities_has_goto_preset: Boolean = false
    }

    /**
     * Allows at most one keepalive per 10000 ms. The first call always sends because last_write
     * starts at 0, and a call 4000 ms after a send does nothing.
     */
    fun send_Keepalive_Message(soc: EncoderMessageSocket) {
        val now = Date().time
        if (now - last_write >= 10000) {
            zenveria_Encoder_Send_Zero_Length_Message(soc)

            last_write = now
        }
    }
}
