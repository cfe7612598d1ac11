/*
 * Drives a viewer view model against loopback peers, playing the encoder side: setup logs in,
 * opens the video connection and sends the camera capabilities, and each test then checks the raw
 * request bytes before answering with a reply. File lists and event lists arrive gzipped and are
 * checked after parsing, sorting and filtering by hour and by camera. Every await blocks until the
 * observed value matches, so no step races the connection thread.
 */
package com.zenveria.android.viewer

import com.zenveria.android.LoopbackPeer
import com.zenveria.android.await
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.gzip
import com.zenveria.android.newViewerViewModel
import com.zenveria.android.str32
import com.zenveria.android.u32
import com.zenveria.android.viewer.model.AlarmEvent.EventType
import java.io.ByteArrayOutputStream
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Recordings and events of one encoder, asked for and listed over the viewer's video connection. */
@RunWith(RobolectricTestRunner::class)
class ViewerRecordingsTest {
    /**
     * Takes the login connection; the video connection arrives later as the next connection on it.
     */
    private val control = LoopbackPeer()
    private lateinit var peer: LoopbackPeer
    private val day = DateTime(2024, 1, 5, 12, 0).millis
    private val viewModel = newViewerViewModel().apply { encoderId = "cam1" }

    /** Logs in, opens the video connection, then the encoder's capabilities with its two cameras arrive on it. */
    @Before
    fun openVideo() {
        viewModel.connect("127.0.0.1", control.port, ConnectionType.NoEncryption, "admin", "secret")
        // Waits for a message whose first byte matches and fails otherwise, so the login is seen
        // before anything goes on.
        control.expect(what = "AUTH") { it[0] == 11.toByte() }
        peer = control.next()
        viewModel.connectVideo()
        peer.expect(what = "video AUTH") { it[0] == 11.toByte() }
        val caps = ByteArrayOutputStream().apply {
            // A fixed header, then one entry per camera: an input index byte, a one-byte name
            // length and the name.
            write(byteArrayOf(0xFE.toByte(), 3, 1, 1, 0) + u32(0) + byteArrayOf(0, 0, 2, 0))
            for ((input, name) in listOf("Back Camera", "Front Camera").withIndex()) write(byteArrayOf(input.toByte(), name.length.toByte()) + name.toByteArray())
        }
        peer.send(caps.toByteArray())
        // Tests begin only once the capabilities are parsed into both camera names.
        viewModel.cameraList.await { it == listOf("Back Camera", "Front Camera") }
    }

    @After
    fun close() {
        // The video client is closed first, then the view model checks its state, then the
        // sockets.
        viewModel.videoClient?.disconnect()
        viewModel.checkDisconnect()
        // Setup may fail before the video connection arrives, and reading an unset lateinit
        // property would then hide the first error.
        if (this::peer.isInitialized) peer.close()
        control.close()
    }

    @Test
    fun filesOfAPickedDateByHourAndCamera() {
        viewModel.loadFilesForDate(day)
        val request = peer.expect(what = "file-list request") { it[0] == 0x32.toByte() && it[1] == 0x19.toByte() }
        // Offsets fit a four-byte length before each string: with "cam1" at 5, byte 13 comes right
        // after it.
        assertEquals("cam1", request.str32(5))
        assertEquals(3.toByte(), request[13])

        // The encoder's two forms (MediaStore and file list; camera name with a space, CRLF), VB3.0 channel and
        // encrypted, the _dir_ip form, VB2.0, and a file of the day before.
        val listing = "! ! ! ! 1536 M 0 0 20240105_101500_1_Back Camera.mp4\r\n" +
            "- r r \u00A0 2048 Jan 5 10:05 20240105_100500_1_Front Camera.mp4\r\n" +
            "-rw-r--r-- 1 root root 512 Jan 5 10:20 20240105_102000_CHANNEL2.mp4.enc\n" +
            "-rw-r--r-- 1 root root 2560000 Jan  5 09:45 20240105_094500_2_192.168.1.20.mp4\n" +
            "-rw-r--r-- 1 root root 3145728 Jan  5 09:30 05-01-2024_09-30-00.mp4\n" +
            "-rw-r--r-- 1 root root 100 Jan  4 23:59 20240104_235959_1_Back Camera.mp4\n"
        // The reply repeats the command bytes, the encoder id and the byte 3 from the request
        // before the gzipped listing.
        peer.send(byteArrayOf(0x32, 0x19, 1, 0, 0) + str32("cam1") + byteArrayOf(3) + "0123456789abcdef0123456789abcdef".toByteArray() + gzip(listing))

        val latest = viewModel.fileList.await { !it.isNullOrEmpty() }!!
        // Only the newest hour is listed, newest first. Spaces are dropped from camera names, and
        // the file from the day before is left out.
        assertEquals(listOf("10:20:00 ", "10:15:00 BackCamera", "10:05:00 FrontCamera"), latest.map { it.showName })
        assertEquals(listOf(2, 1, 1), latest.map { it.cameraId.toInt() })
        // Sizes are in 1024 steps: 1536 / 1024 = 1.50KB.
        assertEquals(listOf("512.00B", "1.50KB", "2.00KB"), latest.map { it.fileSize })
        assertEquals("20240105_102000_CHANNEL2.mp4.enc", latest[0].fileName)
        // The newest file's hour is 10.
        assertEquals(10, viewModel.timeSpan.await())

        // Index 1 is the hour before the newest one, so only the 9 o'clock files remain.
        viewModel.filterListForHour(1)
        val earlier = viewModel.fileList.await { it?.size == 2 && it[0].date.hourOfDay == 9 }!!
        assertEquals(listOf("09:45:00 192.168.1.20", "09:30:00 "), earlier.map { it.showName })
        // 2560000 / 1048576 = 2.44MB, and 3145728 is exactly 3.00MB.
        assertEquals(listOf("2.44MB", "3.00MB"), earlier.map { it.fileSize })

        viewModel.filterListForHour(0)
        // The filter takes full camera names with their spaces, although showName drops them.
        viewModel.filterListForCameras(listOf("Back Camera"))
        viewModel.fileList.await { list -> list?.map { it.showName } == listOf("10:15:00 BackCamera") }
    }

