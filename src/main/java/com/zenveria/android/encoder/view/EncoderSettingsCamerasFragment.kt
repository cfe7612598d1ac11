/*
 * Edits three RTSP camera sources, each a row with an address field and a transport spinner.
 * onStart observes viewModel.rtspList and copies each entry's address and transport into the
 * fragment's own three-slot rtspList, then loadData rebuilds the spinners and fills the rows.
 * Spinner picks update the slots at once, but addresses are read from the text fields only in
 * onPause. onPause then replaces encoderSettings.rtspsources with the slots and posts them back to
 * viewModel.rtspList. onStop removes the observer, so updates arrive only between onStart and
 * onStop.
 */
package com.zenveria.android.encoder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentEncoderSettingsCamerasBinding
import com.zenveria.android.encoder.model.RTSPServer
import com.zenveria.android.extensions.toNormalString

class EncoderSettingsCamerasFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderSettingsCamerasBinding? = null

    /**
     * Unwraps _binding with !!, so it throws if used before onCreateView.
     */
    private val binding get() = _binding!!

    /**
     * Working copy of the sources: index 0, 1 and 2 belong to rows rtsp1, rtsp2 and rtsp3, and
     * every write goes into these same three objects.
     */
    private val rtspList: MutableList<RTSPServer> = mutableListOf(
        RTSPServer(),
        RTSPServer(),
        RTSPServer()
    )
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEncoderSettingsCamerasBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // Assigning a new array replaces any filters the layout set, leaving Utils.inputFilter
            // as the only filter on each address field.
            rtsp1.etAddress1.filters = arrayOf(Utils.inputFilter)
            rtsp2.etAddress1.filters = arrayOf(Utils.inputFilter)
            rtsp3.etAddress1.filters = arrayOf(Utils.inputFilter)

            // Each row label is the shared string followed by the row number, 1, 2 or 3.
            rtsp1.addressTv.text = "${getString(R.string.rtsp_address)} 1"
            rtsp2.addressTv.text = "${getString(R.string.rtsp_address)} 2"
            rtsp3.addressTv.text = "${getString(R.string.rtsp_address)} 3"

            rtsp1.transportTv.text = "${getString(R.string.rtsp_transport)} 1"
            rtsp2.transportTv.text = "${getString(R.string.rtsp_transport)} 2"
            rtsp3.transportTv.text = "${getString(R.string.rtsp_transport)} 3"
            rtsp1.transportSw1.adapter = ArrayAdapter(
                requireContext(),
                R.layout.support_simple_spinner_dropdown_item,
                transportList
            )
            rtsp1.transportSw1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The fragment itself is the lifecycle owner, which matches removeObservers(this) in
        // onStop. Entries are copied by index into the existing slots rather than replacing them,
        // so a list of two entries updates slots 0 and 1 and leaves slot 2 as it was.
        viewModel.rtspList.observe(this) { list ->
            for (i in list.indices) {
                rtspList[i].address = list[i].address
                rtspList[i].transport = list[i].transport
            }
            loadData()
        }
    }

    /**
     * Adapters and listeners are set before the values, so each setSelection lands on a spinner
     * that already holds transportList. The stored transport value is used directly as the spinner
     * position.
     */
    private fun loadData() {
        binding.rtsp1.transportSw1.adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            transportList
        )
        binding.rtsp1.transportSw1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only the first slot changes here; its text field is not read until onPause.
                rtspList[0].transport = position
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        binding.rtsp2.transportSw1.adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            transportList
        )
        binding.rtsp2.transportSw1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                rtspList[1].transport = position
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        binding.rtsp3.transportSw1.adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            transportList
        )
        binding.rtsp3.transportSw1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                rtspList[2].transport = position
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        binding.rtsp1.etAddress1.setText(rtspList[0].address)
        binding.rtsp1.transportSw1.setSelection(rtspList[0].transport)
        binding.rtsp2.etAddress1.setText(rtspList[1].address)
        binding.rtsp2.transportSw1.setSelection(rtspList[1].transport)
        binding.rtsp3.etAddress1.setText(rtspList[2].address)
        binding.rtsp3.transportSw1.setSelection(rtspList[2].transport)
    }

    override fun onPause() {
        super.onPause()
        // Addresses are captured here because no listener tracks the text fields; without this
        // step, typed addresses would be lost when the slots are published.
        rtspList[0].address = binding.rtsp1.etAddress1.text.toNormalString()
        rtspList[1].address = binding.rtsp2.etAddress1.text.toNormalString()
        rtspList[2].address = binding.rtsp3.etAddress1.text.toNormalString()
        // Clearing before addAll makes the settings hold exactly the three current slots instead
        // of appending them to earlier ones.
        viewModel.encoderSettings.rtspsources.clear()
        viewModel.encoderSettings.rtspsources.addAll(rtspList)
        // postValue delivers the list later on the main thread and reaches every active observer
        // of rtspList.
        viewModel.rtspList.postValue(rtspList)
    }

    override fun onStop() {
        super.onStop()
        viewModel.rtspList.removeObservers(this)
    }
}
