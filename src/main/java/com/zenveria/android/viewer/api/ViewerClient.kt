/*
 * Speaks a length-prefixed binary protocol to a streaming server over a socket held by
 * WorkerThreads. connect stores the trimmed settings, empties the profile, camera and auxiliary
 * lists, starts the workers with this client as their CommunicationInterface and starts a
 * ten-second keep-alive timer. When connected is called, it authenticates, asks for stream status
 * unless isVideo is set, and starts a ten-second watchdog that reconnects when the socket drops.
 * Each send method lays out one message in a byte array and hands it to
 * zenveria_Write_Data_To_Socket, which prepends a four-byte length, writes it and records
 * last_write for the keep-alive. Incoming messages go to a fresh MessageProcessor together with
 * this client, and a send before the first connect only logs an error, since workerThreads is
 * assigned in connect.
 */
package com.zenveria.android.viewer.api

import android.util.Log

import com.zenveria.android.combined.model.CommunicationInterface
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.combined.model.MessagesConstants
import com.zenveria.android.combined.model.StreamListItem
import com.zenveria.android.combined.model.VmotionFlags
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.viewer.model.SocketEvents
import com.zenveria.android.viewer.model.ViewerEvents

import java.nio.charset.Charset
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

import org.joda.time.DateTime

/**
 * connect passes this instance to WorkerThreads as its callback target, and the has_ptz_* and
 * similar capability flags reset below come from VmotionFlags.
 */
