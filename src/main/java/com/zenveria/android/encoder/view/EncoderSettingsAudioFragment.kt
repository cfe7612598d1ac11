/*
 * Binds four audio switches to boolean fields of viewModel.encoderSettings. Three of them are
 * enabled only when the matching permission flag is true, while pttPressSw is always enabled. Each
 * switch starts from the stored value and writes every change straight back.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.databinding.FragmentEncoderSettingsAudioBinding

class EncoderSettingsAudioFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderSettingsAudioBinding? = null

    /**
     * Unwraps _binding with !!, so it throws if used before onCreateView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEncoderSettingsAudioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.liveAudioSw.isEnabled = viewModel.encoderSettings.liveAudioPermission
        // The checked state is set before the listener is attached, so restoring the stored value
        // does not trigger a write back. The same order is used for every switch below, and a
        // disabled switch still shows its stored state.
        binding.liveAudioSw.isChecked = viewModel.encoderSettings.liveAudio
        binding.liveAudioSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.liveAudio = isChecked
        }
        binding.pttAudioSw.isEnabled = viewModel.encoderSettings.pttAudioPermission
        binding.pttAudioSw.isChecked = viewModel.encoderSettings.pttAudio
        binding.pttAudioSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.pttAudio = isChecked
        }
        binding.pttPressSw.isChecked = viewModel.encoderSettings.pttPress
        binding.pttPressSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.pttPress = isChecked
        }
        binding.bluetoothMicSw.isEnabled = viewModel.encoderSettings.bluetoothMicPermission
        binding.bluetoothMicSw.isChecked = viewModel.encoderSettings.btMic
        binding.bluetoothMicSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.btMic = isChecked
        }
    }
}
