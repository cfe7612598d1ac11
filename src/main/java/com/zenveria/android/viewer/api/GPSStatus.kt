/*
 * A mutable holder for one position fix, its time and ok flag.
 */
package com.zenveria.android.viewer.api

class GPSStatus(var lat: Double, var lng: Double, var dateTime: Long, var isOk: Boolean = true)
