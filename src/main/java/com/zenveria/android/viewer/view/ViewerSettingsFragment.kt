/*
 * Hosts the viewer settings screen, which has a toolbar and a three-tab strip above a frame that
 * holds one child settings page at a time. onViewCreated puts the PTZ page in the frame, wires the
 * reset and back buttons, and maps tab positions 0, 1 and 2 to the PTZ, display and about pages.
 * Leaving with the toolbar back button or the system back key saves settings through the shared
 * view model before popping the back stack. Reset clears the settings and pops back to the
 * LoginViewerFragment destination.
 */
package com.zenveria.android.viewer.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController

import com.google.android.material.tabs.TabLayout
import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentViewerSettingsBinding

@Suppress("DEPRECATION")
class ViewerSettingsFragment : BaseViewerFragment() {

    private var _binding: FragmentViewerSettingsBinding? = null
    /**
     * Usable only after onCreateView has set _binding; reading it while _binding is null throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tab listener below reacts only to later selections, so the page that matches
        // position 0 is placed in the frame here.
        showPTZSettings()

        with(binding) {
            settingsToolbar.run {
                this.logo.isVisible = false
                this.icSettings.isVisible = false
                // Reset asks for confirmation first, and the dialog is not cancelable, so only
                // cancel or ok closes it.
                this.icReset.setOnClickListener {
                    val dialog = AlertDialog.Builder(requireContext())
                    dialog.setTitle(R.string.reset_settings_diag)
                    dialog.setCancelable(false)
                    dialog.setNegativeButton("cancel") { di, _ ->
                        di.dismiss()
                    }
                    // Ok resets the settings and pops down to LoginViewerFragment, keeping that
                    // destination because inclusive is false; unlike the back paths, nothing is
                    // saved here.
                    dialog.setPositiveButton("ok") { di, _ ->
                        viewModel.resetSettings()
                        findNavController().popBackStack(R.id.LoginViewerFragment, false)
                        di.dismiss()
                    }
                    dialog.show()
                }
                // Saves before popping, in the same way as the system back callback registered in
                // onStart.
                this.icBack.setOnClickListener {
                    viewModel.saveSettings()
                    findNavController().popBackStack()
                }
            }
            settingsTabs.run {
                this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // A null tab, or any position past 2, leaves the current page in place.
                        when (tab?.position) {
                            0 -> showPTZSettings()
                            1 -> showDisplaySettings()
                            2 -> showAboutSettings()
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })
            }
        }

        // A themeColor of 0 keeps the layout's own backgrounds, and any other value tints both the
        // tabs and the toolbar.
        if (viewerActivity.themeColor != 0) {
            binding.settingsTabs.setBackgroundColor(viewerActivity.themeColor)
            binding.settingsToolbar.layout.setBackgroundColor(viewerActivity.themeColor)
        }

    }

    override fun onStart() {
        super.onStart()
        // The callback is registered with this fragment as its lifecycle owner, so it handles back
        // presses only while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.saveSettings()
                    findNavController().popBackStack()
                }
            })
    }

    /**
     * Each show method puts a new page instance in settings_frame with replace, which removes the
     * previous page; commit is asynchronous, so the swap happens after the current call returns.
     */
    private fun showPTZSettings() {
        childFragmentManager.beginTransaction()
            .replace(R.id.settings_frame, ViewerSettingsPTZFragment()).commit()
    }

    private fun showDisplaySettings() {
        childFragmentManager.beginTransaction()
            .replace(R.id.settings_frame, ViewerSettingsDisplayFragment()).commit()
    }

    private fun showAboutSettings() {
        childFragmentManager.beginTransaction()
            .replace(R.id.settings_frame, ViewerSettingsAboutFragment()).commit()
    }

}
