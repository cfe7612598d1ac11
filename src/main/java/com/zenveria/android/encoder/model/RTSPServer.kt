/*
 * Holds an RTSP address, empty by default, and a transport code that defaults to 1.
 */
package com.zenveria.android.encoder.model

class RTSPServer{
    var address: String = ""
    var transport: Int = 1
}
