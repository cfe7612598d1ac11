/*
 * Shows a single stream. It copies the "encoderId" argument into the shared view model and puts a
 * live page fragment, tagged "frag", into the live frame. Video connects on every start. On
 * destroy, the Opus decoder is stopped if in use, then encoder data is cleared and the video
 * disconnects.
 */
package com.zenveria.android.viewer.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentViewerMainViewBinding

class ViewerMainViewFragment : BaseViewerFragment() {
    private var _binding: FragmentViewerMainViewBinding? = null
    private val binding get() = _binding!!
    private lateinit var streamName: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerMainViewBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        // With no arguments, streamName stays unset and the view model keeps its previous
        // encoderId. A missing key gives an empty id.
        bundle?.let {
            streamName = it.getString("encoderId") ?: ""
            viewModel.encoderId = streamName
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.live_frame, ViewerLivePageFragment(), "frag").commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // A new live page replaces the old one, so its layout is built again for the new
        // configuration.
        childFragmentManager.beginTransaction()
            .replace(R.id.live_frame, ViewerLivePageFragment(), "frag").commit()
        super.onConfigurationChanged(newConfig)
    }

    override fun onStart() {
        super.onStart()
        viewModel.connectVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (viewModel.isOpus) {
            viewModel.opusDecoder.stopOpus()
        }
        viewModel.clearEncoderData()
        viewModel.disconnectVideo()
    }
}
