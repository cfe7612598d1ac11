/*
 * Callbacks a connection reports through: incoming bytes, socket errors, connect success or
 * failure.
 */
package com.zenveria.android.combined.model

interface CommunicationInterface {
    fun receivedMessage(message_data: ByteArray)
    fun socketError()
    fun connected()
    fun connectionFailed()
}
