/*
 * Fills the given AlarmEvent from one pipe-separated line: timestamp, numeric type code,
 * comma-separated source numbers, name and data. The raw line is always stored, even when the
 * fields are not applied.
 */
package com.zenveria.android.viewer.api

import com.zenveria.android.viewer.model.AlarmEvent
import com.zenveria.android.viewer.model.AlarmEvent.EventType
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class AlarmEventsHelper(private val event: AlarmEvent) {

    private val dateFormat = "yyyyMMdd-HHmmss"

    fun parseEventData(item: String) {
        event.apply {
            originalText = item
            val elements = item.split("|")
            // A line without exactly five fields leaves every field except originalText untouched.
            if (elements.size == 5) {
                event.dateTime = DateTime.parse(elements[0], DateTimeFormat.forPattern(dateFormat))
                // Codes other than 1 to 5 and 17 map to UNKNOWN; a non-numeric code throws from
                // toInt.
                event.eventType = when (elements[1].toInt()) {
                    1 -> EventType.IO
                    2 -> EventType.Bookmark
                    3 -> EventType.VMD
                    4 -> EventType.GPS
                    5 -> EventType.ONVIF
                    17 -> EventType.Recording
                    else -> EventType.UNKNOWN
                }
                val sources = elements[2].split(",")
                for (i: String in sources) {
                    // Sources are appended, so an event that already has sources keeps them; "2,4"
                    // adds 2 and then 4.
                    event.sources.add(i.toInt())
                }
                event.eventName = elements[3]
                event.eventData = elements[4]
            }
        }
    }
}
