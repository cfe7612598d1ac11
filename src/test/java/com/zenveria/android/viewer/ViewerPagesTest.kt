/*
 * Exercises the pages reached from the stream list and the live view: recordings, events, map and
 * settings, with the fixture's LoopbackPeer answering as the server. The recordings and events
 * tests open the live view with a camera list and move to the recordings page. There they answer
 * its file-list or event requests with gzipped text and check both the rows shown and the playback
 * requests sent. The map tests send GPS as NMEA sentences, open the map from cam1's live view,
 * take the GoogleMap through getMapAsync and check its markers and filter sheet. The settings test
 * restarts the app to show what is kept and what a reset returns to default.
 */
package com.zenveria.android.viewer

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.R
import com.zenveria.android.await
import com.zenveria.android.gzip
import com.zenveria.android.str32
import com.zenveria.android.streamStatus
import com.zenveria.android.u32
import com.zenveria.android.viewer.ViewerApp.Companion.stream
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.TimeZone
import kotlin.math.abs

/** The pages opened from the live view and the stream list: recordings, events, map, settings (V8-V11). */
@RunWith(RobolectricTestRunner::class)
class ViewerPagesTest : ViewerAppFixture() {

    /** The live view of cam1 with cameras Back (input 1, current), Front (2), RTSP camera 1 (3) and USB 2.0 Camera (10), then the recordings page. */
    private fun openRecordings(app: ViewerApp): LoopbackPeer {
        // Capability message carrying the camera list named in the doc comment; nothing else in it
        // is used here.
        val video = app.openLive(peer)
        video.send(byteArrayOf(-2, 3, 1, 0, 0) + u32(0) + byteArrayOf(0, 0, 4, 1, 1, 4) + "Back".toByteArray() +
            byteArrayOf(2, 5) + "Front".toByteArray() + byteArrayOf(3, 13) + "RTSP camera 1".toByteArray() +
            byteArrayOf(10, 14) + "USB 2.0 Camera".toByteArray())
        // The recordings page opens only after all four cameras are known, since its filter lists
        // them.
        app.until(what = "cameras") { app.viewModel.cameraList.value?.size == 4 }
        app.click(R.id.iv_rec)
        app.until(what = "recordings page") { app.destination == R.id.viewerRecordingsPageFragment }
        return video
    }

    /** From a stream list of two, the live view of cam1, then the map page. */
    private fun openMapFromCam1(app: ViewerApp) {
        // Taken before the card is tapped, so the AUTH the live view sends can be read from it.
        val video = peer.next()
        app.until { app.shown(R.id.recycler_allstreams).size == 2 }
        app.clickIn(R.id.recycler_allstreams, "cam1", R.id.stream_card)
        app.receive(video, "AUTH") { it[0] == 11.toByte() }
        app.click(R.id.iv_map)
        app.until(what = "map page") { app.destination == R.id.viewerMapPageFragment }
    }

    /**
     * The reply lists files as gzipped ls-style lines, each name made of the day and then the
     * given part. Day 5 Jan 2024 with "083000_1_Back" gives 20240105_083000_1_Back.mp4, which
     * holds the time, camera number and camera name.
     */
    private fun fileList(day: DateTime, vararg files: String) = byteArrayOf(0x32, 0x19, 1, 0, 0) + str32("cam1") + byteArrayOf(3) +
        "0123456789abcdef0123456789abcdef".toByteArray() +
        gzip(files.joinToString("") { "-rw-r--r-- 1 root root 2048 Jan 1 00:00 ${day.toString("yyyyMMdd")}_$it.mp4\n" })

