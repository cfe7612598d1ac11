/*
 * Shows the PTZ lock setting as a spinner bound to the shared viewer settings in the view model.
 * The spinner is enabled only when ptzProtectionPermission allows it and starts at the stored
 * ptzLockDuration. Each selection writes both ptzLockDuration and the matching ptzLockTime back
 * into viewModel.viewer.
 */
package com.zenveria.android.viewer.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentViewerSettingsPtzBinding

class ViewerSettingsPTZFragment : BaseViewerFragment() {

    private var _binding: FragmentViewerSettingsPtzBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerSettingsPtzBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            ptzLockSpinner.isEnabled = viewModel.viewer.ptzProtectionPermission

            val ptzLockSpinnerAdapter = ArrayAdapter(
                requireContext(),
                R.layout.support_simple_spinner_dropdown_item,
                PTZ_LOCK_LIST
            )
            ptzLockSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
            // Because a stored duration of 4 or more selects position 4, PTZ_LOCK_LIST must hold
            // at least five entries.
            ptzLockSpinner.adapter = ptzLockSpinnerAdapter

            // Durations outside 0..3 select the last entry
            ptzLockSpinner.setSelection(
                if (viewModel.viewer.ptzLockDuration >= 0 && viewModel.viewer.ptzLockDuration < 4)
                    viewModel.viewer.ptzLockDuration else 4
            )
            ptzLockSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    // Positions 0 to 3 are stored as they are, and position 4 is stored as -1,
                    // which maps back to position 4 the next time the page opens; for example,
                    // position 2 gives duration 2 and lock time 60.
                    viewModel.viewer.ptzLockDuration = if (position >= 0 && position < 4) position else -1
                    // Lock time for each list position
                    viewModel.viewer.ptzLockTime = (when (position) {
                        0 -> 10
                        1 -> 30
                        2 -> 60
                        3 -> 180
                        else -> 0
                    })
                }

                // Nothing is written when the selection is cleared, so the stored values stay as
                // they were.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

}
