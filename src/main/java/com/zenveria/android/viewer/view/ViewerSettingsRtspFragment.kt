/*
 * Edits the three RTSP entries held in viewModel.viewer.rtspList through three text fields. The
 * fields are filled from the list when the view is created, and their text is written back,
 * followed by viewModel.updateRTSP(), each time the fragment stops.
 */
package com.zenveria.android.viewer.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenveria.android.databinding.FragmentViewerRtspListBinding
import com.zenveria.android.extensions.toNormalString

class ViewerSettingsRtspFragment : BaseViewerFragment() {

    private var _binding: FragmentViewerRtspListBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerRtspListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rtspList must have at least three entries, since indices 0 to 2 fill fields 1 to 3.
        binding.etRspt1.setText(viewModel.viewer.rtspList[0])
        binding.etRspt2.setText(viewModel.viewer.rtspList[1])
        binding.etRspt3.setText(viewModel.viewer.rtspList[2])
    }

    override fun onStop() {
        super.onStop()
        // This runs on every stop, including when the app moves to the background, so the list and
        // updateRTSP get the fields' current text each time.
        viewModel.viewer.rtspList[0] = binding.etRspt1.text.toNormalString()
        viewModel.viewer.rtspList[1] = binding.etRspt2.text.toNormalString()
        viewModel.viewer.rtspList[2] = binding.etRspt3.text.toNormalString()

        viewModel.updateRTSP()
    }

}