    @Test
    fun v8RecordingsOfTodayAndAPickedDateByCameraAndPlay() {
        val app = start()
        val video = openRecordings(app)
        val today = DateTime.now()
        // The page asks for today's list by itself, and the reply is sent only after that request.
        app.receive(video, "today's file list request") { it[0] == 0x32.toByte() && it[1] == 0x19.toByte() }
        // Names of several words are listed under their cameras too.
        video.send(fileList(today, "100500_1_Back", "101500_2_Front", "100200_1_RTSP camera 1", "100100_1_USB 2.0 Camera"))
        // At first only the current camera's files of the latest hour.
        app.until(what = "today's files") { app.shown(R.id.event_rv, R.id.tv_name) == listOf("10:05:00 Back") }

        app.click(R.id.icon_filter)
        val cameras = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.camera_list)
        app.until { cameras.childCount == 4 }
        // The current camera, filtered in already, shows ticked.
        assertTrue(cameras.getChildAt(0).findViewById<CheckBox>(R.id.camera_cb).isChecked)
        // Its row's holder re-used for Front shows Front's box, and back on Back shows it ticked (Back kept filtered in).
        val back = cameras.findViewHolderForAdapterPosition(0)!!
        // Bound to position 1 the box shows Front unticked, and bound back to 0 it shows Back
        // ticked again, so the box follows the bound camera, not the holder.
        assertEquals(false, cameras.bind(back, 1).findViewById<CheckBox>(R.id.camera_cb).isChecked)
        assertEquals(true, cameras.bind(back, 0).findViewById<CheckBox>(R.id.camera_cb).isChecked)
        (1..3).forEach { cameras.getChildAt(it).findViewById<View>(R.id.camera_cb).performClick() }
        ShadowDialog.getLatestDialog().dismiss()
        app.until(what = "all cameras") {
            // Rows run newest first, and names of several words lose their spaces when shown.
            app.shown(R.id.event_rv, R.id.tv_name) == listOf("10:15:00 Front", "10:05:00 Back", "10:02:00 RTSPcamera1", "10:01:00 USB2.0Camera")
        }

        app.clickRow(R.id.event_rv, 0)
        val play = app.receive(video, "playback request") { it[0] == 0x32.toByte() && it[1] == 0x1A.toByte() }
        assertEquals("cam1", play.str32(5))
        // Start, month, day, hour, minute, second, camera.
        assertEquals(listOf(1, today.monthOfYear, today.dayOfMonth, 10, 15, 0, 2), (listOf(13) + (16..21)).map { play[it].toInt() })

        app.click(R.id.date_tv)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so 0 is January.
        shadowOf(picker).onDateSetListenerCallback.onDateSet(picker.datePicker, 2024, 0, 5)
        val request = app.receive(video, "file list request of 5 Jan 2024") { it[0] == 0x32.toByte() && it[1] == 0x19.toByte() }
        // The request ends with day, month, year, hour, minute and second for the end of that day:
        // 05 01 2024 23 59 59.
        assertEquals("05012024235959", String(request, request.size - 14, 14))
        // The date label is written as day.month.year.
        assertEquals("05.01.2024", app.view<TextView>(R.id.date_tv).text)
        video.send(fileList(DateTime(2024, 1, 5, 0, 0), "083000_1_Back"))
        app.until(what = "files of 5 Jan") { app.shown(R.id.event_rv, R.id.tv_name) == listOf("08:30:00 Back") }

