/*
 * Holds connection and login settings for one server; encryption stores a ConnectionType value and
 * defaults to no encryption.
 */
package com.zenveria.android.viewer.model

import com.zenveria.android.combined.model.ConnectionType

class VMServer{
    var host: String = ""
    var port: Int = 0
    var username: String = ""
    var encryption: Int = ConnectionType.NoEncryption.value
    var streamid: String =""
    var login: String = ""
    var password: String =""
    var encoderId: String=""
}
