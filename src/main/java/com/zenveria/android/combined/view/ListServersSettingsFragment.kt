/*
 * Lists saved servers and opens their settings, for whichever host activity owns it: a viewer host
 * lists usernames, and an encoder host lists stream ids. onViewCreated reads the fromLogin
 * argument and wires the adapter, back icon and auto-connect switch for the detected host. onStart
 * then observes that host's view model server list and feeds the adapter. Tapping a row navigates
 * to server settings with the row id. Going back copies the current server's fields into the view
 * model, saves them and pops the back stack.
 */
package com.zenveria.android.combined.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentListServersSettingsBinding
import com.zenveria.android.encoder.view.MainActivityEncoder
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.adapter.EditServerAdapter
import com.zenveria.android.viewer.view.MainActivityViewer

class ListServersSettingsFragment : Fragment() {
    private var _binding: FragmentListServersSettingsBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the `!!` throws.
     */
    private val binding get() = _binding!!
    /**
     * Defaults to false; when true it shows the back icon, adds a system-back handler and selects
     * the login-side navigation actions.
     */
    private var fromLogin: Boolean = false
    private lateinit var recyclerAdapter: EditServerAdapter
    /**
     * Holds the last non-empty set of names, so an empty emission redisplays them.
     */
    private var serverList: List<String> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =  FragmentListServersSettingsBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key makes getBoolean return false, so without arguments the fragment behaves
        // as opened from settings.
        arguments?.let {
            fromLogin = it.getBoolean("fromLogin")
        }

