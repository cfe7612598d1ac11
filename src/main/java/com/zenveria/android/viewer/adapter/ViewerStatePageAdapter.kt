package com.zenveria.android.viewer.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenveria.android.viewer.view.BaseViewerFragment
import com.zenveria.android.viewer.view.ViewerLivePageFragment
import com.zenveria.android.viewer.view.ViewerMapPageFragment
import com.zenveria.android.viewer.view.ViewerRecordingsPageFragment

class ViewerStatePageAdapter(
    fm: FragmentManager,
    lifeCycle: Lifecycle
) : FragmentStateAdapter(fm, lifeCycle) {

    /**
     * Makers of the pages, so createFragment hands back a new instance each time the pager asks.
     * Order: recordings, live, map.
     */
    private val fragmentList: List<() -> BaseViewerFragment> = listOf(
        ::ViewerRecordingsPageFragment,
        ::ViewerLivePageFragment,
        ::ViewerMapPageFragment
    )

    override fun getItemCount(): Int {
        // Must equal the size of fragmentList, or createFragment indexes past it.
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]()
    }

}
