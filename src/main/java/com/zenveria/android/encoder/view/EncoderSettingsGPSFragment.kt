/*
 * Binds the send-location switch to viewModel.encoderSettings: sendLocationPermission enables it,
 * sendlocation sets its starting state, and each toggle is written back to sendlocation.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.databinding.FragmentEncoderSettingsGpsBinding

class EncoderSettingsGPSFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderSettingsGpsBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentEncoderSettingsGpsBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.sendLocationSw.isEnabled = viewModel.encoderSettings.sendLocationPermission
        // Set before the listener is attached so the initial value is not echoed back; a disabled
        // switch still shows the stored state.
        binding.sendLocationSw.isChecked = viewModel.encoderSettings.sendlocation
        binding.sendLocationSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.sendlocation= isChecked
        }
    }
}