class ViewerClient(private val viewerEvents: ViewerEvents) :
    VmotionFlags(),
    CommunicationInterface {
    /**
     * Class Attributes
     */
    private val TAG = ViewerClient::class.java.name

    /**
     * Names and numbers are held in parallel lists that this class only empties: connect clears
     * profiles, auxiliaries and camera inputs, and a camera input change clears the auxiliaries
     * again.
     */
    var profile_names: MutableList<String> = mutableListOf()
    var profile_numbers: MutableList<Byte> = mutableListOf()
    var camera_input_names: MutableList<String> = mutableListOf()
    var camera_input_numbers: MutableList<Byte> = mutableListOf()
    var auxiliaries_names: MutableList<String> = mutableListOf()
    var auxiliaries_numbers: MutableList<Byte> = mutableListOf()
    /**
     * connect sets both to -1, meaning no profile or camera has been found yet for the new
     * connection.
     */
    var current_profile: Byte = 0
    var current_camera: Byte = 0
    var video_stream_id: Byte = 0
    var audio_stream_id: Byte = 0
    val g_stream_list: MutableList<StreamListItem> = mutableListOf()
    /**
     * Assigned only in connect; an access before that throws, which zenveria_Write_Data_To_Socket
     * catches and logs, and the watchdog started in connected also reads it.
     */
    lateinit var workerThreads: WorkerThreads

    /**
     * Becomes true as soon as the workers are started, before the socket has connected, so it
     * tracks whether connect ran without a matching disconnect rather than the link state;
     * isConnected returns it.
     */
    var connection_open = false
    var username = ""
    var password = ""
    private var hostname = ""
    private var port: String = ""
    private var connectionType: ConnectionType = ConnectionType.NoEncryption
    /**
     * Created anew on every connect that gets past the early return, and cancelled by disconnect.
     */
    lateinit var keepAliveTimer: Timer
    /**
     * Epoch milliseconds of the last write attempt on a connected socket; it is 0 until then,
     * which makes the first keep-alive check send at once.
     */
    var last_write: Long = 0
    /**
     * When true, connected skips the stream status request.
     */
    var isVideo = false


    val isConnected: Boolean
        get() = connection_open

    /**
     * The stored settings and the cleared lists change even when a connection is already open; the
     * early return below then leaves the existing workers and timers in place.
     */
    fun connect(
        hostname: String,
        port: String,
        connectionType: ConnectionType,
        username: String,
        password: String
    ) {
        // Store connection info that should be kept locally, so that we can reconnect as necessary
        this.username = username.trim()
        this.password = password.trim()
        this.hostname = hostname.trim()
        this.port = port.trim()
        this.connectionType = connectionType

        // Clear profile lists
        profile_names.clear()
        profile_numbers.clear()
        auxiliaries_names.clear()
        auxiliaries_numbers.clear()

        // Clear camera lists
        camera_input_names.clear()
        camera_input_numbers.clear()

        // Clear found profile / camera
        current_profile = -1
        current_camera = -1

        // Check if you have an open connection already....
        if (connection_open) {
            // The new host and credentials are kept but only take effect on a later connect after
            // a disconnect, such as the one the watchdog performs.
            return
        }

        // Open TCP connection in a new thread
        workerThreads = WorkerThreads(hostname, port, connectionType, this)
        workerThreads.startWorkers()

        // Set before the keep-alive starts so that disconnect can cancel it later; it does not
        // wait for the socket to connect.
        connection_open = true

        // Start keep alive timer
        keepAliveTimer = Timer()
        // The first run is immediate, then one follows every 10000 ms; each run writes only if
        // nothing went out for more than ten seconds.
        keepAliveTimer.schedule(object : TimerTask() {
            override fun run() {
                Send_Keepalive_Message()

            }
        }, 0, 10000)

    }

    fun disconnect() {
        if (!connection_open) {
            return
        }

        // The timer is stopped before the workers, so no keep-alive runs against workers that are
        // being stopped.
        keepAliveTimer.cancel()
        workerThreads.stopWorkers()

        // Cleared last, so that a following connect is not cut short by its early return.
        connection_open = false
    }

    /**
     * The three messages are written in this order from the caller's thread: the stream request
     * with compressed left at 1, the encoder capabilities request, then start streaming.
     */
    fun startStreaming(stream_name: String) {
        zenveria_Send_Stream_Request_Message(stream_name = stream_name)

        // Send request for encoder capabilities
        zenveria_Send_Encoder_Capabilities_Request_Message()

        // Now we can send the start streaming request
        zenveria_Send_Start_Streaming_Message()

    }

    // This function is called whenever we have opened the connection
    override fun connected() {


        // Now we can login
        zenveria_Send_Authenticate_Message(username, password, "")

        // Only request the stream status when not in video mode
        if(!isVideo) {
            zenveria_Send_Stream_Status_Request_Message()
        }

        // Watchdog: the first check is after 10 s, then one runs every 10 s. disconnect must run
        // before connect, because connect returns early while connection_open is still true; the
        // reconnect uses the stored, trimmed host, port, type and credentials.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (!workerThreads.socket.isConnected && connection_open) {
                    // The link broke: this timer ends, and a fresh connection schedules its own.
                    cancel()
                    this@ViewerClient.disconnect()
                    this@ViewerClient.connect(
                        hostname,
                        port,
                        connectionType,
                        username,
                        password
                    )
                }
            }
        }, 10000, 10000)
    }

    /**
     * Reported to the viewer as SocketEvents.data_error with a message text, while socketError
     * below reports SocketEvents.connection_failed with an empty text.
     */
    override fun connectionFailed() {
        viewerEvents.socketEventHandler(SocketEvents.data_error, "Connection failed")
    }

    override fun socketError() {
        viewerEvents.socketEventHandler(SocketEvents.connection_failed, "")
    }


    /**
     * A new MessageProcessor is built for every message and given this client, and processing runs
     * on whichever thread delivers the bytes.
     */
    override fun receivedMessage(message_data: ByteArray) {
        val messageProcessor = MessageProcessor(viewerEvents, this, message_data)
        messageProcessor.process()
    }

    /**
     * Sent from a new thread that is not joined, so it may reach the socket after messages sent
     * later from the caller's thread. The 7 bytes are 0xFE, PTZ_LOCK, 1 and then the lock value as
     * the four bytes from htonl.
     */
    fun zenveria_Send_PTZ_Status_Message(lock: Int) {
        thread {
            val data = ByteArray(7)

            data[0] = 0xFE.toByte()
            data[1] = MessagesConstants.PTZ_LOCK
            data[2] = 1
            Utils().htonl(lock)
                .copyInto(data, 3, 0, 4)

            zenveria_Write_Data_To_Socket(data)
        }
    }

    fun zenveria_Send_Authenticate_Message(
        username: String,
        password: String,
        licence: String
    ) {
        // Lengths count the encoded bytes, which outnumber the characters beyond ASCII.
        val usernameSize = username.toByteArray(Charset.defaultCharset()).size
        val passwordSize = password.toByteArray(Charset.defaultCharset()).size
        // Layout: type 11, then username, password and licence, each as a four-byte length
        // followed by its bytes. For username ab, password xyz and an empty licence this gives 1 +
        // 4 + 2 + 4 + 3 + 4 + 0 = 18 bytes.
        val data =
            ByteArray(1 + 4 + usernameSize + 4 + passwordSize + 4 + licence.length)

        var pos = 0
        data[pos++] = 11

        // Copy in username length
        System.arraycopy(Utils().htonl(usernameSize), 0, data, pos, 4)
        pos += 4

        // Copy in username
        var raw_string = username.toByteArray(Charset.defaultCharset())
        System.arraycopy(raw_string, 0, data, pos, raw_string.size)
        pos += raw_string.size

        // Copy in password length
        System.arraycopy(Utils().htonl(passwordSize), 0, data, pos, 4)
        pos += 4

        // Copy in password
        raw_string = password.toByteArray(Charset.defaultCharset())
        System.arraycopy(raw_string, 0, data, pos, raw_string.size)
        pos += raw_string.size

        // Copy in licence length
        System.arraycopy(Utils().htonl(licence.length), 0, data, pos, 4)
        pos += 4

        // Copy in licence
        raw_string = licence.toByteArray(Charset.defaultCharset())
        System.arraycopy(raw_string, 0, data, pos, raw_string.size)
        pos += raw_string.size

        zenveria_Write_Data_To_Socket(data)

    }

    /**
     * Layout: type 2, the compressed flag, a four-byte name length and the name bytes; a four-byte
     * name such as cam1 gives 2 + 4 + 4 = 10 bytes.
     */
    fun zenveria_Send_Stream_Request_Message(compressed: Byte = 1, stream_name: String) {
        val raw_string = stream_name.toByteArray(Charset.defaultCharset())
        val data = ByteArray(2 + 4 + raw_string.size)

        var pos = 0
        data[pos++] = 2
        data[pos++] = compressed
        System.arraycopy(Utils().htonl(raw_string.size), 0, data, pos, 4)
        pos += 4
        System.arraycopy(raw_string, 0, data, pos, raw_string.size)

        zenveria_Write_Data_To_Socket(data)
    }

    /**
     * A one-byte message holding STARTSTREAMING_MSG; startStreaming sends it after the stream and
     * capability requests.
     */
    fun zenveria_Send_Start_Streaming_Message() {
        val data = byteArrayOf(MessagesConstants.STARTSTREAMING_MSG)
        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveria_Send_Stop_Streaming_Message() {
        // Joined, so a disconnect right after it does not close the link before STOP is written.
        thread {
            // join waits for this thread, so the caller blocks until zenveria_Write_Data_To_Socket
            // has returned.
            val data = byteArrayOf(10)
            zenveria_Write_Data_To_Socket(data)
        }.join()
    }

    /**
     * Nine bytes: type 5 and then the two timestamps as four bytes each; the keep-alive sends it
     * with both set to 0.
     */
    fun zenveria_Send_Player_Report_Message(last_received_ts: Int, last_played_ts: Int) {
        val data = ByteArray(9)

        var pos = 0
        data[pos++] = 5
        System.arraycopy(Utils().htonl(last_received_ts), 0, data, pos, 4)
        pos += 4
        System.arraycopy(Utils().htonl(last_played_ts), 0, data, pos, 4)

        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveria_Send_Stream_Status_Request_Message() {
        val data = byteArrayOf(MessagesConstants.STREAMS_DESCRIBE_MSG)
        zenveria_Write_Data_To_Socket(data)
    }

    /**
     * Puts the 0xc9 byte in front of the encoded audio and copies the audio unchanged, so the
     * payload is one byte longer than the input; empty input sends the lone prefix.
     */
    fun zenveria_Send_PTT_Data(encoded_audio: ByteArray) {
        val data = ByteArray(1 + encoded_audio.size)
        var pos = 0

        data[pos++] = 0xc9.toByte()
        System.arraycopy(encoded_audio, 0, data, pos, encoded_audio.size)

        zenveria_Write_Data_To_Socket(data)
    }

    /**
     * Two bytes: 0xca and the request byte, passed through as given.
     */
    fun zenveria_Send_PTT_Request(request: Byte) {
        val data = ByteArray(2)

        data[0] = 0xca.toByte()
        data[1] = request

        zenveria_Write_Data_To_Socket(data)
    }

    /**
     * Shares the 0xFE lead byte and the third byte 1 with the PTZ, profile and camera input
     * messages; only the second byte, 3 here, differs.
     */
    fun zenveria_Send_Encoder_Capabilities_Request_Message() {
        val data = byteArrayOf(0xFE.toByte(), 3, 1)
        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveria_Send_PlaybackFile_Message(
        streamname: String,
        filename: String,
        cameraId: Byte,
        start: DateTime,
        speed: Int,
        startstop: Int
    ) {
        // The size is the name length plus 20: five header bytes, a four-byte name length,
        // startstop, two year bytes, five bytes for month through second, cameraId, speed and a
        // closing 1. For the stream name cam that is 23 bytes, with the closing 1 at index 22.
        var data = ByteArray(5 + 4 + streamname.toByteArray(charset("UTF-8")).size + 1 + 2 + 5 + 1 + 1 + 1)
        var pos = 0

        data[pos++] = 0x32
        data[pos++] = 0x1A
        data[pos++] = 0x02
        data[pos++] = 0x01
        data[pos++] = 0x01

        val raw_string = streamname.toByteArray(charset("UTF-8"))
        val raw_string_len = Utils().htonl(raw_string.size)

        raw_string_len.copyInto(data, pos, 0, raw_string_len.size)

        pos += raw_string_len.size
        raw_string.copyInto(data, pos, 0, raw_string.size)

        pos += raw_string.size

        data[pos++] = startstop.toByte()

        // Year as its two low-order bytes
        val year = Utils().htonl(start.year)
        // copyInto with start index 2 copies the htonl bytes from index 2 to the end into pos and
        // pos + 1; this post-increment and the one below together move pos past both.
        year.copyInto(data, pos++, 2, year.size)
        pos++

        val month = (start.monthOfYear).toByte()
        data[pos++] = month

        val day = (start.dayOfMonth).toByte()
        data[pos++] = day

        val hour = (start.hourOfDay).toByte()
        data[pos++] = hour

        val min = (start.minuteOfHour).toByte()
        data[pos++] = min // Minute

        val sec = (start.secondOfMinute).toByte()
        data[pos++] = sec // Second

        data[pos++] = cameraId
        // toByte keeps the low eight bits, so a speed of 300 is sent as 44; the month to second
        // fields above are narrowed the same way.
        val speedByte = speed.toByte()
        data[pos++] = speedByte
        data[pos] = 1

        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveriaSendAddBookmarkRequestMessage(
        streamName: String,
        cameraId: String,
        bookmark: String,
        startTime: DateTime
    ) {
        val now = DateTime.now().millis
        val start = startTime.millis
        // Math.rint rounds to the nearest whole second, with halves going to the even value: 2500
        // ms gives 2 and 3500 ms gives 4; a startTime later than now gives a negative count.
        val secondsFromStart = Math.rint((now - start) / 1000.0).toInt()
        var pos = 0

        // For camera id 1 and bookmark x the location is 1|x, which is three bytes.
        val location = "$cameraId|$bookmark"
        val data =
            ByteArray(1 + 1 + 1 + 1 + 1 + 4 + 4 + streamName.toByteArray(charset("UTF-8")).size + 4 + location.toByteArray(charset("UTF-8")).size)

        data[pos++] = 0x32
        data[pos++] = 0x2B
        data[pos++] = 0x01
        data[pos++] = 0x01
        data[pos++] = 0x01

        val seconds = Utils().htonl(secondsFromStart)
        seconds.copyInto(data, pos, 0, seconds.size)
        pos += seconds.size

        val raw_string_stream = streamName.toByteArray(charset("UTF-8"))
        val raw_string_len_stream = Utils().htonl(raw_string_stream.size)

        raw_string_len_stream.copyInto(data, pos, 0, raw_string_len_stream.size)
        pos += raw_string_len_stream.size

        raw_string_stream.copyInto(data, pos, 0, raw_string_stream.size)
        pos += raw_string_stream.size

        val raw_string_location = location.toByteArray(charset("UTF-8"))
        val raw_string_len_location = Utils().htonl(raw_string_location.size)

        raw_string_len_location.copyInto(data, pos, 0, raw_string_len_location.size)
        pos += raw_string_len_location.size

        raw_string_location.copyInto(data, pos, 0, raw_string_location.size)

        zenveria_Write_Data_To_Socket(data)

    }

    fun zenveria_Send_EventsList_Request_Message(
        streamName: String,
        start: DateTime,
        end: DateTime
    ) {
        var pos = 0

        // The first string is always empty, so it goes out as a zero length with no bytes, and
        // streamName fills the second slot, the one named camera.
        val raw_string_stream = "".toByteArray(charset("UTF-8"))
        val raw_string_camera = streamName.toByteArray(charset("UTF-8"))

        // Five header bytes, 14 date bytes (two year bytes and five single bytes for each of start
        // and end), two four-byte lengths and the strings; streamName cam gives 5 + 14 + 8 + 0 + 3
        // = 30 bytes.
        val data =
            ByteArray(1 + 1 + 1 + 1 + 1 + 14 + 4 + 4 + raw_string_stream.size + raw_string_camera.size)

        data[pos++] = 0x32
        data[pos++] = 0x29
        data[pos++] = 0x01
        data[pos++] = 0x01
        data[pos++] = 0x01

        val year = Utils().htonl(start.year)
        data[pos++] = year[2]
        data[pos++] = year[3]

        val month = (start.monthOfYear).toByte()
        data[pos++] = month

        val day = (start.dayOfMonth).toByte()
        data[pos++] = day

        val hour = (start.hourOfDay).toByte()
        data[pos++] = hour

        val min = (start.minuteOfHour).toByte()
        data[pos++] = min

        val sec = (start.secondOfMinute).toByte()
        data[pos++] = sec

        val year2 = Utils().htonl(end.year)
        data[pos++] = year2[2]
        data[pos++] = year2[3]

        data[pos++] = (end.monthOfYear).toByte()
        data[pos++] = (end.dayOfMonth).toByte()
        data[pos++] = (end.hourOfDay).toByte()
        data[pos++] = (end.minuteOfHour).toByte()
        data[pos++] = (end.secondOfMinute).toByte()

        val raw_string_len_stream = Utils().htonl(raw_string_stream.size)

        raw_string_len_stream.copyInto(data, pos, 0, raw_string_len_stream.size)
        pos += raw_string_len_stream.size

        raw_string_stream.copyInto(data, pos, 0, raw_string_stream.size)
        pos += raw_string_stream.size


        val raw_string_len_camera = Utils().htonl(raw_string_camera.size)

        raw_string_len_camera.copyInto(data, pos, 0, raw_string_len_stream.size)
        pos += raw_string_len_camera.size

        raw_string_camera.copyInto(data, pos, 0, raw_string_camera.size)
        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveria_Send_PlaybackFilesList_Request_Message(
        stream_name: String,
        start: DateTime,
        end: DateTime
    ) {
        // The two 14s are the start and end dates written as ddMMyyyyHHmmss text, which is 14
        // ASCII bytes for a four-digit year; the 1 is the 0x03 byte that follows the name.
        val data = ByteArray(1 + 1 + 1 + 1 + 1 + 4 + stream_name.toByteArray(charset("UTF-8")).size + 1 + 14 + 14)

        var pos = 0

        data[pos++] = 0x32
        data[pos++] = 0x19
        data[pos++] = 0x02
        data[pos++] = 0x01
        data[pos++] = 0x01

        val raw_string = stream_name.toByteArray(charset("UTF-8"))
        val raw_string_len = Utils().htonl(raw_string.size)

        raw_string_len.copyInto(data, pos, 0, raw_string_len.size)

        pos += raw_string_len.size
        raw_string.copyInto(data, pos, 0, raw_string.size)

        pos += raw_string.size
        data[pos++] = 0x03

        // Joda formats the fields in the DateTime's own time zone, so the text carries that zone's
        // wall-clock values.
        val startDate = start.toString("ddMMyyyyHHmmss").toByteArray(charset("UTF-8"))
        startDate.copyInto(data, pos, 0, startDate.size)
        pos += startDate.size

        val endDate = end.toString("ddMMyyyyHHmmss").toByteArray(charset("UTF-8"))
        endDate.copyInto(data, pos, 0, endDate.size)

        zenveria_Write_Data_To_Socket(data)
    }

    /////////////////////////////
    // VTEC Specific Functions //
    /////////////////////////////
    /** Send goto preset message  */
    fun zenveria_Send_Goto_Preset(p: Int) {
        // Same six-byte layout as zenveria_Send_PTZ, with the preset number in the first argument
        // byte and 0 in the second; p is narrowed by toByte, so 257 becomes 1.
        val data = byteArrayOf(0xFE.toByte(), 4, 1, MessagesConstants.PTZ_GOTO_PRESET, p.toByte(), 0)

        zenveria_Write_Data_To_Socket(data)
    }

    /** Send start tour message  */
    fun zenveria_Send_Start_Tour(p: Int) {
        // Same layout as the preset message, with PTZ_START_TOUR and the tour number in place of
        // the preset.
        val data = byteArrayOf(0xFE.toByte(), 4, 1, MessagesConstants.PTZ_START_TOUR, p.toByte(), 0)

        zenveria_Write_Data_To_Socket(data)
    }

    /** Send message for setting auxiliary on  */
    fun zenveria_Send_Set_Auxiliary_On(a: Int) {
        // The on and off messages differ only in the last byte, which is 1 here and 0 in the off
        // message.
        val data =
            byteArrayOf(0xFE.toByte(), 4, 1, MessagesConstants.PTZ_SET_AUXILIARY, a.toByte(), 1)

        zenveria_Write_Data_To_Socket(data)
    }

    /** Send message for setting auxiliary off   */
    fun zenveria_Send_Set_Auxiliary_Off(a: Int) {
        val data =
            byteArrayOf(0xFE.toByte(), 4, 1, MessagesConstants.PTZ_SET_AUXILIARY, a.toByte(), 0)

        zenveria_Write_Data_To_Socket(data)
    }

    /**
     * Common six-byte form of the PTZ commands: 0xFE, 4, 1, the command, then one byte each for
     * the X and Y speed.
     */
    private fun zenveria_Send_PTZ(command: Byte, speedX: Byte, speedY: Byte) {
        val data = byteArrayOf(0xFE.toByte(), 4, 1, command, speedX, speedY)

        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveria_Send_PTZ_Up_Left(speedX: Int, speedY: Int) {
        // The speeds are narrowed with toByte, keeping their low eight bits; stop and zoom send
        // both speeds as 0.
        zenveria_Send_PTZ(MessagesConstants.PTZ_UP_LEFT, speedX.toByte(), speedY.toByte())
    }

    fun zenveria_Send_PTZ_Up_Right(speedX: Int, speedY: Int) {
        zenveria_Send_PTZ(MessagesConstants.PTZ_UP_RIGHT, speedX.toByte(), speedY.toByte())
    }

    fun zenveria_Send_PTZ_Down_Left(speedX: Int, speedY: Int) {
        zenveria_Send_PTZ(MessagesConstants.PTZ_DOWN_LEFT, speedX.toByte(), speedY.toByte())
    }

    fun zenveria_Send_PTZ_Down_Right(speedX: Int, speedY: Int) {
        zenveria_Send_PTZ(MessagesConstants.PTZ_DOWN_RIGHT, speedX.toByte(), speedY.toByte())
    }

    fun zenveria_Send_PTZ_Stop() {
        zenveria_Send_PTZ(MessagesConstants.PTZ_STOP, 0, 0)
    }

    fun zenveria_Send_PTZ_Zoom_In() {
        zenveria_Send_PTZ(MessagesConstants.PTZ_ZOOM_IN, 0, 0)
    }

    fun zenveria_Send_PTZ_Zoom_Out() {
        zenveria_Send_PTZ(MessagesConstants.PTZ_ZOOM_OUT, 0, 0)
    }


    /**
     * Four bytes: 0xfe, 5, 1 and the requested profile; current_profile is not changed here.
     */
    fun zenveria_Send_Profile_Change_Message(new_profile: Byte) {
        val data = ByteArray(4)

        data[0] = 0xfe.toByte()
        data[1] = 5
        data[2] = 1
        data[3] = new_profile

        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveriaSendRecordingStatus(stream_name: String, cameraId: Int, status: Int) {
        var pos = 0
        val raw_string = stream_name.toByteArray(charset("UTF-8"))
        // The size is the name length plus 11: five header bytes, the four-byte length, the name,
        // cameraId and the status byte.
        val data = ByteArray(1 + 1 + 1 + 1 + 1 + 4 + raw_string.size + 1 + 1)

        data[0] = 0x32
        data[1] = 0x1b
        data[2] = 0x03
        data[3] = 0xff.toByte()
        data[4] = 0xff.toByte()

        val raw_string_len = Utils().htonl(raw_string.size)
        raw_string_len.copyInto(data, 5, 0, raw_string_len.size)

        // The header and the length fill indices 0 to 8, so the name starts at index 9.
        pos += 9

        raw_string.copyInto(data, pos, 0, raw_string.size)
        pos += raw_string.size

        // cameraId is narrowed to its low eight bits.
        data[pos++] = cameraId.toByte()

        // The status byte is inverted: 0 is sent as 1, and any other value, such as 2, is sent as
        // 0.
        if (status == 0) {
            data[pos] = 1
        } else {
            data[pos] = 0
        }

        zenveria_Write_Data_To_Socket(data)
    }

    fun zenveria_Send_Camera_Input_Change_Message(new_input: Byte) {
        // The inherited capability flags and the auxiliary lists are cleared before the switch is
        // sent, so nothing from the previous camera input is left set when the new one is
        // selected.
        has_ptz_goto_home = false
        has_ptz_goto_preset = false
        has_ptz_left = false
        has_ptz_right = false
        has_ptz_up = false
        has_ptz_down = false
        has_ptz_up_left = false
        has_ptz_up_right = false
        has_ptz_down_left = false
        has_ptz_down_right = false
        has_ptz_zoom_in = false
        has_ptz_zoom_out = false
        has_ptz_focus_near = false
        has_ptz_focus_far = false
        has_ptz_iris_open = false
        has_ptz_iris_close = false
        has_ptz_store_preset = false
        has_ptz_stop = false
        has_ptz_variable_speed = false

        has_auxiliaries = false
        auxiliaries_numbers.clear()
        auxiliaries_names.clear()

        has_ptt_support = false

        has_ptz_start_tour = false

        val data = ByteArray(4)

        data[0] = 0xfe.toByte()
        data[1] = 6
        data[2] = 1
        data[3] = new_input

        zenveria_Write_Data_To_Socket(data)
    }

    /**
     * Sending a keep alive message
     */
    fun Send_Keepalive_Message() {
        // Runs from keepAliveTimer; any other message written within the last ten seconds
        // suppresses the report, so the zero-timestamp player report only fills idle gaps.
        if (Date().time - last_write > 10 * 1000) {
            zenveria_Send_Player_Report_Message(0, 0)
        }

    }

    /**
     * Handling writing data to the socket
     */
    internal fun zenveria_Write_Data_To_Socket(data: ByteArray) {
        // The outer try also covers workerThreads not yet being assigned and errors from reading
        // the socket state.
        try {
            // When the socket is not connected, the message is dropped without being queued and
            // last_write is left unchanged.
            if (workerThreads.socket.isConnected) {
                // Frames the payload with a four-byte length that counts only the payload: a
                // 9-byte player report goes out as 13 bytes that carry the length 9.
                val data_final = ByteArray(data.size + 4)
                System.arraycopy(Utils().htonl(data.size), 0, data_final, 0, 4)
                System.arraycopy(data, 0, data_final, 4, data.size)

                try {

                    workerThreads.writeMessage(data_final)
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                }

                // Updated after the write returns or after its exception is logged; the keep-alive
                // uses this value to decide whether to send.
                last_write = Date().time
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }
}
