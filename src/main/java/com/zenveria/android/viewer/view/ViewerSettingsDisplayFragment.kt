/*
 * Binds two switches to flags on viewModel.viewer, one for showing bandwidth and one for
 * press-and-hold push-to-talk. Each switch is enabled from its permission flag, starts from the
 * stored value and writes back on every toggle.
 */
package com.zenveria.android.viewer.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.databinding.FragmentViewerSettingsDisplayBinding

class ViewerSettingsDisplayFragment : BaseViewerFragment() {
    private var _binding: FragmentViewerSettingsDisplayBinding? = null
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding= FragmentViewerSettingsDisplayBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, when the view is created. A disabled switch still shows the stored value.
        binding.bandwithSw.isEnabled=viewModel.viewer.showBandwidthPermission
        binding.bandwithSw.isChecked=viewModel.viewer.showBandwidth
        // The listener is attached after isChecked is set, so the initial value is not written
        // back.
        binding.bandwithSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.viewer.showBandwidth=isChecked
        }

        binding.pttSw.isEnabled=viewModel.viewer.pttPressAndHoldPermission
        binding.pttSw.isChecked=viewModel.viewer.pttPressandHold
        binding.pttSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.viewer.pttPressandHold=isChecked
        }

    }


}
