/*
 * Lists connection states, each paired with an integer code.
 */
package com.zenveria.android.viewer.model

enum class ConnectionEvents(val value: Int) {
    Connected(0x01),
    ConnectionFailed(0x01),
    SocketError(0x02),
    RecievedMessage(0x03),
    ShowMessage(0x04),
    Nothing(0x00)
}
