/*
 * Holds one encoder's map state: its id, GPS text and status flags.
 */
package com.zenveria.android.viewer.model

class MapEncoderItem {
    var encoderId = ""
    var gpsString = ""
    var gotGPS = false
    var isLive = false
    var isCurrent = false
}
