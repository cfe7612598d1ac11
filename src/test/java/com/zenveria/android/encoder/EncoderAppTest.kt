package com.zenveria.android.encoder

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.zenveria.android.R
import com.zenveria.android.combined.model.JSONConverterHelper
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.combined.view.MainActivity
import com.zenveria.android.config
import com.zenveria.android.encoder.view.MainActivityEncoder
import com.zenveria.android.viewer.view.MainActivityViewer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import android.app.NotificationManager
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.robolectric.shadows.ShadowMediaCodec
import android.media.MediaFormat
import org.robolectric.shadows.ShadowToast
import android.provider.MediaStore
import org.junit.Assert.assertArrayEquals
import java.io.File
import java.io.ByteArrayOutputStream
import android.content.ContentUris
import org.robolectric.shadows.ShadowPopupMenu
import android.hardware.usb.UsbManager
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.encoder.videoprocessing.camera.FocusModes
import com.zenveria.android.encoder.videoprocessing.camera.TorchModes
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTimeZone
import android.hardware.usb.UsbDevice
import com.zenveria.android.encoder.videoprocessing.usbcamera.IUSBCameraCalback
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The encoder's jobs (JOBS.md E1-E10) and the combined launcher (C1), as the activities and fragments join them. */
@RunWith(RobolectricTestRunner::class)
class EncoderAppTest {
    private val links = Links()
    private val peer get() = links.peer
    private val apps = mutableListOf<EncoderApp>()
    private val encoder: EncoderApp get() = apps.lastOrNull() ?: EncoderApp().also { apps += it }

    @After
    fun close() {
        apps.forEach { it.close() }
        links.close()
    }

    private fun nextLink() = links.next(encoder)

    private fun isVideo(m: ByteArray) = m.size > 10 && m[0] == 0x07.toByte() && m[1] == 2.toByte()

