package com.zenveria.android.encoder

import android.Manifest
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import androidx.navigation.Navigation
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.R
import com.zenveria.android.encoder.view.MainActivityEncoder
import com.zenveria.android.resetEncoderSingletons
import com.zenveria.android.str32
import com.zenveria.android.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Timer
import kotlin.concurrent.timerTask
import java.util.concurrent.ExecutorService

/**
 * The encoder as its user runs it: MainActivityEncoder under Robolectric, driven through its views. The host gets
 * what a phone has: a back and a front camera (Robolectric's camera shadows), the app's permissions, and services
 * that bind for real; [usbCamera] plugs in a UVC camera (the com.serenegiant stand-in delivers its frames).
 */
class EncoderApp(intent: Intent? = null) : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()

    init {
        System.setProperty("robolectric.bindRealServices", "true")
        resetEncoderSingletons()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            if (id in app.getSystemService(CameraManager::class.java).cameraIdList) continue
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            shadowOf(characteristics).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1920, 1080)).addOutputSize(Size(1280, 720))
                    .addOutputSize(Size(640, 480)).build())
            cameras.addCamera(id, characteristics)
        }
    }

    val controller = Robolectric.buildActivity(MainActivityEncoder::class.java, intent).setup()
    val activity: MainActivityEncoder get() = controller.get()
    val viewModel get() = activity.viewModel
    val destination get() = Navigation.findNavController(activity, R.id.nav_host_fragment_encoder).currentDestination!!.id

    /** Plugs a UVC camera (video class) into the host's USB bus and waits until the app has it. */
    fun usbCamera(path: String = "/dev/bus/usb/001/002", product: String? = "Test UVC"): UsbDevice {
        val device = UsbDevice.Builder(path, 0x1234, 0x5678, 14, 1, 0, "Zen", product, "1.0", arrayOf(),
            "1", false, false, false, false, true)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "1" })
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        until(what = "USB camera") { viewModel.settings.usbdevice?.deviceName == path }
        return device
    }

    /** Runs the main looper (its clock moving with real time) until [check] holds, or fails after [seconds]. */
    fun until(seconds: Long = 5, what: String = "condition", check: () -> Boolean) =
        waitUntil(seconds, what, { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }, check)

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id) ?: throw AssertionError("no view ${activity.resources.getResourceEntryName(id)}")

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun click(id: Int) {
        view<View>(id).performClick()
        until { true }
    }

    fun viewInDialog(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Picks a camera in the camera dialog and waits until the record screen has restarted its camera. */
    fun selectCamera(button: Int) {
        click(R.id.iv_select_camera)
        clickInDialog(button)
        until(what = "camera restart") { viewModel.needRestartCamera.value == false }
    }

    /** Taps a button of the dialog on top (camera choice, focus modes). */
    fun clickInDialog(id: Int) {
        viewInDialog(id).performClick()
        until { true }
    }

    /** Opens the settings screen's tab with [tag] (0 cameras .. 6 about). */
    fun settingsTab(tag: Int) {
        if (destination != R.id.encoderSettingsMainFragment) click(R.id.iv_settings)
        val tabs = view<TabLayout>(R.id.settings_tabs)
        tabs.getTabAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.tag == tag })!!.select()
        until { true }
    }

    /** Types the server on the first-login form and connects. */
    fun connectTo(host: String, port: String, id: String) {
        until { view<View>(R.id.server_details).visibility == View.VISIBLE }
        view<EditText>(R.id.et_servername).setText(host)
        view<EditText>(R.id.et_serveport).setText(port)
        view<EditText>(R.id.et_encoderID).setText(id)
        click(R.id.button_try_to_connect)
    }

    /** [connectTo] a loopback peer, which sees the login sequence up to its last frame. */
    fun logIn(peer: LoopbackPeer, id: String = "cam1") {
        connectTo("127.0.0.1", peer.port, id)
        assertEquals(id, peer.expect(what = "STREAM_ID") { it[0] == 0x0B.toByte() }.str32(1))
        peer.expect(what = "zero-length frame") { it.isEmpty() }
        until(what = "record screen") { destination == R.id.encoderVideoRecordFragment }
    }

    override fun close() {
        runCatching { controller.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty("robolectric.bindRealServices")
        // The USB monitor would go on watching the (shared) shadow USB bus for the next test.
        runCatching {
            val monitor = viewModel.usbCameraManager!!.mUSBMonitor!!
            (monitor.javaClass.getDeclaredField("worker").apply { isAccessible = true }.get(monitor) as ExecutorService).shutdownNow()
        }
    }
}

/**
 * The server side of the encoder's links, on one loopback port: the link after each reconnect is a new [LoopbackPeer]
 * on the same server socket. Status reports (06) every 2 s keep the links alive (the encoder drops a link that stays
 * silent for 16 s).
 */
class Links : AutoCloseable {
    private var server = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    private val peers = mutableListOf(LoopbackPeer(server))
    val peer: LoopbackPeer get() = peers.last()
    private val keepAlive = Timer(true).apply {
        schedule(timerTask { runCatching { peer.send(byteArrayOf(6, 0, 0, 0, 0)) } }, 1000, 2000)
    }

    /** Waits (running [app]'s main looper) for the encoder's next link and its STREAM_ID. */
    fun next(app: EncoderApp, seconds: Long = 10): LoopbackPeer {
        val link = LoopbackPeer(server).also { peers += it }
        app.until(seconds, "login on the new link") { runCatching { link.expect(0) { it.isNotEmpty() && it[0] == 0x0B.toByte() } }.isSuccess }
        return link
    }

    /** The server goes away (the link breaks) and comes back on the same port. */
    fun drop() {
        val port = server.localPort
        peer.close()
        server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5) }
    }

    override fun close() {
        keepAlive.cancel()
        peers.forEach { it.close() }
        server.close()
    }
}
