package com.zenveria.android.viewer

import org.robolectric.RuntimeEnvironment
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.await
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.combined.model.PreferencesHelper
import com.zenveria.android.str32
import com.zenveria.android.u32
import com.zenveria.android.viewer.model.ConnectionEvents
import com.zenveria.android.viewer.view.ViewerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewerLoginTest {
    private val peer = LoopbackPeer()
    private val viewModel = ViewerViewModel().apply {
        helper = PreferencesHelper(RuntimeEnvironment.getApplication())
        setupHelpers()
        loginSetup()
    }

    @After
    fun close() {
        viewModel.checkDisconnect()
        peer.close()
    }

    private fun streamStatus(xml: String) = byteArrayOf(101) + u32(xml.length) + xml.toByteArray()

    private fun logIn() {
        viewModel.connect("127.0.0.1", peer.port, ConnectionType.NoEncryption, "admin", "secret")
        val auth = peer.expect(what = "AUTH") { it[0] == 11.toByte() }
        assertEquals("admin", auth.str32(1))
        assertEquals("secret", auth.str32(5 + "admin".length))
        peer.expect(what = "stream-status request") { it.contentEquals(byteArrayOf(12)) }
    }

    @Test
    fun streamStatusReplyFillsTheStreamList() {
        logIn()
        peer.send(streamStatus("<streams><stream source=\"cam1\" online=\"1\" device=\"1\"/><stream source=\"cam2\" online=\"0\" device=\"2\"/></streams>"))

        assertEquals(ConnectionEvents.Connected, viewModel.connectionEvent.await())
        assertEquals(listOf("cam1", "cam2"), viewModel.allEncoderList.await()!!.map { it.streamName })
        assertEquals(listOf("cam1"), viewModel.onlineOnlyList.await()!!.map { it.streamName })

        // An <update> takes cam1 offline and brings cam2 online; two updates in one message both apply.
        peer.send(streamStatus("<streams>\n<update><stream source=\"cam1\" online=\"0\"/></update>\n<update><stream source=\"cam2\" online=\"1\"/></update>\n</streams>"))
        viewModel.onlineOnlyList.await { list -> list?.map { it.streamName } == listOf("cam2") }
    }

    @Test
    fun errorReplyReachesTheErrorMessage() {
        logIn()
        peer.send(byteArrayOf(3) + u32(1) + u32("Wrong password".length) + "Wrong password".toByteArray())
        assertEquals("Wrong password", viewModel.gotErrorMessage.await())
    }

    @Test
    fun unreachableServerFailsTheConnection() {
        val closedPort = peer.port
        peer.close()
        viewModel.connect("127.0.0.1", closedPort, ConnectionType.NoEncryption, "admin", "secret")
        assertEquals(ConnectionEvents.ConnectionFailed, viewModel.connectionEvent.await())
    }
}
