/*
 * Holds a viewer's saved preferences and permissions, including its server list and RTSP entries,
 * with defaults set at construction.
 */
package com.zenveria.android.viewer.model

class ViewerProfile {

    var isFirstLogin = true
    var remember: Boolean
    var defaultServer: Int
    var themecolour: String
    var ptzLockTime: Int
    var ptzLockDuration: Int
    var servers: MutableList<VMServer>
    var rtspList: ArrayList<String>
    var showBandwidth: Boolean
    var recordButton: Boolean
    var pttPressandHold: Boolean
    var ptzProtectionPermission: Boolean
    var pttPressAndHoldPermission: Boolean
    var showBandwidthPermission: Boolean


    init {
        servers = mutableListOf()
        remember =true
        isFirstLogin = true
        ptzLockDuration = 3
        ptzLockTime = 30
        defaultServer =0
        themecolour =""
        pttPressandHold = false
        recordButton= false
        // Each permission flag starts true, while pttPressandHold, showBandwidth and recordButton
        // start false.
        ptzProtectionPermission =true
        pttPressAndHoldPermission =true
        showBandwidthPermission =true
        showBandwidth = false
        // Starts with three empty strings, so the list has three entries until callers change it.
        rtspList = arrayListOf("", "", "")
    }
}
