/*
 * Holds one alarm event: its type, raw text, time, source numbers, and name and data strings, all
 * filled in by callers after construction.
 */
package com.zenveria.android.viewer.model

import org.joda.time.DateTime

class AlarmEvent {
    var eventType: AlarmEvent.EventType
    var originalText: String
    var dateTime: DateTime
    var sources: MutableList<Int> = arrayListOf<Int>()
    var eventName  = ""
    var eventData  = ""

    init {
        originalText=  ""
        // Defaults to the moment the event object is created.
        dateTime = DateTime()
        eventType = EventType.IO
    }

    enum class EventType(val value: Int) {
        IO(0x01),
        Bookmark(0x02),
        VMD(0x03),
        GPS(0x04),
        ONVIF(0x05),
        Recording(0x11),
        UNKNOWN(0x00)
    }
}
