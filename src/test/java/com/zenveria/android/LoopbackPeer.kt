package com.zenveria.android

import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** A server side for the client classes: accepts one link on loopback and speaks the length-framed protocol. */
class LoopbackPeer(private val server: ServerSocket = ServerSocket(0, 5, InetAddress.getLoopbackAddress())) : AutoCloseable {
    val port: String get() = server.localPort.toString()
    private val received = LinkedBlockingQueue<ByteArray>()
    @Volatile private var socket: Socket? = null
    private lateinit var out: DataOutputStream

    init {
        thread(isDaemon = true) {
            try {
                val s = server.accept()
                socket = s
                out = DataOutputStream(s.getOutputStream())
                val input = DataInputStream(s.getInputStream())
                while (true) {
                    val payload = ByteArray(input.readInt())
                    input.readFully(payload)
                    received.add(payload)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /** The first received payload that matches, skipping the others; fails after [seconds]. */
    fun expect(seconds: Long = 5, what: String = "message", match: (ByteArray) -> Boolean): ByteArray {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            val left = end - System.currentTimeMillis()
            val next = received.poll(maxOf(left, 0), TimeUnit.MILLISECONDS)
                ?: throw AssertionError("no $what within $seconds s")
            if (match(next)) return next
        }
    }


    /** A peer for the next link to the same port (e.g. the viewer's video connection); make it once this one's link is up. */
    fun next() = LoopbackPeer(server)

    fun send(payload: ByteArray) {
        val end = System.currentTimeMillis() + 5000
        while (socket == null && System.currentTimeMillis() < end) Thread.sleep(10)
        synchronized(this) {
            out.writeInt(payload.size)
            out.write(payload)
            out.flush()
        }
    }

    override fun close() {
        socket?.close()
        server.close()
    }
}
