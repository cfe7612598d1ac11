/*
 * Drives the viewer's view model against servers on loopback and checks the events and values that
 * its LiveData reports. The TLS test uses a server whose key pair comes from a keytool run. The
 * login test uses a LoopbackPeer, which records each length-framed payload the client sends. Each
 * test adds what it opens to closing, and the After method disconnects the view model before
 * closing those.
 */
package com.zenveria.android.core

import com.zenveria.android.LoopbackPeer
import com.zenveria.android.await
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.newViewerViewModel
import com.zenveria.android.str32
import com.zenveria.android.streamStatus
import com.zenveria.android.viewer.model.ConnectionEvents
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MessageSocket's three link types and a link that breaks, through the viewer's login. */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private val viewModel = newViewerViewModel()
    private val closing = mutableListOf<AutoCloseable>()

    @After
    fun close() {
        viewModel.checkDisconnect()
        closing.forEach { it.close() }
    }

    /**
     * One stream, cam1, marked online; the tests expect exactly that name back in allEncoderList.
     */
    private val streams = "<streams><stream source=\"cam1\" online=\"1\" device=\"1\"/></streams>"

    /** A TLS server on loopback with a self-signed certificate made by the JDK's keytool; answers AUTH with the stream list. */
    private fun tlsServer(): SSLServerSocket {
        val store = File(Files.createTempDirectory("tls").toFile(), "server.p12").apply { deleteOnExit() }
        val password = "changeit"
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair",
            "-keystore", store.path, "-storetype", "PKCS12", "-storepass", password, "-alias", "server",
            "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").redirectErrorStream(true).start()
        assertTrue("keytool failed", keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0)
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password.toCharArray()) } }, password.toCharArray())
        }
        // Only key managers are given: the server presents this key pair, and nothing here asks
        // the client for a certificate.
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        val server = tls.serverSocketFactory.createServerSocket(0, 5, InetAddress.getLoopbackAddress()) as SSLServerSocket
        closing += server
        thread(isDaemon = true) {
            // Accepts link after link until closed, because the TLS test connects twice. Each link
            // gets the stream list once one length-framed message has been read and dropped.
            while (!server.isClosed) {
                try {
                    val link = server.accept().also { closing += it }
                    val input = DataInputStream(link.getInputStream())
                    input.readFully(ByteArray(input.readInt()))
                    // The outer length counts the whole message, its type byte and inner u32
                    // included.
                    DataOutputStream(link.getOutputStream()).apply { writeInt(streamStatus(streams).size); write(streamStatus(streams)); flush() }
                } catch (ignored: Exception) {
                }
            }
        }
        return server
    }

    @Test
    fun tlsAcceptsASelfSignedServerOnlyWithoutTheCertificateCheck() {
        val port = tlsServer().localPort.toString()

        viewModel.connect("127.0.0.1", port, ConnectionType.EncryptionWithCertCheck, "admin", "secret")
        // With the certificate check on, the self-signed server is refused, and the failure shows
        // on both connectionEvent and gotErrorMessage.
        assertEquals(ConnectionEvents.ConnectionFailed, viewModel.connectionEvent.await())
        assertEquals("Connection failed", viewModel.gotErrorMessage.await())

        viewModel.connect("127.0.0.1", port, ConnectionType.Encryption, "admin", "secret")
        // The predicate makes await wait past the earlier ConnectionFailed value until Connected
        // arrives.
        viewModel.connectionEvent.await { it == ConnectionEvents.Connected }
        assertEquals(listOf("cam1"), viewModel.allEncoderList.await()!!.map { it.streamName })
    }

    @Test
    fun aLinkThatBreaksAfterLoginIsReported() {
        val peer = LoopbackPeer().also { closing += it }
        viewModel.connect("127.0.0.1", peer.port, ConnectionType.NoEncryption, "Zoë", "pässwörd")
        // Payloads are skipped until one starts with 11. In it the name's str32 starts at 1, so
        // for Zoë, 4 bytes in UTF-8, the password's str32 starts at 5 + 4 = 9.
        val auth = peer.expect(what = "AUTH") { it[0] == 11.toByte() }
        // Names beyond ASCII: each length counts the bytes that follow it.
        assertEquals(listOf("Zoë", "pässwörd"), listOf(auth.str32(1), auth.str32(5 + "Zoë".toByteArray().size)))
        peer.send(streamStatus(streams))
        viewModel.connectionEvent.await { it == ConnectionEvents.Connected }

        // Closing the peer closes both the accepted socket and the listener, which the view model
        // must report as SocketError.
        peer.close()
        viewModel.connectionEvent.await { it == ConnectionEvents.SocketError }
    }
}
