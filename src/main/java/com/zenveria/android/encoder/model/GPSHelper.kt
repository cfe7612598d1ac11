/*
 * Turns Android location fixes into NMEA GPGGA and GPRMC sentences and passes them to a
 * GPSCallback on a timer. startGPSTimer registers gpsListener and netListener, which keep the
 * latest fix from each provider. It then builds the first sentences from the last known locations
 * and starts a Timer. On each tick the Timer picks the newer fix, stamps it with the current time,
 * rebuilds both sentences through saveCurrentLocation and sends them as one string. clearGPSTimer
 * removes both listeners and cancels the timer, and it does so only after startGPSTimer has
 * obtained a LocationManager.
 */
package com.zenveria.android.encoder.model

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.zenveria.android.combined.utils.Utils
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * This object is used to store current GPS data.
 * @param callback Instance of listener to pass new GPS data.
 */
class GPSHelper(private val callback: GPSCallback) {
    /**
     * Created by startGPSTimer; its task runs on the Timer's own background thread, not on the
     * caller's thread.
     */
    private var gpsTimer: Timer? = null
    private var locationManager: LocationManager? = null
    /**
     * Latest fix from each provider, written by the listeners; bestLocation keeps its last value
     * on ticks where both of these are null.
     */
    private var gpsLocation: Location? = null
    private var netLocation: Location? = null
    private var bestLocation: Location? = null

    /**
     * Full NMEA sentences with the leading $ and checksum; empty until the first
     * saveCurrentLocation call.
     */
    private var gpsStringGPRMC: String = ""
    private var gpsStringGPGGA: String = ""

    /**
     * Starts GPS timer.
     * @param context Context performing request,
     * it must have android.permission.ACCESS_FINE_LOCATION and android.permission.ACCESS_COARSE_LOCATION granted.
     * @see androidx.core.content.ContextCompat.checkSelfPermission
     */
    @SuppressLint("MissingPermission")
    fun startGPSTimer(context: Context) {
        locationManager = ContextCompat.getSystemService(context, LocationManager::class.java)
        if (locationManager != null &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            // Each provider reports at most every 15 s, and only after 10 m of movement.
            locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 10F, gpsListener)
            locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000L, 10F, netListener)

            var loc: Location? = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (loc != null) {
                saveCurrentLocation(loc)
                bestLocation = loc
            }
            // Checked after GPS, so when both providers have a last known fix, the network one
            // becomes bestLocation and its sentences are the ones kept.
            loc = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (loc != null) {
                saveCurrentLocation(loc)
                bestLocation = loc
            }

            // Cancelling an earlier timer stops a repeated start from running two tasks that both
            // send.
            if (gpsTimer != null) {
                gpsTimer!!.cancel()
                gpsTimer = null
            }

            gpsTimer = Timer()
            // Runs first after 1 s, then every 10 s. Example: a GPS fix at time 1000 and a network
            // fix at 2000 gives the network fix; if only one provider has reported, that one is
            // used.
            gpsTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    var newLoc: Location? = null
                    if (gpsLocation != null && netLocation != null) {
                        newLoc = if (gpsLocation!!.time > netLocation!!.time) {
                            gpsLocation
                        } else {
                            netLocation
                        }
                    } else if (gpsLocation != null && netLocation == null) {
                        newLoc = gpsLocation
                    } else if (gpsLocation == null && netLocation != null) {
                        newLoc = netLocation
                    }

                    if(newLoc != null){
                        bestLocation = newLoc
                    }

                    if(bestLocation == null) return

                    // The chosen Location is the same object as gpsLocation or netLocation, so
                    // this stamp also changes that provider's time, and the next comparison sees
                    // the new time.
                    bestLocation!!.time = Date().time
                    saveCurrentLocation(bestLocation!!)

                    if (gpsStringGPGGA.isNotBlank() && gpsStringGPRMC.isNotBlank()) {
                        callback.sendGPS("$gpsStringGPGGA\n$gpsStringGPRMC\n")
                    }
                }
            }, 1000L, 10000L)
        }
    }

    /**
     * Builds GPGGA and GPRMC NMEA sentences from a new location.
     * @param location New location in device.
     */
    private fun saveCurrentLocation(location: Location) {
        // NMEA time and date are UTC, whatever the device's time zone.
        val dt = DateTime(location.time, DateTimeZone.UTC)
        // For example, 14:05:09 UTC gives 140509.
        val utcTime = dt.toString("HHmmss")
        val latitudeDM = Utils().degreesToDegreesAndMinutes(location.latitude, 0)
        val longitudeDM = Utils().degreesToDegreesAndMinutes(location.longitude, 1)

        val gpgga =
            "GPGGA," + utcTime + "," + latitudeDM + "," + longitudeDM + ",1,0,," + location.altitude + ",M,,M,,,"
        // The checksum goes after '*' as two uppercase hex digits, for example 10 becomes 0A; the
        // leading $ is added only after it is computed.
        val cs = Utils().checkSum(gpgga)
        val strCS = String.format("%02X", cs)
        val gpggaNmea = "$" + gpgga + "*" + strCS

        // speed in knots; a decimal point in any locale, since a comma would split the field
        val speedK = String.format(Locale.US, "%.1f", (location.speed * 1.9438444F).toDouble())
        // For example, 5 m/s times 1.9438444 gives 9.7 knots.
        val bearing = String.format(Locale.US, "%.1f", location.bearing)
        val gprmc =
            "GPRMC," + utcTime + ",A," + latitudeDM + "," + longitudeDM + "," + speedK + "," + bearing + "," + dt.toString(
                "ddMMyy"
            ) + ",,"
        val csRMC = Utils().checkSum(gprmc)
        val strCSRMC = String.format("%02X", csRMC)
        val gprmcNmea = "$" + gprmc + "*" + strCSRMC

        // Both strings are replaced together, so once this returns they describe the same
        // location.
        gpsStringGPGGA = gpggaNmea
        gpsStringGPRMC = gprmcNmea
    }

    /**
     * Removes updates of GPS timer.
     */
    fun clearGPSTimer() {
        // If startGPSTimer never got a LocationManager, no listener or timer was set up, so
        // skipping everything is enough.
        locationManager?.run {
            removeUpdates(gpsListener)
            removeUpdates(netListener)
            gpsTimer?.cancel()
            gpsTimer = null
        }
    }

    private val gpsListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // toInt truncates, so any fix within one degree of 0,0 is also ignored, for example
            // latitude 0.5 with longitude -0.7.
            if (location.latitude.toInt() == 0 && location.longitude.toInt() == 0) {
                //skip update if equal zero
            } else {
                gpsLocation = location
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    private val netListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Same filter as gpsListener, applied to network fixes.
            if (location.latitude.toInt() == 0 && location.longitude.toInt() == 0) {
                //skip update if equal zero
            } else {
                netLocation = location
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }
}