        // Files up to 23:00 fill the timeline (hours 23 to 0 between two blank rows): an hour row's holder re-used for
        // the last blank row shows no hour.
        app.click(R.id.date_tv)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).let { shadowOf(it).onDateSetListenerCallback.onDateSet(it.datePicker, 2024, 0, 6) }
        app.receive(video, "file list request of 6 Jan 2024") { it[0] == 0x32.toByte() && it[1] == 0x19.toByte() }
        video.send(fileList(DateTime(2024, 1, 6, 0, 0), "233000_1_Back"))
        val timeline = app.view<RecyclerView>(R.id.event_timer)
        // The 26 rows are 24 hours plus two blank ones; the wait also needs row 1 laid out, so
        // that its holder exists.
        app.until(what = "24 hours") { timeline.adapter!!.itemCount == 26 && timeline.findViewHolderForAdapterPosition(1) != null }
        val hour = timeline.findViewHolderForAdapterPosition(1)!!
        // Row 1 is hour 23, the first row below the blank top row.
        assertEquals("23", hour.itemView.findViewById<TextView>(R.id.time_tv).text.toString())
        assertEquals("", timeline.bind(hour, 25).findViewById<TextView>(R.id.time_tv).text.toString())
        // The holder is bound back to row 1, leaving the timeline as it was.
        timeline.bind(hour, 1)

        // Before any video: a screenshot takes nothing, and the page turns with the screen.
        app.touch(app.view(R.id.icon_screen), MotionEvent.ACTION_DOWN)
        app.until(what = "flash over") { app.view<View>(R.id.pnlFlash).visibility == View.GONE }
        // A configuration change turns the screen to landscape, and the page must stay the
        // recordings page.
        app.controller.configurationChange(Configuration(app.activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // A poll that is true at once lets the pending main-thread work of the change run.
        app.until { true }
        assertEquals(R.id.viewerRecordingsPageFragment, app.destination)
    }

    @Test
    fun v9EventsOfADayAndPlayAtAnEvent() {
        val app = start()
        val video = openRecordings(app)
        app.receive(video, "today's events request") { it[0] == 0x32.toByte() && it[1] == 0x29.toByte() }
        val day = DateTime.now().toString("yyyyMMdd")
        // Two of today's events, each line holding the date and time, two numbers, a name and a
        // text.
        val events = gzip("$day-101500|1|1|Door|open\n$day-103000|2|2|Bookmark|note\n")
        video.send(byteArrayOf(0x32, 0x2A, 1, 1, 1) + str32("cam1") + u32(events.size) + events)
        app.click(R.id.icon_events)
        // Bookmark at 10:30 is listed before Door at 10:15, so events run newest first.
        app.until(what = "events listed") { app.shown(R.id.event_list, R.id.right_top) == listOf("Bookmark", "Door") }
        // Bookmark's line carries 2 and shows Front, and Door's carries 1 and shows Back.
        assertEquals(listOf("Front", "Back"), app.shown(R.id.event_list, R.id.lower_tv))

        app.clickRow(R.id.event_list, 1)
        val play = app.receive(video, "playback at the event") { it[0] == 0x32.toByte() && it[1] == 0x1A.toByte() }
        // Row 1 is Door at 10:15:00 on camera 1, which gives start flag 1, hour 10, minute 15,
        // second 0 and camera 1.
        assertEquals(listOf(1, 10, 15, 0, 1), (listOf(13) + (18..21)).map { play[it].toInt() })

        app.click(R.id.icon_calendar)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        shadowOf(picker).onDateSetListenerCallback.onDateSet(picker.datePicker, 2024, 0, 5)
        val request = app.receive(video, "events request of 5 Jan 2024") { it[0] == 0x32.toByte() && it[1] == 0x29.toByte() }
        // After the camera name comes the date: two year bytes, 0x07 * 256 + 0xE8 = 2024, then
        // month 1, day 5 and three zero bytes for midnight.
        assertEquals(listOf(0x07, 0xE8, 1, 5, 0, 0, 0), request.copyOfRange(5, 12).map { it.toInt() and 0xFF })
        // No events that day: the list empties and says so.
        val none = gzip("")
        video.send(byteArrayOf(0x32, 0x2A, 1, 1, 1) + str32("cam1") + u32(none.size) + none)
        app.until(what = "no events of 5 Jan") { app.view<RecyclerView>(R.id.event_list).childCount == 0 && app.view<View>(R.id.event_stub).visibility == View.VISIBLE }
    }

    @Test
    fun v10MapShowsEncodersThatSendGpsAndFiltersThem() {
        // Location is granted before start, so the map shows markers without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val app = start()
        app.logInToStreams(peer, "<streams>${stream("cam1", true)}${stream("cam2", false)}</streams>")
        for ((name, nmea) in listOf("cam1" to "4807.038,N,01131.000,E", "cam2" to "4808.000,N,01130.000,E"))
            peer.send(byteArrayOf(0x32, 0x0B, 1, -1, -1) + str32(name) + "\$GPRMC,123519,A,$nmea,022.4,084.4,230394,003.1,W*6A\n".toByteArray())
        openMapFromCam1(app)
        var map: GoogleMap? = null
        app.view<MapView>(R.id.map_view).getMapAsync { map = it }
        // Titles are compared as a set, so the order of the markers does not matter here.
        app.until(what = "markers") { map?.markers?.map { it.title }?.toSet() == setOf("cam1", "cam2") }
        val cam1 = map!!.markers.first { it.title == "cam1" }
        assertEquals(48.1173, cam1.position.latitude, 1e-4)
        // The info window is shown for cam1, the encoder whose live view opened the map, and the
        // camera zooms to 12.
        assertEquals(listOf(true, 12f), listOf(cam1.isInfoWindowShown, map!!.camera.position.zoom))

        // The filter sheet: only online encoders, then cam1 left checked: the map shows cam1 alone.
        app.click(R.id.icon_filter)
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.findViewById<RecyclerView>(R.id.camera_rv)
        app.until { rows.childCount == 2 }
        sheet.findViewById<SwitchCompat>(R.id.hide_sw).performClick()
        // With hide_sw on, cam2 is offline and leaves the sheet.
        app.until(what = "online only") { app.shown(rows, R.id.camera_name) == listOf("cam1") }
        // A second tap switches the filter off again.
        sheet.findViewById<SwitchCompat>(R.id.hide_sw).performClick()
        app.until { rows.childCount == 2 }
        (0 until 2).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.camera_name).text == "cam2" }.performClick()
        sheet.dismiss()
        app.until(what = "cam1 alone") { map!!.markers.map { it.title } == listOf("cam1") }
    }

    @Test
    fun v11SettingsServerConfigurationResetAndRestart() {
        val app = start()
        // The server's configuration: theme colour, a second server, PTZ lock left to the user.
        app.logInToStreams(peer, "<streams>${stream("cam1", true)}</streams>",
            config = """{"themecolour":"200,0,0","servers":[{"host":"10.0.0.2","port":4444}],"ptzProtectionPermission":true,"pttPressAndHoldPermission":false}""")
        // The theme colour "200,0,0" becomes red 200, green 0, blue 0 as the stream list's
        // background.
        app.until(what = "theme colour") { (app.view<View>(R.id.all_streams).background as? ColorDrawable)?.color == android.graphics.Color.rgb(200, 0, 0) }
        app.click(R.id.ic_settings)
        app.until(what = "settings page") { app.destination == R.id.viewerSettingsFragment }
        // The spinner is enabled only once the configuration lets the user set the PTZ lock.
        app.until { app.view<Spinner>(R.id.ptz_lock_spinner).isEnabled }
        app.view<Spinner>(R.id.ptz_lock_spinner).setSelection(2)
        // Picking position 2 sets a lock time of 60 and, as checked after the restart, a lock
        // duration of 2.
        app.until { app.viewModel.viewer.ptzLockTime == 60 }
        app.view<TabLayout>(R.id.settings_tabs).getTabAt(1)!!.select()
        // The second tab's views exist only after it is selected, so the wait is for the switch to
        // appear.
        app.until { app.activity.findViewById<View>(R.id.bandwith_sw) != null }
        // pttPressAndHoldPermission false in the configuration leaves the PTT switch disabled.
        assertEquals(false, app.view<View>(R.id.ptt_sw).isEnabled)
        // Turns the bandwidth display on; the restart below reads it back as true.
        app.click(R.id.bandwith_sw)
        app.view<TabLayout>(R.id.settings_tabs).getTabAt(2)!!.select()
        app.until(what = "about") { app.activity.findViewById<TextView>(R.id.version_label)?.text == "Version: 1.0" }
        app.click(R.id.ic_back)
        app.until { app.destination == R.id.viewerMainFragment }
        app.close()

        // A new start keeps the settings and the servers; reset returns to the login screen with defaults.
        val again = peer.next()
        val next = start()
        again.expect(what = "AUTH") { it[0] == 11.toByte() }
        again.send(streamStatus("<streams>${stream("cam1", true)}</streams>"))
        next.until(what = "stream list") { next.destination == R.id.viewerMainFragment }
        // Lock duration 2, lock time 60 and the bandwidth display all survive the restart.
        assertEquals(listOf(2, 60, true), next.viewModel.viewer.let { listOf(it.ptzLockDuration, it.ptzLockTime, it.showBandwidth) })
        // Slot 1 holds the server given in the configuration's servers list.
        assertEquals("10.0.0.2", next.viewModel.viewerServerList[1].host)
        next.click(R.id.ic_settings)
        next.until { next.destination == R.id.viewerSettingsFragment }
        next.click(R.id.ic_reset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next.until(what = "login screen") { next.destination == R.id.LoginViewerFragment }
        // After the reset the lock duration is 3 and the bandwidth display is off.
        assertEquals(listOf(3, false), next.viewModel.viewer.let { listOf(it.ptzLockDuration, it.showBandwidth) })
    }

    @Test
    fun leavingTheMapBeforeItIsReady() {
        val app = start()
        app.openLive(peer)
        // The map is opened with a direct performClick, and the loop below moves the looper on by
        // hand.
        app.view<View>(R.id.iv_map).performClick()
        // Run the main looper task by task until the map page is up, its map not ready yet; then the app goes.
        val looper = shadowOf(Looper.getMainLooper())
        // A 10-second wall-clock limit ends the loop if the map page never appears.
        val end = System.currentTimeMillis() + 10000
        while (app.activity.findViewById<View>(R.id.map_view) == null && System.currentTimeMillis() < end) {
            // When the looper is idle, its clock moves on 10 ms so delayed tasks come due;
            // otherwise exactly one task runs, so the loop stops as soon as map_view exists.
            if (looper.isIdle) looper.idleFor(Duration.ofMillis(10)) else looper.runOneTask()
        }
        // The app is closed while the map is still not ready.
        app.close()
    }

    @Test
    fun mapAfterTheLocationGrantFollowsMovesAndARestartAndItsFilterRowsKeepTheirEncoder() {
        val app = start()
        app.logInToStreams(peer, "<streams>${stream("cam0", false)}${stream("cam1", true)}</streams>")
        fun gps(name: String, lat: String) =
            peer.send(byteArrayOf(0x32, 0x0B, 1, -1, -1) + str32(name) + "\$GPRMC,123519,A,$lat,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\n".toByteArray())
        gps("cam0", "4807.000")
        gps("cam1", "4808.000")
        openMapFromCam1(app)
        var map: GoogleMap? = null
        app.view<MapView>(R.id.map_view).getMapAsync { map = it }
        // Location is asked for; granted in the dialog, the markers show.
        app.until(what = "location request") { shadowOf(app.activity).lastRequestedPermission != null }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.activity).lastRequestedPermission.let {
            // Robolectric does not answer the request, so the grant is set on the shadow and the
            // result is delivered to the activity with every permission granted.
            app.activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        app.until(what = "markers") { map?.markers?.map { it.title }?.toSet() == setOf("cam0", "cam1") }
        // cam1 moves, and moves again after the app has been left and come back to: one marker an encoder, where it is.
        fun cam1At(lat: Double) = app.until(what = "cam1 at $lat") {
            // The markers must stay exactly cam0 then cam1, so a move updates cam1's marker in
            // place rather than adding one.
            map!!.markers.map { it.title } == listOf("cam0", "cam1") && abs(map!!.markers[1].position.latitude - lat) < 1e-4
        }
        gps("cam1", "4809.000")
        // 4809.000 is 48 + 9/60 = 48.15 degrees.
        cam1At(48.15)
        // The activity goes through pause, stop, restart and resume, as when it is left and
        // returned to.
        app.controller.pause().stop().restart().resume()
        gps("cam1", "4812.000")
        // 4812.000 is 48 + 12/60 = 48.2 degrees.
        cam1At(48.2)

        // The filter sheet: cam1's row (the current encoder's) re-used for cam0 shows cam0 plainly; with only online
        // encoders left, a tap on cam1's row unchecks cam1.
        app.click(R.id.icon_filter)
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.findViewById<RecyclerView>(R.id.camera_rv)
        app.until { app.shown(rows, R.id.camera_name) == listOf("cam0", "cam1") }
        val cam1 = rows.findViewHolderForAdapterPosition(1)!!
        // cam1's holder bound to cam0's row shows the plain text_dark colour, so the current
        // encoder's look is not carried over.
        assertEquals(app.activity.getColor(R.color.text_dark), rows.bind(cam1, 0).findViewById<TextView>(R.id.camera_name).currentTextColor)
        // Bound back to cam1 before the sheet is used further.
        rows.bind(cam1, 1)
        sheet.findViewById<SwitchCompat>(R.id.hide_sw).performClick()
        app.until(what = "online only") { app.shown(rows, R.id.camera_name) == listOf("cam1") }
        // With only online encoders shown, child 0 is cam1; tapping it unchecks cam1, so only cam0
        // stays on the map.
        rows.getChildAt(0).performClick()
        sheet.dismiss()
        app.until(what = "cam0 alone") { map!!.markers.map { it.title } == listOf("cam0") }
    }

    @Test
    fun v10GpsTimesAreReadAsUtcInAnyZone() {
        // Both the JDK and Joda-Time defaults are saved, since both are changed below.
        val zones = TimeZone.getDefault() to DateTimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"))
        // Both zones are set to UTC+9, so a time read in the local zone would be nine hours off.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(9))
        try {
            val app = start()
            app.logInToStreams(peer, "<streams>${stream("cam1", true)}${stream("cam2", true)}</streams>")
            for ((name, nmea) in listOf("cam1" to "\$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A",
                    "cam2" to "\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"))
                peer.send(byteArrayOf(0x32, 0x0B, 1, -1, -1) + str32(name) + "$nmea\n".toByteArray())
            // await waits until gpsList holds both entries, and each time is then viewed in UTC.
            val times = app.viewModel.gpsList.await { it?.size == 2 }!!.associate { it.first to DateTime(it.second.dateTime, DateTimeZone.UTC) }
            // The GPRMC time 123519 and date 230394 give 12:35:19 on 23 March 1994.
            assertEquals(DateTime(1994, 3, 23, 12, 35, 19, DateTimeZone.UTC), times["cam1"])
            // GPGGA carries a time but no date, so only the clock time is checked.
            assertEquals("12:35:19", times["cam2"]!!.toString("HH:mm:ss"))
        } finally {
            // Restoring in finally keeps the changed zones from reaching later tests, even when an
            // assertion fails.
            TimeZone.setDefault(zones.first)
            DateTimeZone.setDefault(zones.second)
        }
    }
}
