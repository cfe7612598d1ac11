package com.zenveria.android.viewer.view

import com.zenveria.android.viewer.model.VideoFileData

import java.util.Comparator

// Orders files by minute of the hour, latest first
class ViewerViewModelFilterListForHourComparator<T> : Comparator<T> {
    /**
     * Only the minute counts, so files with the same minute compare equal whatever their hour.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (b as VideoFileData).date.minuteOfHour,
        (a as VideoFileData).date.minuteOfHour)
}
