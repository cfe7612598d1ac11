/*
 * Checks that what a first viewer or encoder view model saves is what a freshly built one reads
 * back. Each test logs a first instance in against a LoopbackPeer, which answers the login and
 * sends a config. The instance then saves its theme colour, servers, favourites or settings and
 * disconnects, and a second instance is built to compare what it loads. Every view model and peer
 * made through the new* helpers is recorded, so close() can shut them all down after each test,
 * passed or failed.
 */
package com.zenveria.android.core

import android.graphics.Color
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.await
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.config
import com.zenveria.android.encoder.view.EncoderViewModel
import com.zenveria.android.newEncoderViewModel
import com.zenveria.android.newViewerViewModel
import com.zenveria.android.streamStatus
import com.zenveria.android.viewer.model.ConnectionEvents
import com.zenveria.android.viewer.view.ViewerViewModel
import com.zenveria.android.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What one run of each program saves is what the next run (new view model, new PreferencesHelper) starts with. */
@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val peers = mutableListOf<LoopbackPeer>()
    private val viewers = mutableListOf<ViewerViewModel>()
    private val encoders = mutableListOf<EncoderViewModel>()

    @After
    fun close() {
        // Viewers and encoders disconnect first and the peers close last, so no view model is
        // still talking to a peer while that peer shuts down.
        viewers.forEach { it.checkDisconnect() }
        encoders.forEach { it.disconnect() }
        peers.forEach { it.close() }
    }

    private fun newViewer() = newViewerViewModel().also { viewers += it }

    private fun newEncoder() = newEncoderViewModel().also { encoders += it }

    private fun newPeer() = LoopbackPeer().also { peers += it }

    /**
     * Connects the viewer to a new peer and waits for its first message (the check is only on the
     * first byte). It then sends any given messages, such as a config, before the stream status,
     * so they arrive before the login completes. It returns the peer's port as the string the view
     * model stores.
     */
    private fun logIn(viewer: ViewerViewModel, vararg first: ByteArray): String {
        val peer = newPeer()
        viewer.connect("127.0.0.1", peer.port, ConnectionType.NoEncryption, "admin", "secret")
        peer.expect(what = "AUTH") { it[0] == 11.toByte() }
        first.forEach { peer.send(it) }
        // Two online streams, cam1 and cam2, which the favourites test and the viewer's encoder
        // lists depend on.
        val xml = "<streams><stream source=\"cam1\" online=\"1\" device=\"1\"/><stream source=\"cam2\" online=\"1\" device=\"2\"/></streams>"
        peer.send(streamStatus(xml))
        viewer.connectionEvent.await { it == ConnectionEvents.Connected }
        return peer.port
    }

    @Test
    fun viewerKeepsServersSettingsAndFavourites() {
        val first = newViewer()
        // The config gives one RTSP address with two empty slots and one extra server on port 5555
        // with encryption 1.
        val port = logIn(first, config("""{"themecolour":"10,20,30","rtspList":["rtsp://10.0.0.7/live","",""],""" +
            """"servers":[{"host":"10.0.0.9","port":5555,"encryption":1}]}"""))
        assertEquals("10,20,30", first.colorTheme.await())
        first.saveThemeColor(Color.rgb(10, 20, 30))
        // The RTSP row comes ahead of the two streams from the status XML.
        val rows = listOf("rtsp://10.0.0.7/live", "cam1", "cam2")
        // Keeping this list object lets the later wait tell the rebuilt list from this one by
        // identity.
        val shown = first.allEncoderList.await { list -> list?.map { it.streamName } == rows }
        first.setEncoderFavourite("cam2")
        assertEquals(listOf("cam2"), first.favouriteEncoderList.await()!!.map { it.streamName })
        // The rebuilt full list keeps the RTSP row.
        first.allEncoderList.await { list -> list !== shown && list?.map { it.streamName } == rows }
        first.saveFavourites()
        first.checkDisconnect()

        // A second view model reads only what the first one saved; nothing is shared in memory.
        val next = newViewer()
        assertEquals(false, next.firstLogin.await())
        val servers = next.serverList.await()!!
        // Three server slots come back: the one logged into first, the config's server second, and
        // an empty slot with port 0 and encryption 0.
        assertEquals(listOf("127.0.0.1", "10.0.0.9", ""), servers.map { it.host })
        assertEquals(listOf(port.toInt(), 5555, 0), servers.map { it.port })
        assertEquals(listOf(0, 1, 0), servers.map { it.encryption })
        assertEquals(listOf("admin", "secret"), listOf(servers[0].login, servers[0].password))
        assertEquals("127.0.0.1", next.currentIP.await())
        assertEquals(port, next.currentPort.await())
        assertEquals("admin", next.username.await())
        assertEquals("10,20,30", next.viewer.themecolour)
        assertEquals(Color.rgb(10, 20, 30), next.helper.viewerColor)
        assertEquals("rtsp://10.0.0.7/live", next.viewer.rtspList[0])

        // Logs in to a new peer that sends no config; cam2 comes back as a favourite once the
        // stream status lists it.
        logIn(next)
        assertEquals(listOf("cam2"), next.favouriteEncoderList.await()!!.map { it.streamName })
    }

    @Test
    fun encoderKeepsServerAndSettings() {
        val peer = newPeer()
        val first = newEncoder()
        first.connect("127.0.0.1", peer.port, 0, "cam7")
        // The encoder's first message is only matched on its first byte before the config is sent
        // back.
        peer.expect(what = "STREAM_ID") { it[0] == 0x0B.toByte() }
        peer.send(config("""{"themecolour":"1,2,3","liveAudio":false}"""))
        assertEquals("1,2,3", first.colorTheme.await())
        first.saveThemeColor(Color.rgb(1, 2, 3))
        waitUntil(5, "first login saved") { !first.encoderSettings.isFirstLogin }
        // The user turns the Bluetooth microphone on, then closes the recording screen (save, disconnect).
        first.encoderSettings.btMic = true
        first.saveSettings(false)
        first.disconnect()

        val next = newEncoder()
        next.loginSetup()
        assertEquals(false, next.firstLogin.await())
        // The saved host is waited for rather than read at once, because it may be published after
        // loginSetup returns.
        next.savedHostname.await { it == "127.0.0.1" }
        assertEquals(peer.port, next.savedPort.await())
        assertEquals("cam7", next.savedEncoder.await())
        assertEquals(0, next.savedEncryption.await())
        assertEquals("cam7", next.serverList.await()!![0].encoderId)
        assertEquals("1,2,3", next.encoderSettings.themecolour)
        assertEquals(Color.rgb(1, 2, 3), next.ph.encoderColor)
        assertFalse(next.encoderSettings.liveAudio)
        assertTrue(next.encoderSettings.btMic)
        // The encoder's btMic setting is expected to surface as settings.enable_bluetooth after
        // loading.
        assertTrue(next.settings.enable_bluetooth)
    }
}
