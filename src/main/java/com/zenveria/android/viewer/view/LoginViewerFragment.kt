package com.zenveria.android.viewer.view

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.zenveria.android.R
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.combined.view.MY_PERMISSIONS_ACCESS
import com.zenveria.android.combined.view.getEncryptionList
import com.zenveria.android.databinding.FragmentLoginViewerBinding
import com.zenveria.android.extensions.allowedPermissions
import com.zenveria.android.extensions.shouldShowRequestPermissionRationale
import com.zenveria.android.extensions.showPermissionDialog
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.model.ConnectionEvents

class LoginViewerFragment : BaseViewerFragment() {
    private var _binding: FragmentLoginViewerBinding? = null
    private var firstLaunch = true

    // Non-null once onCreateView has run.
    private val binding get() = _binding!!
    private lateinit var encryptionAdapter: ArrayAdapter<String>
    private lateinit var serverListAdapter: ArrayAdapter<String>
    private var dialog: AlertDialog? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLoginViewerBinding.inflate(inflater, container, false)
        val root: View = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.etPassword.filters = arrayOf(Utils.inputFilter)
        binding.etServeport.filters = arrayOf(Utils.inputFilter)
        binding.etServername.filters = arrayOf(Utils.inputFilter)
        binding.etUsername.filters = arrayOf(Utils.inputFilter)
        // autoConnect reads viewerServerList and viewer state, so it runs after these setup calls.
        viewModel.setupHelpers()
        viewModel.loginSetup()
        autoConnect()

        encryptionAdapter = ArrayAdapter(requireContext(), R.layout.support_simple_spinner_dropdown_item, getEncryptionList())
        encryptionAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        binding.loginEncryption.adapter = encryptionAdapter