    @Test
    fun eventsOfAPickedDateByCamera() {
        viewModel.loadEventsForDate(day)
        val request = peer.expect(what = "events request") { it[0] == 0x32.toByte() && it[1] == 0x29.toByte() }
        // An empty string at 19 leaves only its length, so the encoder id starts at 23.
        assertEquals("", request.str32(19))
        assertEquals("cam1", request.str32(23))

        val events = "20240105-101500|1|0|Door|open\n20240105-103000|2|1|Bookmark|note\n" +
            "20240105-091000|3|0,1|Motion|\n20240105-111100|17|1|Recording|on\n"
        val gz = gzip(events)
        // This reply, unlike the file list, gives the gzip length as a four-byte prefix.
        peer.send(byteArrayOf(0x32, 0x2A, 1, 1, 1) + str32("cam1") + u32(gz.size) + gz)

        val all = viewModel.eventList.await { !it.isNullOrEmpty() }!!
        // Events are sorted newest first, whatever order they arrive in.
        assertEquals(listOf("Recording", "Bookmark", "Door", "Motion"), all.map { it.eventName })
        // The second field sets the type: 17, 2, 1 and 3 give Recording, Bookmark, IO and VMD.
        assertEquals(listOf(EventType.Recording, EventType.Bookmark, EventType.IO, EventType.VMD), all.map { it.eventType })
        assertEquals(listOf(0, 1), all[3].sources)
        assertEquals(DateTime(2024, 1, 5, 10, 15, 0), all[2].dateTime)

        viewModel.filterListForCameras(listOf("Front Camera"))
        // Front Camera is input 1 in the capabilities, and Door and Motion drop out.
        viewModel.eventList.await { list -> list?.map { it.eventName } == listOf("Recording", "Bookmark") }
    }

    /** An encoder may log in under a name beyond ASCII: each request names it whole. */
    @Test
    fun filesOfAStreamNamedBeyondAsciiListedPlayedAndBookmarked() {
        // It is set after login, and the requests below still carry it.
        viewModel.encoderId = "Kamera Süd"
        viewModel.loadFilesForDate(day)
        val request = peer.expect(what = "file-list request") { it[0] == 0x32.toByte() && it[1] == 0x19.toByte() }
        assertEquals("Kamera Süd", request.str32(5))

        // A channel file whose number has a suffix.
        peer.send(byteArrayOf(0x32, 0x19, 1, 0, 0) + str32("cam1") + byteArrayOf(3) + "0123456789abcdef0123456789abcdef".toByteArray() +
            gzip("-rw-r--r-- 1 root root 512 Jan 5 10:20 20240105_102000_CHANNEL2_v12.mp4\n"))
        val file = viewModel.fileList.await { !it.isNullOrEmpty() }!!.single()
        // The "_v12" after the channel number leaves the camera at 2.
        assertEquals(2, file.cameraId.toInt())

        viewModel.loadFileToPlay(file)
        val play = peer.expect(what = "playback request") { it[0] == 0x32.toByte() && it[1] == 0x1A.toByte() }
        assertEquals("Kamera Süd", play.str32(5))

        viewModel.bookmarkEncoder("door", DateTime.now())
        val bookmark = peer.expect(what = "bookmark") { it[0] == 0x32.toByte() && it[1] == 0x2B.toByte() }
        // In the bookmark request the encoder id starts at offset 9, not 5.
        assertEquals("Kamera Süd", bookmark.str32(9))
    }
}
