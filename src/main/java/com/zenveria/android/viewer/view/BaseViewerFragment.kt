package com.zenveria.android.viewer.view

import android.os.Bundle
import android.view.View
import com.zenveria.android.combined.view.BaseFragment

open class BaseViewerFragment : BaseFragment() {
    lateinit var viewerActivity: MainActivityViewer
    lateinit var viewModel: ViewerViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws unless the hosting activity is a MainActivityViewer; viewModel is shared
        // with it.
        viewerActivity = activity as MainActivityViewer
        viewModel = viewerActivity.viewModel
    }
}