    @Test
    fun c1CombinedLauncherOpensEncoderAndViewer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.button_encoder).performClick()
        assertEquals(MainActivityEncoder::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.button_viewer).performClick()
        assertEquals(MainActivityViewer::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun e1LoginWithSavedServersRememberAndServerList() {
        assertEquals(R.id.LoginEncoderFragment, encoder.destination)
        encoder.until { encoder.text(R.id.et_serveport) == "8000" }
        encoder.view<Spinner>(R.id.server_encryption).setSelection(1)
        encoder.until(what = "TLS port") { encoder.text(R.id.et_serveport) == "8001" }
        encoder.view<Spinner>(R.id.server_encryption).setSelection(0)
        // "Remember" (auto-connect on the next start) is on until unticked; the choice is saved with the login.
        assertTrue(encoder.view<CheckBox>(R.id.cb_remember).isChecked)
        encoder.click(R.id.cb_remember)
        encoder.logIn(peer, "cam7")
        // The server's configuration (here empty) completes the first login, which saves and reconnects.
        peer.send(config(""))
        nextLink()
        encoder.click(R.id.iv_close)

        // The next start offers the saved server instead of the fields, and does not connect by itself.
        encoder.close()
        apps += EncoderApp()
        encoder.until(what = "saved server") { encoder.view<View>(R.id.server_list).visibility == View.VISIBLE }
        assertEquals("127.0.0.1", encoder.view<Spinner>(R.id.login_servers).selectedItem)
        assertEquals(View.GONE, encoder.view<View>(R.id.server_details).visibility)
        assertFalse(encoder.view<CheckBox>(R.id.cb_remember).isChecked)

        // Server list and edit: the slot's stream id changes.
        encoder.click(R.id.icon_server)
        val list = encoder.view<RecyclerView>(R.id.server_recycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        encoder.until { encoder.destination == R.id.serverSettingsFragment }
        assertEquals("cam7", encoder.text(R.id.et_streamID))
        encoder.view<EditText>(R.id.et_streamID).setText("cam8")
        encoder.click(R.id.ic_back)
        encoder.click(R.id.ic_back)
        encoder.until(what = "login with the edited slot") { encoder.destination == R.id.LoginEncoderFragment && encoder.text(R.id.et_encoderID) == "cam8" }
    }

    @Test
    fun e2ConnectsAndStreamsTheUsbCameraAfterStart() {
        // The sizes of the black key frames the encoders are made with (their parameter sets come from them).
        val black = mutableListOf<Int>()
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1920 * 1088 * 3 / 2, 4096) { input, output ->
            val frame = ByteArray(input.remaining()).also { input.get(it) }
            if (frame.all { it == 16.toByte() || it == 128.toByte() }) synchronized(black) { black += frame.size }
            output.put(byteArrayOf(0, 0, 0, 1, 0x65, 0x88.toByte()))
        })
        encoder.usbCamera()
        encoder.logIn(peer)
        // The stream's encoder is made again at the size the login connects with.
        encoder.until(what = "encoder of the connected size") { synchronized(black) { encoder.viewModel.settings.let { it.width * it.height * 3 / 2 } in black } }
        encoder.selectCamera(R.id.btn_usb)
        peer.send(byteArrayOf(9))
        peer.expect(seconds = 10, what = "video PACKET_DATA") { isVideo(it) }
        val s = encoder.viewModel.settings
        encoder.until(what = "connected label") { encoder.text(R.id.tv_label) == "Connected ${s.width} x ${s.height}, ${s.fps} fps, ${s.kbps} kbps" }

        // Manual disconnect, then reconnect on the same button; close goes back to the login screen.
        encoder.click(R.id.ic_disconnect)
        encoder.until(what = "disconnected label") { encoder.text(R.id.tv_label) == "Disconnected" }
        encoder.click(R.id.ic_disconnect)
        nextLink()
        encoder.click(R.id.iv_close)
        encoder.until(what = "login screen") { encoder.destination == R.id.LoginEncoderFragment }
    }

    @Test
    fun e3CameraSourcesTorchFocusAndProfile() {
        encoder.logIn(peer)
        // Back camera first; a USB camera plugged in now becomes a choice, and taking it out returns to the back camera.
        assertEquals(CameraType.BackCamera, encoder.viewModel.settings.currentCamera)
        encoder.click(R.id.iv_select_camera)
        assertEquals(View.GONE, encoder.viewInDialog(R.id.btn_usb).visibility)
        encoder.clickInDialog(R.id.btn_front)
        encoder.until(what = "camera restart") { encoder.viewModel.needRestartCamera.value == false }
        assertEquals(CameraType.FrontCamera, encoder.viewModel.settings.currentCamera)
        val usb = encoder.usbCamera()
        encoder.selectCamera(R.id.btn_usb)
        assertEquals(CameraType.USBCamera, encoder.viewModel.settings.currentCamera)
        shadowOf(encoder.app.getSystemService(UsbManager::class.java)).removeUsbDevice(usb)
        encoder.until(what = "back camera after unplugging") { encoder.viewModel.settings.currentCamera == CameraType.BackCamera }

        encoder.click(R.id.iv_flash)
        assertEquals(TorchModes.ON, encoder.viewModel.torchMode.value)
        encoder.click(R.id.iv_camera_settings)
        encoder.clickInDialog(R.id.btn_macro)
        assertEquals(FocusModes.ModeMacroFocus, encoder.viewModel.focusMode.value)

        // The profile popup lists the profiles; picking one reconnects with its size.
        encoder.click(R.id.iv_profile)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(encoder.viewModel.settings.profiles.size, popup.menu.size())
        popup.menu.performIdentifierAction(4, 0)
        nextLink()
        val info = ByteBuffer.wrap(peer.expect(what = "video stream info") { it[0] == 0x01.toByte() })
        assertEquals(listOf(1280, 720), listOf(info.getInt(4), info.getInt(8)))
    }

    @Test
    fun e4RecordsLocallyAndSavesASnapshot() {
        // A platform H.264 encoder that gives parameter sets and key frames (Robolectric's default gives neither).
        val start = byteArrayOf(0, 0, 0, 1)
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output ->
            input.position(input.limit())
            output.put(start + byteArrayOf(0x67, 0x42, 0, 0x1E) + start + byteArrayOf(0x68, 0xCE.toByte(), 0x38, 0x80.toByte()) + start + byteArrayOf(0x65, 0x88.toByte(), 0x84.toByte()))
        })
        encoder.usbCamera()
        encoder.logIn(peer)
        assertEquals(View.GONE, encoder.view<View>(R.id.iv_rec).visibility)
        // Recording "manual" in the recordings tab gives the record button; leaving the settings reconnects.
        encoder.settingsTab(3)
        encoder.view<Spinner>(R.id.enablerec_pick_sw).setSelection(1)
        encoder.click(R.id.ic_back)
        nextLink()
        encoder.until(what = "record button") { encoder.view<View>(R.id.iv_rec).visibility == View.VISIBLE }
        encoder.selectCamera(R.id.btn_usb)

        // The snapshot is a PNG in the gallery: the first image of Robolectric's MediaStore, whose file the test takes
        // (a file descriptor of its own would need java.io opened to Robolectric on JDK 17).
        val gallery = ByteArrayOutputStream()
        shadowOf(encoder.app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        encoder.click(R.id.iv_cam)
        assertEquals(encoder.activity.getString(R.string.screenshot_done), ShadowToast.getTextOfLatestToast())
        encoder.until(what = "PNG in the gallery") { gallery.size() > 8 && String(gallery.toByteArray(), 1, 3) == "PNG" }

        encoder.click(R.id.iv_rec)
        assertArrayEquals(byteArrayOf(0x32, 0x26), peer.expect(what = "recording status") { it.size > 2 && it[0] == 0x32.toByte() && it[1] == 0x26.toByte() && it.last() == 1.toByte() }.copyOf(2))
        val records = File(encoder.viewModel.settings.recdir)
        encoder.until(10, "a file in the records folder") { records.walk().any { it.isFile && it.length() > 0 } }
        // Named after the USB camera's product name, as the viewers are told of it.
        assertTrue(records.walk().filter { it.isFile }.joinToString { it.name }, records.walk().any { it.name.contains("_Test UVC.3gp") })
        encoder.click(R.id.iv_rec)
        assertEquals(false, encoder.viewModel.record.value)
    }

    @Test
    fun e5SendsLiveAudioAndAsksToTalk() {
        // As Android 14 does, the record screen's receivers (the body cam's PTT keys among them) must say whether they are exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true")
        try { encoder.logIn(peer) } finally { System.clearProperty("robolectric.validateReceiverExportFlags") }
        peer.send(byteArrayOf(9))
        peer.expect(seconds = 10, what = "AMR PACKET_DATA") { it.size > 10 && it[0] == 0x07.toByte() && it[1] == 3.toByte() }
        // Talk-back instead of live audio: the PTT button appears and asks the server for the channel.
        encoder.settingsTab(2)
        encoder.view<CompoundButton>(R.id.live_audio_sw).isChecked = false
        encoder.view<CompoundButton>(R.id.ptt_audio_sw).isChecked = true
        encoder.click(R.id.ic_back)
        nextLink()
        peer.expect(what = "PTT init") { it.contentEquals(byteArrayOf(-56, 0)) }
        encoder.until(what = "PTT button") { encoder.view<View>(R.id.iv_ptt).visibility == View.VISIBLE }
        encoder.view<View>(R.id.iv_ptt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        peer.expect(what = "PTT request") { it.contentEquals(byteArrayOf(-54, 1)) }
    }

    @Test
    fun e6SendsTheLocationWhenAsked() {
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12; time = System.currentTimeMillis() }
        shadowOf(encoder.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        // A phone nine hours east of UTC, in a language that writes a decimal comma.
        val zones = TimeZone.getDefault() to DateTimeZone.getDefault()
        val locale = Locale.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00")); DateTimeZone.setDefault(DateTimeZone.forOffsetHours(9)); Locale.setDefault(Locale.GERMANY)
        val gps = try {
            encoder.logIn(peer)
            encoder.settingsTab(4)
            encoder.view<CompoundButton>(R.id.sendLocation_sw).isChecked = true
            encoder.click(R.id.ic_back)
            nextLink()
            encoder.let { var m = ByteArray(0); it.until(10, "GPS message") { runCatching { m = peer.expect(0) { m -> m.size > 5 && m[0] == 0x32.toByte() && m[1] == 0x0B.toByte() } }.isSuccess }; m }
        } finally {
            TimeZone.setDefault(zones.first); DateTimeZone.setDefault(zones.second); Locale.setDefault(locale)
        }
        assertTrue(String(gps).contains("\$GPGGA"))
        // RMC: time, status, latitude, N/S, longitude, E/W, speed, course, date, two empty fields; time and date in UTC.
        val rmc = String(gps).substringAfter("\$GPRMC,").substringBefore("*").split(",")
        assertEquals(rmc.toString(), listOf(11, "0.0", "0.0"), listOf(rmc.size, rmc[6], rmc[7]))
        val sent = SimpleDateFormat("HHmmss ddMMyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse("${rmc[0]} ${rmc[8]}")!!
        assertTrue("$sent", Math.abs(System.currentTimeMillis() - sent.time) < 60_000)
    }

    @Test
    fun e7KeepsStreamingInTheBackground() {
        encoder.usbCamera()
        encoder.logIn(peer)
        encoder.selectCamera(R.id.btn_usb)
        encoder.click(R.id.iv_hide)
        // The background service logs in on a link of its own and streams the USB camera after START.
        nextLink()
        val notifications = shadowOf(encoder.app.getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.allNotifications.size)
        peer.send(byteArrayOf(9))
        peer.expect(seconds = 10, what = "video from the background") { isVideo(it) }
        // Back in the app: the service stops and the record screen reconnects by itself.
        encoder.controller.pause().stop().start().resume()
        encoder.until(what = "service stopped") { notifications.allNotifications.isEmpty() }
        nextLink()
    }

    @Test
    fun e8ActsOnServerCommands() {
        encoder.usbCamera()
        encoder.logIn(peer)
        encoder.selectCamera(R.id.btn_usb)
        peer.send(byteArrayOf(9))
        // Torch on through the PTZ auxiliary command: the torch button lights.
        peer.send(byteArrayOf(-2, 4, 1, 19, 1, 1))
        encoder.until(what = "torch icon") { shadowOf(encoder.view<ImageView>(R.id.iv_flash).drawable).createdFromResId == R.drawable.ic_torchon }
        // A snapshot request is answered with the next frame.
        peer.send(byteArrayOf(-2, 1, 1))
        assertTrue(peer.expect(seconds = 10, what = "snapshot") { it.size > 3 && it[0] == (-2).toByte() && it[1] == 1.toByte() }.size > 1000)
        // Profile change: the encoder reconnects with the new profile and the label shows it.
        peer.send(byteArrayOf(-2, 5, 1, 4))
        nextLink()
        encoder.until(what = "connected label") { encoder.text(R.id.tv_label).startsWith("Connected 1280 x 720") }
    }

    @Test
    fun e9SettingsTabsProfileEditAndReset() {
        encoder.logIn(peer)
        encoder.click(R.id.iv_settings)
        assertEquals(R.id.encoderSettingsMainFragment, encoder.destination)
        assertEquals(7, encoder.view<TabLayout>(R.id.settings_tabs).tabCount)
        encoder.settingsTab(1)
        encoder.view<CompoundButton>(R.id.h265_rb).isChecked = true
        assertTrue(encoder.viewModel.encoderSettings.h265)
        encoder.settingsTab(6)
        assertEquals("Version: 1.0", encoder.text(R.id.version_label))

        // Edit profile 1: a height that is not a multiple of 16 keeps the screen open; 480 is taken.
        encoder.settingsTab(5)
        // A cleared auto change time keeps its value when the tab stops (the edit screen opens).
        val changeTime = encoder.text(R.id.et_auto_change_time)
        encoder.view<EditText>(R.id.et_auto_change_time).setText("")
        val list = encoder.view<RecyclerView>(R.id.profiles_rv)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        encoder.until { encoder.destination == R.id.EncoderProfileEditFragment }
        encoder.view<EditText>(R.id.et_profile_height).setText("500")
        encoder.click(R.id.ic_back)
        assertEquals(encoder.activity.getString(R.string.profile_notice), ShadowToast.getTextOfLatestToast())
        encoder.view<EditText>(R.id.et_profile_height).setText("480")
        encoder.view<EditText>(R.id.et_profile_width).setText("848")
        // A cleared fps keeps the screen open too, and leaving the app with it cleared keeps the profile as it was.
        encoder.view<EditText>(R.id.et_profile_fps).setText("")
        encoder.click(R.id.ic_back)
        assertEquals(R.id.EncoderProfileEditFragment, encoder.destination)
        encoder.controller.pause().stop().start().resume()
        encoder.view<EditText>(R.id.et_profile_fps).setText("25")
        encoder.click(R.id.ic_back)
        encoder.until { encoder.destination == R.id.encoderSettingsMainFragment }
        assertEquals("480*848 25fps 1000kbps", encoder.viewModel.encoderSettings.profiles[1].name)

        // Recordings tab: the typed archive size is saved when the toolbar's back leaves; a cleared duration keeps its value.
        encoder.settingsTab(3)
        val duration = encoder.text(R.id.et_duration)
        encoder.view<EditText>(R.id.et_archive_size).setText("2000")
        encoder.view<EditText>(R.id.et_duration).setText("")

        // Leaving the settings reconnects with them; reset goes back to a first login.
        encoder.click(R.id.ic_back)
        nextLink()
        val saved = JSONConverterHelper().convertJSONtoESettings(PreferencesHelper(encoder.app).encoderSettings!!)
        assertEquals(listOf(2000F, duration, changeTime), listOf(saved.archivemaxsize, "${saved.preeventBufferDuration}", "${saved.profileAutoChangeTime}"))
        encoder.click(R.id.iv_settings)
        encoder.click(R.id.ic_reset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        encoder.until(what = "login screen") { encoder.destination == R.id.LoginEncoderFragment }
        assertTrue(encoder.viewModel.encoderSettings.isFirstLogin)
    }

    @Test
    fun e10BodyCamLedsFollowTheConnection() {
        // Only the Hisense body cams have the LEDs; the phone's own build never writes them.
        ShadowBuild.setManufacturer("Hisense")
        ShadowBuild.setModel("Z1")
        encoder.logIn(peer)
        assertEquals(View.GONE, encoder.view<View>(R.id.iv_select_camera).visibility)
        peer.send(byteArrayOf(9))
        // Connected: green on; sending: green blinking. The host has no LED files, so the app logs each write it tries.
        encoder.until(what = "LED writes") {
            ShadowLog.getLogsForTag("BodyCam").map { it.msg.substringAfter("command to ").substringBefore(" with") }
                .containsAll(listOf("/sys/class/leds/aw2013_right_green/brightness", "/sys/class/leds/aw2013_right_green/blink"))
        }
    }

    /**
     * E3's USB cameras: a camera that reports no product name streams, one camera streams at a time, and an unplugged
     * camera stops and is closed, also when two of one name come and go.
     */
    @Test
    @Config(shadows = [UsbDeviceIds::class])
    fun e3UsbCamerasStreamOneAtATimeAndCloseWhenUnplugged() {
        fun previews() = Thread.getAllStackTraces().keys.filter { it.name == "UVCCamera" && it.isAlive }.toSet()
        val earlier = previews()
        // What this app's manager reports (managers of earlier tests' view models may watch the same shadow bus).
        val usb = encoder.viewModel.usbCameraManager!!
        val connected = AtomicInteger()
        val gone = AtomicInteger()
        val app = usb.iusbCameraCalback!!
        usb.iusbCameraCalback = object : IUSBCameraCalback by app {
            override fun cameraConnectedHandler(dict: HashMap<String, Int>, device: UsbDevice) =
                app.cameraConnectedHandler(dict, device).also { connected.incrementAndGet() }
            override fun cameraDisconnectedHandler(dict: HashMap<String, Int>, removedcameraName: String, removedCameraId: Int) =
                app.cameraDisconnectedHandler(dict, removedcameraName, removedCameraId).also { gone.incrementAndGet() }
        }
        val bus = shadowOf(encoder.app.getSystemService(UsbManager::class.java))
        val first = encoder.usbCamera()
        val unnamed = encoder.usbCamera("/dev/bus/usb/001/003", null)
        encoder.until(10, "two cameras connected") { connected.get() == 2 }
        usb.startStreaming(unnamed.deviceId)
        encoder.until(what = "the unnamed camera streaming") { (previews() - earlier).size == 1 }
        usb.startStreaming(first.deviceId)
        encoder.until(what = "only the second camera streaming") { (previews() - earlier).size == 1 }
        bus.removeUsbDevice(first)
        encoder.until(10, "the unplugged camera stopped") { (previews() - earlier).isEmpty() }

        val twins = listOf(encoder.usbCamera("/dev/bus/usb/001/004"), encoder.usbCamera("/dev/bus/usb/001/005"))
        encoder.until(10, "two more cameras connected") { connected.get() == 4 }
        twins.forEach { bus.removeUsbDevice(it) }
        encoder.until(10, "three cameras gone") { gone.get() == 3 }
    }
}

/** USB device ids as the platform makes them from the device's path, bus * 1000 + device (Robolectric's are all 0). */
@Implements(UsbDevice::class)
class UsbDeviceIds {
    companion object {
        @JvmStatic
        @Implementation
        fun native_get_device_id(name: String) = name.split('/').takeLast(2).let { it[0].toInt() * 1000 + it[1].toInt() }
    }
}
