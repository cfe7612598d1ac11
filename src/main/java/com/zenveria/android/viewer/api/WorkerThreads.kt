/*
 * Runs one background thread that opens a ViewerMessageSocket to the given host and port and keeps
 * it open until stopWorkers is called, then disconnects it. startWorkers must come first, because
 * socket is assigned on that thread. If writeMessage or stopWorkers runs before then, the access
 * to the uninitialized property fails and is only logged. The stop flag is never reset, so each
 * instance makes a single connection.
 */
package com.zenveria.android.viewer.api

import android.util.Log
import com.zenveria.android.combined.model.ConnectionType
import kotlin.concurrent.thread

class WorkerThreads(private val hostname: String, private val port: String, private val connectionType: ConnectionType, private val vmclient: ViewerClient) {

    /**
     * Set only by stopWorkers; the read thread checks it every 500 ms while the socket is open.
     */
    private var read_thread_terminate = false
    lateinit var readThread: Thread
    lateinit var socket: ViewerMessageSocket
    private val TAG = WorkerThreads::class.qualifiedName

    fun startWorkers(){
        readThread = thread(start = true) {
            readLoop()
        }
    }

    fun stopWorkers(){
        read_thread_terminate = true
        try {
            socket.disconnect()
        }catch (e : Exception){
            Log.e(TAG, e.toString())
        }
    }

    private fun readLoop() {
        while (!read_thread_terminate) {
            socket = ViewerMessageSocket()
            socket.connect(hostname, port, connectionType, vmclient)
            while (!read_thread_terminate) Thread.sleep(500)
            socket.disconnect()

            var socketflags = 2
            var restartcount = 5
            while (!read_thread_terminate && restartcount > 0) {
                if (socketflags > 0) socketflags--
                Thread.sleep(1000)
                restartcount--
            }
        }
    }

    fun writeMessage(message_data: ByteArray) {
        try {
            socket.writeMessage(message_data)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }
}
