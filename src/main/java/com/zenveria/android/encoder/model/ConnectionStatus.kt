/*
 * Holds a mutable connection state paired with an integer time.
 */
package com.zenveria.android.encoder.model

class ConnectionStatus(var status: EnumConnectionStatus, var time: Int)
