package com.zenveria.android.viewer.view

import com.zenveria.android.viewer.model.VideoFileData

import java.util.Comparator

// Orders files by hour of day, earliest first
class ViewerViewModelProcessVideoFileListComparator : Comparator<VideoFileData> {
    /**
     * Only the hour counts; files within the same hour compare equal.
     */
    override fun compare(a: VideoFileData, b: VideoFileData): Int = compareValues(
        a.date.hourOfDay,
        b.date.hourOfDay
    )
}