        // With any other host, nothing is wired, and onStart also skips both branches, so
        // recyclerAdapter is never read.
        if (activity is MainActivityViewer) setupAsViewer()
        else if (activity is MainActivityEncoder) setupAsEncoder()

    }

    private fun setupAsViewer(){

        // The adapter reports a row id, which becomes the "server" navigation argument.
        recyclerAdapter = EditServerAdapter { id -> showServerSettings(id) }
        binding.serverRecycler.adapter = recyclerAdapter
        binding.serverRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The click handler is set either way, but the icon is only made visible here when opened
        // from login.
        if (fromLogin) binding.icBack.visibility = View.VISIBLE
        binding.icBack.setOnClickListener { saveViewer() }
        // Each toggle writes straight into viewer.remember on the activity's view model.
        binding.autoConnectSw.isChecked = (activity as MainActivityViewer).viewModel.viewer.remember
        binding.autoConnectSw.setOnCheckedChangeListener {_, value ->
            (activity as MainActivityViewer).viewModel.viewer.remember = value
        }
    }

    private fun setupAsEncoder(){
        recyclerAdapter = EditServerAdapter { id -> showServerSettings(id) }
        binding.serverRecycler.adapter = recyclerAdapter
        binding.serverRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        if (fromLogin) binding.icBack.visibility = View.VISIBLE
        binding.icBack.setOnClickListener { saveEncoder() }
        // When autoConnectPermission is false, the switch still shows the stored autoConnect value
        // but cannot be toggled.
        binding.autoConnectSw.isEnabled = (activity as MainActivityEncoder).viewModel.encoderSettings.autoConnectPermission
        binding.autoConnectSw.isChecked = (activity as MainActivityEncoder).viewModel.encoderSettings.autoConnect
        binding.autoConnectSw.setOnCheckedChangeListener {_, value ->
            (activity as MainActivityEncoder).viewModel.encoderSettings.autoConnect = value
        }
    }

    override fun onStart() {
        super.onStart()

        if (activity is MainActivityViewer) {
            if (fromLogin) {
                // The callback is bound to this fragment's lifecycle, so it intercepts back only
                // while the fragment is at least started and is removed when the fragment is
                // destroyed.
                requireActivity().onBackPressedDispatcher.addCallback(
                    this,
                    object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            saveViewer()
                        }
                    })
            }

            (activity as MainActivityViewer).viewModel.serverList.observe(this) {
                // An empty list leaves serverList unchanged (empty at first), so the last non-empty
                // names are resubmitted. The viewer lists usernames.
                if (it.isNotEmpty()) serverList = it.map { server -> server.username }
                recyclerAdapter.submitList(serverList)
            }

        }

        else if (activity is MainActivityEncoder) {
            if (fromLogin) {
                requireActivity().onBackPressedDispatcher.addCallback(
                    this,
                    object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            saveEncoder()
                        }
                    })
            }
            (activity as MainActivityEncoder).viewModel.serverList.observe(this) {
                // Same empty-list rule as the viewer branch, but rows show each server's streamid.
                if (it.isNotEmpty()) serverList = it.map { server -> server.streamid }
                recyclerAdapter.submitList(serverList)
            }

        }
    }

    override fun onStop() {
        // Removes the observers that onStart adds, so each return to the started state leaves one
        // active observer per list; any currentServer observers owned by this fragment are cleared
        // too.
        super.onStop()
        if (activity is MainActivityViewer) {
            (activity as MainActivityViewer).viewModel.serverList.removeObservers(this)
            (activity as MainActivityViewer).viewModel.currentServer.removeObservers(this)
        }
        else if (activity is MainActivityEncoder){
            (activity as MainActivityEncoder).viewModel.serverList.removeObservers(this)
            (activity as MainActivityEncoder).viewModel.currentServer.removeObservers(this)
        }
    }

    /**
     * There are four routes: the host type picks viewer or encoder actions, and fromLogin picks
     * the login-side or settings-side action; every route passes the id under "server".
     */
    private fun showServerSettings(id:Int){
        if (activity is MainActivityViewer) {
            if (fromLogin) findNavController().navigate(R.id.server_settings_to_edit, bundleOf("server" to id))
            else findNavController().navigate(R.id.viewerSettongs_to_serverSettings, bundleOf("server" to id))
        }
        else if (activity is MainActivityEncoder) {
            if (fromLogin) findNavController().navigate(R.id.settings_to_server, bundleOf("server" to id))
            else findNavController().navigate(R.id.encoder_settings_to_server_settings, bundleOf("server" to id))
        }
    }

    private fun saveViewer(){
        // A null currentServer falls back to index 0. For example, currentServer 2 copies
        // viewerServerList[2]'s login, password, host, port and encryption. The id must index into
        // viewerServerList.
        val id = (activity as MainActivityViewer).viewModel.currentServer.value ?: 0
        (activity as MainActivityViewer).viewModel.username.postValue((activity as MainActivityViewer).viewModel.viewerServerList[id].login)
        (activity as MainActivityViewer).viewModel.password.postValue((activity as MainActivityViewer).viewModel.viewerServerList[id].password)
        (activity as MainActivityViewer).viewModel.currentIP.postValue((activity as MainActivityViewer).viewModel.viewerServerList[id].host)
        (activity as MainActivityViewer).viewModel.currentPort.postValue((activity as MainActivityViewer).viewModel.viewerServerList[id].port.toNormalString())
        (activity as MainActivityViewer).viewModel.currentEncryption.postValue((activity as MainActivityViewer).viewModel.viewerServerList[id].encryption)
        (activity as MainActivityViewer).viewModel.serverList.postValue((activity as MainActivityViewer).viewModel.viewerServerList)
        (activity as MainActivityViewer).viewModel.saveSettings()
        // postValue delivers asynchronously on the main thread, so observers may receive these
        // values after the pop has already been requested.
        findNavController().popBackStack()
    }

    private fun saveEncoder(){
        // A null currentServer again means index 0, which must exist in encoderServers; host,
        // port, encryption and encoderId are copied from that entry.
        val id = (activity as MainActivityEncoder).viewModel.currentServer.value ?: 0
        (activity as MainActivityEncoder).viewModel.savedHostname.postValue((activity as MainActivityEncoder).viewModel.encoderServers[id].host)
        (activity as MainActivityEncoder).viewModel.savedPort.postValue((activity as MainActivityEncoder).viewModel.encoderServers[id].port.toNormalString())
        (activity as MainActivityEncoder).viewModel.savedEncryption.postValue((activity as MainActivityEncoder).viewModel.encoderServers[id].encryption)
        (activity as MainActivityEncoder).viewModel.savedEncoder.postValue((activity as MainActivityEncoder).viewModel.encoderServers[id].encoderId)
        (activity as MainActivityEncoder).viewModel.serverList.postValue((activity as MainActivityEncoder).viewModel.encoderServers)
        (activity as MainActivityEncoder).viewModel.saveSettings(false)
        findNavController().popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view; the fragment instance can outlive it.
        _binding = null
    }
}