        binding.loginEncryption.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The first encryption entry gets port 4444 and every other entry 5555, replacing
                // whatever port was in the field.
                when(position) {
                    0 -> {
                        binding.etServeport.setText("4444")
                    }
                    else -> {
                        binding.etServeport.setText("5555")
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        binding.cbRemember.setOnClickListener {
            // The checkbox is forced to the model's value, so it always mirrors viewer.remember.
            viewModel.viewer.remember = !viewModel.viewer.remember
            binding.cbRemember.isChecked = viewModel.viewer.remember
        }

        binding.connectButton.setOnClickListener {
            val encryption = binding.loginEncryption.selectedItem
            // Matched by label text rather than position; a label other than the first three
            // connects without encryption.
            val connectionType = when(encryption) {
                getEncryptionList()[0] -> ConnectionType.NoEncryption
                getEncryptionList()[1] -> ConnectionType.Encryption
                getEncryptionList()[2] -> ConnectionType.EncryptionWithCertCheck
                else -> ConnectionType.NoEncryption
            }
            val name = binding.etServername.text.toNormalString().trim()
            val port = binding.etServeport.text.toNormalString()
            val username = binding.etUsername.text.toNormalString().trim()
            val password = binding.etPassword.text.toNormalString().trim()
            viewModel.connect(
                name,
                port,
                connectionType,
                username,
                password
            )
            // Stops server-list updates from rebuilding the spinner once a connection attempt
            // starts; onStart registers the observer again.
            viewModel.serverList.removeObservers(this)
        }

        binding.loginServers.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                viewModel.getDataFor(position)
                // setSelection with the already-selected position does not call onItemSelected
                // again, so posting to currentServer and re-selecting it does not loop.
                viewModel.viewer.defaultServer = position
                viewModel.currentServer.postValue(position)
                viewModel.changeDefaultServer(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // A themeColor of 0 leaves the card's layout color in place.
        if(viewerActivity.themeColor != 0) {
            binding.buttonTryToConnect.setCardBackgroundColor(viewerActivity.themeColor)
        }
        binding.iconSettings.setOnClickListener {
            findNavController().navigate(R.id.login_to_server, bundleOf("fromLogin" to true))
        }
    }

    private fun autoConnect() {
        // firstLaunch belongs to this fragment instance, so auto-connect is tried at most once per
        // instance, not each time the view is recreated.
        if(firstLaunch) {
            firstLaunch = false
            // defaultServer is used as an index, so an empty viewerServerList or an out-of-range
            // index throws here.
            val server = viewModel.viewerServerList[viewModel.viewer.defaultServer]
            // Without both a login and a password there is nothing to reconnect with, so
            // auto-connect is skipped.
            if(server.login.isBlank() || server.password.isBlank()) {
                return
            }
            // Stored encryption 0, 1, 2 maps in the order of the encryption list; any other value
            // falls back to no encryption.
            val connectionType = when(server.encryption) {
                0 -> ConnectionType.NoEncryption
                1 -> ConnectionType.Encryption
                2 -> ConnectionType.EncryptionWithCertCheck
                else -> ConnectionType.NoEncryption
            }

            // reconnect automatically with the remembered credentials
            if(viewModel.viewer.remember && !viewModel.isFirstLogin) {
                viewModel.connect(
                    server.host,
                    server.port.toNormalString(),
                    connectionType,
                    server.login,
                    server.password
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        binding.cbRemember.isChecked = viewModel.viewer.remember

        viewModel.firstLogin.observe(this
        ) {  fl ->
            if (fl) {
                binding.serverList.visibility = View.GONE
                binding.portHint.visibility = View.VISIBLE
                binding.serverName.visibility = View.VISIBLE
                binding.serverPort.visibility = View.VISIBLE
                binding.serverEncryption.visibility = View.VISIBLE
                binding.iconSettings.visibility = View.GONE
                // A first login starts from empty fields, with port 4444 matching the first
                // encryption entry.
                binding.etServername.setText("")
                binding.etServeport.setText("4444")
                binding.etUsername.setText("")
                binding.etPassword.setText("")
            } else {
                binding.serverName.visibility = View.GONE
                binding.serverPort.visibility = View.GONE
                binding.serverEncryption.visibility = View.GONE
                binding.portHint.visibility = View.GONE
                binding.serverList.visibility = View.VISIBLE
                binding.iconSettings.visibility = View.VISIBLE
            }
        }
        viewModel.gotErrorMessage.observe(this) { message ->
            if(message.isNotBlank())  {
                // Closes any earlier error dialog so that only one is open at a time.
                this.dialog?.let { dialog ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(message)

                builder.setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                this.dialog = builder.create()
                this.dialog?.show()
                // Clearing the message means it is not shown again when the observer re-attaches;
                // blank messages are ignored.
                viewModel.gotErrorMessage.postValue("")
            }
        }
        viewModel.username.observe(this) {
            binding.etUsername.setText(it)
        }
        viewModel.password.observe(this) {
            binding.etPassword.setText(it)
        }
        viewModel.currentIP.observe(this) {
            binding.etServername.setText(it)
        }
        viewModel.currentPort.observe(this) {
            binding.etServeport.setText(it)
        }
        viewModel.currentEncryption.observe(this) {
            it?.let {
                binding.loginEncryption.setSelection(it)
            }
        }
        viewModel.serverList.observe(this) { list ->
            val itemsNames = list.map {
                it.username
            }

            serverListAdapter = ArrayAdapter(requireContext(), R.layout.support_simple_spinner_dropdown_item, itemsNames)
            serverListAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
            binding.loginServers.adapter = serverListAdapter

            // A new adapter resets the selection, so the current server is restored, or the first
            // entry if none is set.
            binding.loginServers.setSelection(viewModel.currentServer.value ?: 0)
        }
        viewModel.connectionEvent.observe(this
        ) {
            if (it == ConnectionEvents.Connected)  {
                findNavController().navigate(R.id.viewer_login_to_main)
                val toast = Toast(activity?.applicationContext)
                toast.view = layoutInflater.inflate(R.layout.toast_item_layout, null)
                toast.duration = Toast.LENGTH_LONG
                toast.show()

                // Resetting to Nothing prevents a stale Connected value from navigating again when
                // this fragment is started again.
                viewModel.connectionEvent.postValue(ConnectionEvents.Nothing)
            }
        }
        viewModel.currentServer.observe(this
        ) {
            binding.loginServers.setSelection(it)
        }
        checkPermissions()
    }

    private fun checkPermissions(): Boolean {
        if (!allowedPermissions()) {
            //if no permissions - request it
            if (shouldShowRequestPermissionRationale()) {
                showPermissionDialog()
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                    ),
                    MY_PERMISSIONS_ACCESS
                )
            }
            // False means permissions were missing; either the rationale dialog or the system
            // request was shown, and the result arrives under MY_PERMISSIONS_ACCESS.
            return false
        }
        return true
    }

    override fun onStop() {
        super.onStop()
        // onStart registers a new lambda each time, so removing these observers here keeps them
        // from stacking up after the next start.
        viewModel.firstLogin.removeObservers(this)
        viewModel.serverList.removeObservers(this)
        viewModel.username.removeObservers(this)
        viewModel.password.removeObservers(this)
        viewModel.currentIP.removeObservers(this)
        viewModel.currentPort.removeObservers(this)
        viewModel.currentEncryption.removeObservers(this)
        viewModel.connectionEvent.removeObservers(this)
        viewModel.currentServer.removeObservers(this)
        // Settings, including the remember flag and default server, are saved every time the
        // fragment stops.
        viewModel.saveSettings()
    }
}
