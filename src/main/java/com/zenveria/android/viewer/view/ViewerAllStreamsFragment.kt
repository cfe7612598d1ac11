/*
 * Shows the encoder streams in two lists, all streams and favourites, each with its own adapter
 * and recycler. From onStart to onStop it observes four view-model values. The two list values
 * refill cached copies and the adapters. The online-only flag refilters both caches, and the
 * favourite-only flag chooses which recycler is visible. Tapping a cell either hands an rtsp
 * address to another app or navigates to the live page with the stream name as encoderId.
 */
package com.zenveria.android.viewer.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenveria.android.R
import com.zenveria.android.combined.model.StreamListItem
import com.zenveria.android.databinding.FragmentViewerAllstreamsBinding
import com.zenveria.android.viewer.adapter.ViewerStreamCellAdapter

class ViewerAllStreamsFragment : BaseViewerFragment() {
    private var _binding : FragmentViewerAllstreamsBinding? = null
    private val binding get() = _binding!!
    lateinit var adapter: ViewerStreamCellAdapter
    lateinit var favouriteAdapter: ViewerStreamCellAdapter

    /**
     * These hold the last full lists received, so toggling the online filter can refilter without
     * waiting for new data.
     */
    private val allStreamList = mutableListOf<StreamListItem>()
    private val favoriteList = mutableListOf<StreamListItem>()

    private var isFavOnly = false
    private var isOnlineOnly = false

    // region Lifecycle Management
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentViewerAllstreamsBinding.inflate(inflater, container,false)
        return binding.root
    }

    // region Element Event Listener
    private fun proceedToVideoPage(streamName: String) {
        if (streamName.startsWith("rtsp://")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(streamName)))
        }   else {
            // Navigation happens only for a name found in the online list. The !! throws if that
            // list has no value yet.
            val stream = viewModel.onlineOnlyList.value!!.firstOrNull { it.streamName == streamName }
            if (stream != null) {
                findNavController().navigate(
                    R.id.action_mainViewer_to_viewerLivePage,
                    bundleOf("encoderId" to streamName)
                )
            }
        }
    }

    private fun checkFavourite(streamName: String) {
        viewModel.setEncoderFavourite(streamName)
    }
    // endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both adapters get the same two callbacks, so a cell in either list opens or favourites
        // its stream the same way.
        adapter = ViewerStreamCellAdapter({ proceedToVideoPage(it) }, { checkFavourite(it) })
        binding.recyclerAllstreams.adapter = adapter
        binding.recyclerAllstreams.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        favouriteAdapter = ViewerStreamCellAdapter({ proceedToVideoPage(it) }, { checkFavourite(it) })
        binding.recyclerFavourite.adapter = favouriteAdapter
        binding.recyclerFavourite.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onStart() {
        super.onStart()

        viewModel.allEncoderList.observe(this) {
            // An empty update is ignored, so the previous rows and cache stay as they were.
            if (it.isNotEmpty()) {
                if (isOnlineOnly) {
                    // Only items whose streamOnline is exactly "1" count as online. For example,
                    // values "1", "0", "1" leave two rows.
                    adapter.submitList(it.filter { e -> e.streamOnline == "1" })
                }   else {
                    adapter.submitList(it)
                }
                allStreamList.clear()
                allStreamList.addAll(it)
            }
        }

        viewModel.onlineOnly.observe(this) {
            isOnlineOnly = it

            if (it) {
                adapter.submitList(allStreamList.filter { e -> e.streamOnline == "1" })
                favouriteAdapter.submitList(favoriteList.filter { e -> e.streamOnline == "1" })
            }   else if (!it) {
                adapter.submitList(allStreamList)
                favouriteAdapter.submitList(favoriteList)
            }
        }

        viewModel.favoriteOnly.observe(this) {
            isFavOnly = it

            // Only one recycler is visible at a time. Both stay filled, so switching needs no new
            // submit.
            if (it) {
                binding.recyclerAllstreams.visibility = View.GONE
                binding.recyclerFavourite.visibility = View.VISIBLE
            }   else {
                binding.recyclerAllstreams.visibility = View.VISIBLE
                binding.recyclerFavourite.visibility = View.GONE
            }
        }

        viewModel.favouriteEncoderList.observe(this) {
            // This relies on the flag set by the onlineOnly observer, so the favourites follow the
            // current filter.
            if (isOnlineOnly) {
                favouriteAdapter.submitList(it.filter { e -> e.streamOnline == "1" })
            }   else {
                favouriteAdapter.submitList(it)
            }
            favoriteList.clear()
            favoriteList.addAll(it)
        }
    }

    override fun onStop() {
        super.onStop()

        // Observers are added in onStart with the fragment as owner. Removing them here stops a
        // stop-and-restart from registering a second copy of each.
        viewModel.allEncoderList.removeObservers(this)
        viewModel.onlineOnly.removeObservers(this)
        viewModel.favoriteOnly.removeObservers(this)
        viewModel.favouriteEncoderList.removeObservers(this)
    }
    // endregion
}
