/*
 * Edits one encoding profile, picked by index from the view model's encoderSettings.profiles list.
 * The index arrives as the "profileId" argument, and the fields are filled from that profile when
 * the view is created. The toolbar back icon and system back both run the same check before
 * popping the back stack. In onStop the field values are copied back into the profile, and the
 * whole list is posted to profileList so that observers can refresh.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentEncoderProfileEditBinding
import com.zenveria.android.extensions.toNormalString

class EncoderProfileEditFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderProfileEditBinding? = null
    /**
     * Non-null view of _binding; reading it before onCreateView assigns _binding throws.
     */
    private val binding get() = _binding!!
    /**
     * Index into viewModel.encoderSettings.profiles; it stays 0, which is the first profile, when
     * the fragment has no arguments.
     */
    private var profileId: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEncoderProfileEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, so a missing "profileId" also edits
            // the first profile.
            profileId = it.getInt("profileId")
        }
        // Input Filters
        binding.etProfileBitrate.filters = arrayOf(Utils.inputFilter)
        binding.etProfileFps.filters = arrayOf(Utils.inputFilter)
        binding.etProfileHeight.filters = arrayOf(Utils.inputFilter)
        binding.etProfileName.filters = arrayOf(Utils.inputFilter)
        binding.etProfileWidth.filters = arrayOf(Utils.inputFilter)

        // Toolbar
        binding.profileToolbar.run {
            logo.visibility = View.GONE
            icReset.visibility = View.GONE
            icSettings.visibility = View.GONE
            // The toolbar title is the stored name, which onStop rebuilds from the field values,
            // so after an edit it shows the dimensions saved on the last stop.
            text.text = viewModel.encoderSettings.profiles[profileId].name
        }

        // Values
        binding.etProfileName.setText(viewModel.encoderSettings.profiles[profileId].name)
        // The numeric profile values are shown as text, and onStop parses them back with toInt, so
        // the fields must hold plain digits for a save to happen.
        binding.etProfileFps.setText(viewModel.encoderSettings.profiles[profileId].frames.toNormalString())
        binding.etProfileBitrate.setText(viewModel.encoderSettings.profiles[profileId].bitrate.toNormalString())
        binding.etProfileHeight.setText(viewModel.encoderSettings.profiles[profileId].height.toNormalString())
        binding.etProfileWidth.setText(viewModel.encoderSettings.profiles[profileId].width.toNormalString())

        // Back Button
        binding.profileToolbar.icBack.setOnClickListener {
            // Leaving is allowed only when fps, bitrate, height and width are filled in and height
            // is a multiple of 16. For example, 720 passes (720 % 16 == 0), while 1000 leaves 8 and
            // shows the notice. The same check guards system back in onStart.
            if (binding.etProfileHeight.text.toNormalString()
                    .isNotBlank() && binding.etProfileWidth.text.toNormalString()
                    .isNotBlank() && binding.etProfileFps.text.toNormalString()
                    .isNotBlank() && binding.etProfileBitrate.text.toNormalString()
                    .isNotBlank() && binding.etProfileHeight.text.toNormalString()
                    .toInt() % 16 <= 0
            ) {
                // Popping the back stack stops this fragment, and onStop then writes the fields
                // into the profile.
                findNavController().popBackStack()
            } else {
                Toast.makeText(requireContext(), getString(R.string.profile_notice), Toast.LENGTH_SHORT).show()
            }
        }

        // A colorTheme of 0 keeps the toolbar's layout background; any other value replaces it.
        if (encoderActivity.colorTheme != 0) {
            binding.profileToolbar.layout.setBackgroundColor(encoderActivity.colorTheme)
        }
    }

    override fun onStart() {
        super.onStart()
        // OnBackPressed
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.etProfileHeight.text.toNormalString()
                            .isNotBlank() && binding.etProfileWidth.text.toNormalString()
                            .isNotBlank() && binding.etProfileFps.text.toNormalString()
                            .isNotBlank() && binding.etProfileBitrate.text.toNormalString()
                            .isNotBlank() && binding.etProfileHeight.text.toNormalString()
                            .toInt() % 16 <= 0
                    ) {
                        findNavController().popBackStack()
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.profile_notice), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    override fun onStop() {
        super.onStop()
        // This runs on every stop, including navigating back, so edits are stored without a save
        // step. The name is height*width, fps and bitrate; for example, 720, 1280, 30 and 2000
        // give "720*1280 30fps 2000kbps". A field that is empty when the app is left keeps the
        // profile as stored until a later stop.
        if (listOf(binding.etProfileFps, binding.etProfileBitrate, binding.etProfileWidth, binding.etProfileHeight)
                .any { it.text.toNormalString().toIntOrNull() == null }) return
        // The name is built from the raw field text, not the parsed numbers, so a height typed as
        // "0720" appears as "0720" in the name while height becomes 720.
        viewModel.encoderSettings.profiles[profileId].name =
            "${binding.etProfileHeight.text.toNormalString()}*${binding.etProfileWidth.text.toNormalString()} ${binding.etProfileFps.text.toNormalString()}fps ${binding.etProfileBitrate.text.toNormalString()}kbps"
        viewModel.encoderSettings.profiles[profileId].frames = binding.etProfileFps.text.toNormalString().toInt()
        viewModel.encoderSettings.profiles[profileId].bitrate = binding.etProfileBitrate.text.toNormalString().toInt()
        viewModel.encoderSettings.profiles[profileId].width = binding.etProfileWidth.text.toNormalString().toInt()
        viewModel.encoderSettings.profiles[profileId].height = binding.etProfileHeight.text.toNormalString().toInt()
        // Resolution keeps only the height*width part of the name, for example "720*1280".
        viewModel.encoderSettings.profiles[profileId].resolution = "${ binding.etProfileHeight.text.toNormalString()}*${binding.etProfileWidth.text.toNormalString()}"

        // The same mutated list object is posted, so observers receive the updated profiles on the
        // main thread after this call returns.
        viewModel.profileList.postValue(viewModel.encoderSettings.profiles)
    }
}
