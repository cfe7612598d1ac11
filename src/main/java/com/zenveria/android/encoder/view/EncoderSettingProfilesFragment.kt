/*
 * Shows the encoding profiles as a list and a spinner, together with switches and a time field
 * that tune how profiles are chosen. Switch changes and spinner selection are written straight
 * into viewModel.encoderSettings, while the auto change time is written only in onStop. Tapping a
 * list row opens the edit screen with the row's position as "profileId", but only when profile
 * editing is permitted. While started, the fragment observes profileList and rebuilds both the
 * list and the spinner from each non-empty emission.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentEncoderSettingsProfilesBinding
import com.zenveria.android.encoder.adapter.ProfileListAdapter
import com.zenveria.android.extensions.toNormalString

class EncoderSettingProfilesFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderSettingsProfilesBinding? = null
    private val binding get() = _binding!!

    private lateinit var profileRVAdapter : ProfileListAdapter
    /**
     * First assigned inside the profileList observer, so it stays uninitialised until a non-empty
     * list arrives.
     */
    private lateinit var profileSpinnerAdapter : ArrayAdapter<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEncoderSettingsProfilesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.etAutoChangeTime.filters = arrayOf(Utils.inputFilter)

        // The adapter hands back a row position, which is used directly as the profile index on
        // the edit screen.
        profileRVAdapter = ProfileListAdapter {
            showProfile(it)
        }
        binding.profilesRv.adapter = profileRVAdapter
        binding.profilesRv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Switches
        // Auto Decrement Permission
        binding.autoDecSw.isEnabled = viewModel.encoderSettings.autoIncrementProfilePermission
        // isEnabled comes from the permission flag and isChecked from the stored value, so a
        // disabled switch still shows the current setting.
        binding.autoDecSw.isChecked = viewModel.encoderSettings.autoIncrementProfile
        binding.autoDecSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.autoIncrementProfile = isChecked
        }
        // Auto Change Permission
        binding.autoChangeSw.isEnabled = viewModel.encoderSettings.autoChangeProfilePermission
        binding.autoChangeSw.isChecked = viewModel.encoderSettings.autoChangeProfile
        binding.autoChangeSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.autoChangeProfile = isChecked
        }
        // Progressive Profile
        binding.progressiveProfileSw.isChecked = viewModel.encoderSettings.progressiveProfile
        binding.progressiveProfileSw.setOnCheckedChangeListener { _, isChecked ->
            viewModel.encoderSettings.progressiveProfile = isChecked
        }

        // Auto Change Time
        binding.etAutoChangeTime.setText(viewModel.encoderSettings.profileAutoChangeTime.toNormalString())

        // Profile Spinner onItemSelectedListener
        binding.profilePickSw.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The spinner items are built from the profile list in the same order, so position is
            // the profile index stored as targetProfile; the setSelection call in onStart also
            // fires this and writes the same value back.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Select profile from spinner
                viewModel.encoderSettings.targetProfile = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun showProfile(pos: Int) {
        // Without editing permission only a toast is shown and no navigation happens.
        if (viewModel.encoderSettings.profileEditingPermission) {
            findNavController().navigate(
                R.id.EncoderProfileEditFragment,
                bundleOf(Pair("profileId", pos))
            )
        } else Toast.makeText(
            requireContext(),
            getString(R.string.profile_permission),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onStart() {
        super.onStart()
        // Observes if video coding profiles has changed
        viewModel.profileList.observe(this){ list ->
            if (list.isNotEmpty()) {
                profileRVAdapter.submitList(list)
                // A new adapter is built on each emission from the profile names, so names rebuilt
                // in the edit screen's onStop show up here.
                profileSpinnerAdapter = ArrayAdapter(requireContext(), R.layout.support_simple_spinner_dropdown_item, list.map { it.name })

                profileSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)

                binding.profilePickSw.adapter = profileSpinnerAdapter
                // Restores the stored target profile after the adapter swap, which would otherwise
                // reset the selection.
                binding.profilePickSw.setSelection(viewModel.encoderSettings.targetProfile)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // onStart registers a new observer each time, so removing them here keeps exactly one
        // observer across stop and start cycles.
        viewModel.profileList.removeObservers(this)
        // The auto change time is written back only when the screen stops, not as it is typed. An
        // empty field keeps the stored time.
        viewModel.encoderSettings.profileAutoChangeTime = binding.etAutoChangeTime.text.toNormalString().toIntOrNull() ?: viewModel.encoderSettings.profileAutoChangeTime
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone after this, so the binding is dropped and binding must not be read
        // until onCreateView runs again.
        _binding = null
    }
}
