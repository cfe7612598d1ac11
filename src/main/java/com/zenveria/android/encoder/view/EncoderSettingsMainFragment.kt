/*
 * Shows the encoder settings screen as a tab strip that swaps one child settings fragment into a
 * single frame, choosing each child by the tab's tag. The tag stays fixed per page while positions
 * shift when the Cameras tab is left out. The toolbar back button and the system back callback
 * both pop navigation first and save settings 200 ms later, so the child fragment's onStop can
 * write its fields before the save. Reset asks for confirmation, then clears view model and
 * activity state and returns to the login destination. The selected tab position is kept across
 * pause and resume.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentEncoderSettingsMainBinding

class EncoderSettingsMainFragment : BaseEncoderFragment() {
    private var _binding: FragmentEncoderSettingsMainBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Tab position, not tag, captured in onPause and reapplied in onResume; it survives view
     * recreation because it lives on the fragment instance.
     */
    private var current = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEncoderSettingsMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
        binding.toolbarSett.logo.visibility = View.GONE
        binding.toolbarSett.icSettings.visibility = View.GONE
        binding.toolbarSett.icReset.setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.reset_encoder)
            builder.setCancelable(false)
            builder.setNegativeButton("cancel") { dialog, _ ->
                dialog.dismiss()
            }
            // The view model reset runs before the activity reset, and both run before navigation
            // leaves this screen.
            builder.setPositiveButton("ok") { dialog, _ ->
                viewModel.resetSettings()
                encoderActivity.resetVM()
                // The false argument pops everything above LoginEncoderFragment but keeps that
                // destination itself on the stack.
                findNavController().popBackStack(R.id.LoginEncoderFragment, false)
                dialog.dismiss()
            }
            builder.show()
        }
        binding.toolbarSett.icBack.setOnClickListener {
            // Saves 200 ms after popping, as the system back path below does: the pop stops the
            // open tab, whose onStop writes its text fields into the settings.
            findNavController().popBackStack()
            Handler().postDelayed({
                viewModel.saveSettings(true)
            }, 200)
        }

        binding.settingsTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Switching on the tag rather than the position keeps each page stable. Without
                // camera permission, Video sits at position 0 but still carries tag 1. A null tab
                // or unknown tag leaves the frame unchanged.
                when(tab?.tag) {
                    0 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingsCamerasFragment()
                        ).commit()
                    }
                    1 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingsVideoFragment()
                        ).commit()
                    }
                    2 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingsAudioFragment())
                            .commit()
                    }
                    3 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingsRecordingsFragment())
                            .commit()
                    }
                    4 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingsGPSFragment())
                            .commit()
                    }
                    5 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingProfilesFragment())
                            .commit()
                    }
                    6 -> {
                        childFragmentManager.beginTransaction().replace(
                            R.id.encoder_settings_frame,
                            EncoderSettingsAboutFragment())
                            .commit()
                    }
                }
            }
            // Reselecting the visible tab does nothing, so the current child and its unsaved field
            // values stay in place.
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // A colorTheme of 0 is treated as no theme colour, and the layout's default backgrounds
        // are kept.
        if (encoderActivity.colorTheme != 0) {
            binding.toolbarSett.layout.setBackgroundColor(encoderActivity.colorTheme)
            binding.settingsTabs.setBackgroundColor(encoderActivity.colorTheme)
        }
    }

    private fun setupTabs() {
        // Clearing first keeps the tab list from doubling when the view is recreated. The
        // selection listener is attached only after this method returns, so selecting the first
        // added tab commits nothing; the explicit replace below supplies the initial child.
        binding.settingsTabs.removeAllTabs()
        if (viewModel.encoderSettings.rtspSourcesPermission) {
            binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_cameras).setTag(0))
        }
        binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_video).setTag(1))
        binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_audio).setTag(2))
        binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_record).setTag(3))
        binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_gps).setTag(4))
        binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_profiles).setTag(5))
        binding.settingsTabs.addTab(binding.settingsTabs.newTab().setText(R.string.tab_about).setTag(6))
        // The initial child matches whichever tab was added first: Cameras when RTSP sources are
        // permitted, otherwise Video.
        if (viewModel.encoderSettings.rtspSourcesPermission) {
            childFragmentManager.beginTransaction().replace(
                R.id.encoder_settings_frame,
                EncoderSettingsCamerasFragment()
            ).commit()
        } else {
            childFragmentManager.beginTransaction().replace(
                R.id.encoder_settings_frame,
                EncoderSettingsVideoFragment()
            ).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        current = binding.settingsTabs.selectedTabPosition
    }
    override fun onResume() {
        super.onResume()
        // Position 0 needs no action, because setupTabs already shows the first tab. A nonzero
        // position is selected again, and the listener then commits that tab's child fragment; if
        // the tab is still selected, this counts as a reselect and changes nothing.
        if (current == 0) return
        val selectedTab = binding.settingsTabs.getTabAt(current)
        selectedTab?.select()
    }

    override fun onStart() {
        super.onStart()
        // Registering with this fragment as lifecycle owner means the callback handles back
        // presses only while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().popBackStack()
                // Settings are saved shortly after navigating back
                Handler().postDelayed({
                    viewModel.saveSettings(true)
                }, 200)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }
}
