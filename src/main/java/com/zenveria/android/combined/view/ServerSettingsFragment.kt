package com.zenveria.android.combined.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentServerSettingsBinding
import com.zenveria.android.encoder.view.MainActivityEncoder
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.model.VMServer
import com.zenveria.android.viewer.view.MainActivityViewer

/**
 * Edits one saved server slot (argument "server", 0..2) of the host's view model, for the viewer (name, host, port,
 * user, password, encryption) or the encoder (host, port, stream id, encryption). Leaving the screen writes the
 * fields back into the slot and re-posts the view model's server list, so the server list screen shows the change.
 */
class ServerSettingsFragment : Fragment() {
    private var _binding: FragmentServerSettingsBinding? = null
    private val binding get() = _binding!!
    private var slot = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentServerSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slot = arguments?.getInt("server") ?: 0
        val server = server() ?: return

        val encryptionAdapter = ArrayAdapter(requireContext(), R.layout.support_simple_spinner_dropdown_item, getEncryptionList())
        binding.encSpinner.adapter = encryptionAdapter
        binding.encSpinner.setSelection(server.encryption)
        binding.etHostname.setText(server.host)
        binding.etServeport.setText(if (server.port != 0) server.port.toNormalString() else "")

        // The viewer names the slot and logs in with a user and password; the encoder sends a stream id.
        val isViewer = activity is MainActivityViewer
        binding.serverName.visibility = if (isViewer) View.VISIBLE else View.GONE
        binding.serverUsername.visibility = if (isViewer) View.VISIBLE else View.GONE
        binding.serverPass.visibility = if (isViewer) View.VISIBLE else View.GONE
        binding.streamId.visibility = if (isViewer) View.GONE else View.VISIBLE
        if (isViewer) {
            binding.etServername.setText(server.username)
            binding.etUsername.setText(server.login)
            binding.etPassword.setText(server.password)
        } else {
            binding.etStreamID.setText(server.encoderId)
        }

        binding.serverToolbar.logo.visibility = View.GONE
        binding.serverToolbar.icSettings.visibility = View.GONE
        binding.serverToolbar.icReset.visibility = View.GONE
        binding.serverToolbar.text.setText(R.string.server_settings)
        binding.serverToolbar.icBack.setOnClickListener { findNavController().popBackStack() }
    }

    // The slot being edited, from the host's view model; null under any other host.
    private fun server(): VMServer? = when (val host = activity) {
        is MainActivityViewer -> host.viewModel.viewerServerList.getOrNull(slot)
        is MainActivityEncoder -> host.viewModel.encoderServers.getOrNull(slot)
        else -> null
    }

    override fun onStop() {
        super.onStop()
        val server = server() ?: return
        server.host = binding.etHostname.text.toNormalString().trim()
        // A port left empty or not a number keeps the slot's port.
        server.port = binding.etServeport.text.toNormalString().trim().toIntOrNull() ?: server.port
        server.encryption = binding.encSpinner.selectedItemPosition
        when (val host = activity) {
            is MainActivityViewer -> {
                server.username = binding.etServername.text.toNormalString().trim()
                server.login = binding.etUsername.text.toNormalString().trim()
                server.password = binding.etPassword.text.toNormalString().trim()
                host.viewModel.serverList.postValue(host.viewModel.viewerServerList)
            }
            is MainActivityEncoder -> {
                server.encoderId = binding.etStreamID.text.toNormalString().trim()
                // The encoder's list shows a slot by its host, as when the servers are loaded.
                if (server.host.isNotBlank()) server.streamid = server.host
                host.viewModel.serverList.postValue(host.viewModel.encoderServers)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
