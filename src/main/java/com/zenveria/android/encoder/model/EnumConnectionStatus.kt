/*
 * Enumerates four connection states, tagged with integers 0 through 3.
 */
package com.zenveria.android.encoder.model

enum class EnumConnectionStatus(value: Int) {
    Disconnected(0),
    Connected(1),
    Connecting(2),
    ConnectingIN(3);
}
