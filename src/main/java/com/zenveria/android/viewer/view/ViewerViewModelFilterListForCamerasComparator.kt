/*
 * Gives a single comparator for AlarmEvent that uses only the events' dateTime clock fields.
 */
package com.zenveria.android.viewer.view

import com.zenveria.android.viewer.model.AlarmEvent

import java.util.Comparator

// Orders events by time of day, latest first
class ViewerViewModelFilterListForCamerasComparator : Comparator<AlarmEvent> {
    /**
     * Each side is reduced to seconds since midnight, and b is passed first so the order is
     * reversed; 13:05:10 gives 47110, which sorts before 09:00:00 at 32400. The date is ignored,
     * so events from different days compare by clock time alone.
     */
    override fun compare(a: AlarmEvent, b: AlarmEvent): Int = compareValues(
        b.dateTime.hourOfDay * 3600 +
                b.dateTime.minuteOfHour * 60 +
                b.dateTime.secondOfMinute,
        a.dateTime.hourOfDay * 3600 +
                a.dateTime.minuteOfHour * 60 +
                a.dateTime.secondOfMinute
    )
}
