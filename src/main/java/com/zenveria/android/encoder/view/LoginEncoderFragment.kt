/*
 * Login screen for the encoder: it collects server host, port, encryption choice and encoder ID,
 * then connects and moves on. onViewCreated wires the widgets. Each onStart refills the fields
 * from values kept by this instance, calls loginSetup, observes the view model's LiveData, and may
 * start an automatic login. onStop removes those observers and keeps any non-blank typed text for
 * the next onStart. Both the connect button and the auto login go through ensurePermissions, and
 * onPermissionOk then reads the fields, calls connect and navigates to the recording screen.
 */
package com.zenveria.android.encoder.view

import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.combined.view.getEncryptionList
import com.zenveria.android.databinding.FragmentLoginEncoderBinding
import com.zenveria.android.extensions.toNormalString

class LoginEncoderFragment : BaseEncoderFragment() {
    private var _binding: FragmentLoginEncoderBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned only inside the serverList observer, each time a new list arrives.
     */
    private lateinit var serverListAdapter: ArrayAdapter<String>

    /**
     * Hold text typed before onStop; an empty string means nothing kept, so onStart leaves that
     * field alone.
     */
    private var savedID: String = ""
    private var savedPort: String = ""
    private var savedIP: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoginEncoderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.etEncoderID.filters = arrayOf(Utils.inputFilter)
        binding.etServeport.filters = arrayOf(Utils.inputFilter)
        binding.etServername.filters = arrayOf(Utils.inputFilter)
        binding.serverEncryption.setAdapter(
            ArrayAdapter(
                requireContext(),
                R.layout.support_simple_spinner_dropdown_item, getEncryptionList()
            )
        )
        binding.serverEncryption.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // List position 0 fills in port 8000; any other position fills in 8001, replacing
                // whatever port was typed.
                if (position == 0) {
                    binding.etServeport.setText("8000")
                } else {
                    binding.etServeport.setText("8001")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
        binding.buttonTryToConnect.setOnClickListener {
            // Stops the serverList observer, so a later list update cannot rebuild the spinner and
            // reset its selection while connecting.
            viewModel.serverList.removeObservers(this)
            ensurePermissions()
        }
        binding.cbRemember.setOnClickListener {
            // Flips the stored flag and then mirrors it onto the checkbox, so the checkbox always
            // shows the stored value.
            viewModel.encoderSettings.autoConnect = !viewModel.encoderSettings.autoConnect
            binding.cbRemember.isChecked = viewModel.encoderSettings.autoConnect
        }
        binding.iconServer.setOnClickListener {
            findNavController().navigate(
                R.id.login_to_settings,
                bundleOf("fromLogin" to true)
            )
        }
        binding.loginServers.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Choosing an entry loads that server's data and saves its position as the
                // default, both in memory and through saveDefaultServer.
                viewModel.getDataFor(position)
                viewModel.encoderSettings.defaultServer = position
                viewModel.saveDefaultServer(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // A colorTheme of 0 leaves the button's layout color in place.
        if (encoderActivity.colorTheme != 0) {
            binding.signButton.setCardBackgroundColor(encoderActivity.colorTheme)
        }
    }

    override fun onStart() {
        super.onStart()
        // The kept fields are written before the observers are registered, so LiveData values
        // delivered afterwards can overwrite them.
        forcedStopBackgroundService()
        if (savedIP.isNotBlank())
            binding.etServername.setText(savedIP)
        if (savedPort.isNotBlank())
            binding.etServeport.setText(savedPort)
        if (savedID.isNotBlank())
            binding.etEncoderID.setText(savedID)

        viewModel.loginSetup()

        binding.cbRemember.isChecked = viewModel.encoderSettings.autoConnect
        binding.cbRemember.isEnabled = viewModel.encoderSettings.autoConnectPermission
        // Reset on every start so that the first savedEncryption delivery after observing is
        // skipped.
        setPort = false
        viewModel.apply {
            serverList.observe(this@LoginEncoderFragment) {
                serverListAdapter =
                    ArrayAdapter(
                        requireContext(),
                        R.layout.support_simple_spinner_dropdown_item,
                        it.map { it.streamid }).apply {
                        setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
                    }
                binding.loginServers.adapter = serverListAdapter
                // setSelection can fire onItemSelected, which loads that server's data and saves
                // the position again.
                binding.loginServers.setSelection(viewModel.ph.encoderDefaultServer)
            }
            savedHostname.observe(this@LoginEncoderFragment) {
                if (it.isNotBlank())
                    binding.etServername.setText(it)
            }
            savedPort.observe(this@LoginEncoderFragment) {
                // A stored port of "0" is shown as 8000.
                if (it == "0") {
                    binding.etServeport.setText("8000")
                } else {
                    binding.etServeport.setText(it)
                }
            }
            savedEncryption.observe(this@LoginEncoderFragment) {
                //there is ugly behaviour observe want to call this function at start session
                if (setPort) {
                    binding.serverEncryption.setSelection(it)
                }
                // From here on, every savedEncryption value moves the encryption spinner.
                setPort = true
            }
            savedEncoder.observe(this@LoginEncoderFragment) {
                if (it.isNotBlank())
                    binding.etEncoderID.setText(it)
            }
            firstLogin.observe(this@LoginEncoderFragment) { isFirstOpening ->
                //as we dont have any server saved for login we  change layout visibility
                binding.serverDetails.visibility = if (!isFirstOpening) View.GONE else View.VISIBLE
                binding.serverList.visibility = if (isFirstOpening) View.GONE else View.VISIBLE
                binding.iconServer.visibility =
                    if (!isFirstOpening) View.VISIBLE else View.GONE

            }
        }
        autoLogin()
    }

    /**
     * A member property, so it is usable above its declaration and keeps its value between onStart
     * and the later observer calls.
     */
    private var setPort = false

    override fun onStop() {
        super.onStop()
        viewModel.apply {
            serverList.removeObservers(this@LoginEncoderFragment)
            savedHostname.removeObservers(this@LoginEncoderFragment)
            savedPort.removeObservers(this@LoginEncoderFragment)
            savedEncryption.removeObservers(this@LoginEncoderFragment)
            savedEncoder.removeObservers(this@LoginEncoderFragment)
            firstLogin.removeObservers(this@LoginEncoderFragment)
        }
        // Only non-blank text replaces a kept value, so clearing a field does not erase what was
        // kept earlier.
        if (binding.etEncoderID.text.toNormalString().isNotBlank())
            savedID = binding.etEncoderID.text.toNormalString()
        if (binding.etServername.text.toNormalString().isNotBlank())
            savedIP = binding.etServername.text.toNormalString()
        if (binding.etServeport.text.toNormalString().isNotBlank())
            savedPort = binding.etServeport.text.toNormalString()
    }

    /**
     * Tries to log in only when both viewModel.autoLogin and the stored autoConnect flag are true.
     * The early return for a blank default streamid skips the reset at the end, so
     * viewModel.autoLogin stays true and a later onStart tries again. Otherwise the reset means
     * only one attempt is made.
     */
    private fun autoLogin() {
        //if autologgin is valid we wold like to Afgter short sleep perform it
        if (viewModel.autoLogin && viewModel.encoderSettings.autoConnect) {
            //we have no server parameters so we dont want to make autolog in
            if (viewModel.encoderServers[viewModel.encoderSettings.defaultServer].streamid.isBlank())
                return
            // Handler() binds to the calling thread's looper. The posted check reads autoConnect
            // and isFirstLogin again 100 ms later, so a change made in that time cancels the
            // login.
            Handler().postDelayed({
                if (viewModel.encoderSettings.autoConnect && !viewModel.encoderSettings.isFirstLogin) {
                    ensurePermissions()
                }
            }, 100)
        }
        viewModel.autoLogin = false
    }

    override fun onPermissionOk() {
        // The camera count is updated only when external cameras are enabled; if reading the
        // camera list throws, the trace is printed and the old count stays.
        if (viewModel.settings.enableExternalCameras) {
            try {
                val manager =
                    requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager
                viewModel.settings.internalCameraCounts =
                    manager.cameraIdList.size
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        viewModel.manualDisconnected = false
        val servername = binding.etServername.text.toNormalString()
        val serverport = binding.etServeport.text.toNormalString()
        // The encryption choice is passed as the spinner's position index.
        val encryption = binding.serverEncryption.selectedItemPosition
        val encoder = binding.etEncoderID.text.toNormalString()
        viewModel.connect(servername, serverport, encryption,encoder)
        // Navigation follows the connect call at once, without checking its result.
        findNavController().navigate(R.id.action_Login_to_Rec2)
    }

    override fun onDestroy() {
        // Settings are saved on destroy only when viewModelConnected is true.
        if(viewModelConnected)
        viewModel.saveSettings(false)
        super.onDestroy()
    }
}
