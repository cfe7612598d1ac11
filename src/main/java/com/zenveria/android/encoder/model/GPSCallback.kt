/*
 * Lets an implementer receive location data as one string.
 */
package com.zenveria.android.encoder.model

interface GPSCallback {
    fun sendGPS(gpsString: String)
}
