/*
 * Shows the video encoder settings and keeps them in step with viewModel.encoderSettings.
 * onViewCreated first copies the stored values into the switches and radio buttons, then attaches
 * listeners that write each user change back. The four rotation buttons are driven from the stored
 * layout angle through showRotationCorrection, and each button's listener also calls it. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.databinding.FragmentEncoderSettingsVideoBinding

class EncoderSettingsVideoFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderSettingsVideoBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding or after onDestroyView has cleared it.
     */
    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEncoderSettingsVideoBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.liveVideoSw.isEnabled = viewModel.encoderSettings.liveVideoPermission
        binding.liveVideoSw.isChecked = viewModel.encoderSettings.liveVideo
        binding.liveVideoSw.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.encoderSettings.liveVideo = isChecked
        }
        // The codec buttons are set before their listeners are attached, so this initial sync
        // writes nothing back to the settings.
        binding.h264Rb.isChecked = !viewModel.encoderSettings.h265
        binding.h265Rb.isChecked = viewModel.encoderSettings.h265
        // Each codec button unchecks the other, and only the button that becomes checked writes
        // h265, so the uncheck callback never overwrites the choice.
        binding.h264Rb.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.h265Rb.isChecked = !isChecked

            if (isChecked) {
                // isChecked is true here, so this stores h265 = false.
                viewModel.encoderSettings.h265 = !isChecked

            }
        }
        binding.overlaySw.isChecked = viewModel.encoderSettings.dateTimeOverlay
        binding.overlaySw.isEnabled = viewModel.encoderSettings.timeDateOverlayPermission
        binding.overlaySw.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.encoderSettings.dateTimeOverlay = isChecked
        }
        binding.h265Rb.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.h264Rb.isChecked = !isChecked
            if (isChecked)
                viewModel.encoderSettings.h265 = isChecked
        }
        // Each rotation button stores its angle only when it becomes checked, then re-syncs all
        // four buttons from the stored layout.
        binding.r0Rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.encoderSettings.layout = 0
                showRotationCorrection()
            }
        }
        binding.r90Rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.encoderSettings.layout = 90
                showRotationCorrection()
            }

        }
        binding.r180Rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.encoderSettings.layout = 180
                showRotationCorrection()
            }
        }
        binding.r270Rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.encoderSettings.layout = 270
                showRotationCorrection()

            }
        }
        // Runs after the listeners are attached, so the stored layout sets which button starts
        // checked.
        showRotationCorrection()
    }

    /**
     * Clears all four buttons, then checks the one matching layout; any other value, e.g. 45,
     * checks r0Rb but leaves layout at 45.
     */
    fun showRotationCorrection() {
        binding.r0Rb.isChecked = false
        binding.r90Rb.isChecked = false
        binding.r180Rb.isChecked = false
        binding.r270Rb.isChecked = false

        when (viewModel.encoderSettings.layout) {
            0 -> binding.r0Rb.isChecked = true
            90 -> binding.r90Rb.isChecked = true
            180 -> binding.r180Rb.isChecked = true
            270 -> binding.r270Rb.isChecked = true
            else -> {
                binding.r0Rb.isChecked = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no view references; any later binding access
        // throws.
        _binding = null
    }
}
