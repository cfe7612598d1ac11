package com.zenveria.android.viewer.view

import com.zenveria.android.viewer.model.VideoFileData

import java.util.Comparator

// Orders files by minute of the hour, latest first
class ViewerViewModelFilterListForHourComparator : Comparator<VideoFileData> {
    /**
     * Only the minute counts, so files with the same minute compare equal whatever their hour.
     */
    override fun compare(a: VideoFileData, b: VideoFileData): Int = compareValues(
        b.date.minuteOfHour,
        a.date.minuteOfHour)
}
