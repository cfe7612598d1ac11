package com.zenveria.android.viewer.view

import com.zenveria.android.viewer.model.VideoFileData

import java.util.Comparator

// Orders files by hour of day, earliest first
class ViewerViewModelProcessVideoFileListComparator<T> : Comparator<T> {
    /**
     * Only the hour counts; files within the same hour compare equal.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as VideoFileData).date.hourOfDay,
        (b as VideoFileData).date.hourOfDay
    )
}
