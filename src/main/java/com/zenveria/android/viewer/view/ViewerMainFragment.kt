/*
 * Runs the viewer's main screen: a toolbar with back and settings navigation, two switches that
 * write filter flags into the shared view model, and a child frame that holds the all-streams
 * list. While the fragment is started, it observes the view model's colour theme, turns it into
 * the activity's theme colour, saves it and repaints. Favourites are saved on every pause. The
 * socket and GPS data are released only when the fragment is destroyed.
 */
package com.zenveria.android.viewer.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentViewerMainBinding

class ViewerMainFragment : BaseViewerFragment() {
    private var _binding: FragmentViewerMainBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerMainBinding.inflate(inflater, container, false)
        val view = binding.root
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarMain.text.visibility = View.GONE
        binding.toolbarMain.icReset.visibility = View.GONE
        binding.toolbarMain.icBack.setOnClickListener {
            findNavController().popBackStack()
        }
        binding.toolbarMain.icSettings.setOnClickListener {
            findNavController().navigate(R.id.action_mainViewer_to_settingsViewer)
        }
        // A null flag counts as off. Each switch starts from the current view model value, and
        // postValue hands later changes to the main thread asynchronously.
        binding.activeOnlySw.isChecked = viewModel.onlineOnly.value == true
        binding.activeOnlySw.setOnCheckedChangeListener { _, b ->
            viewModel.onlineOnly.postValue(b)
        }
        binding.favouriteOnlySw.isChecked = viewModel.favoriteOnly.value == true
        binding.favouriteOnlySw.setOnCheckedChangeListener { _, b ->
            viewModel.favoriteOnly.postValue(b)
        }
        showAllStreams()
        recolor()
    }

    override fun onStart() {
        super.onStart()
        viewModel.colorTheme.observe(this){
            if (!it.isNullOrBlank()) {
                // The theme arrives as decimal "r,g,b" text. For example, "30,144,255" gives
                // Color.rgb(30, 144, 255). Fewer than three parts, or parts that are not numbers,
                // throw here.
                val color = it.split(",").toTypedArray()
                viewerActivity.themeColor = Color.rgb(color[0].toInt(), color[1].toInt(), color[2].toInt())
                viewModel.saveThemeColor(viewerActivity.themeColor)
                recolor()
            }
        }
    }

    private fun recolor() {
        // A theme colour of 0 leaves the layout's own colours and logo text as they are.
        if (viewerActivity.themeColor != 0) {
            binding.toolbarMain.layout.setBackgroundColor(viewerActivity.themeColor)
            binding.toolbarMain.logo.setBackgroundColor(viewerActivity.themeColor)
            binding.allStreams.setBackgroundColor(viewerActivity.themeColor)
            // The first mode that matches sets the title. If none match, the logo is blank.
            binding.toolbarMain.logo.text = when {
                Utils.isCombined() -> getString(R.string.combine_title)
                Utils.isEncoder() -> getString(R.string.encoder_title)
                Utils.isViewer() -> getString(R.string.viewer_title)
                else -> ""
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The observer is added in onStart and removed here, so repeated start and stop cycles
        // keep only one observer active.
        viewModel.colorTheme.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.releaseSocket()
        viewModel.clearGPS()
    }

    override fun onPause() {
        super.onPause()
        viewModel.saveFavourites()
    }

    private fun showAllStreams() {
        // Using replace instead of add keeps a single list fragment in the frame when the view is
        // created again.
        childFragmentManager.beginTransaction()
            .replace(R.id.stream_frame, ViewerAllStreamsFragment()).commit()
    }
}
