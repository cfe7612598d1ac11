/*
 * Edits recording options: recording mode, audio, pre-event buffer, storage location, archive
 * resolution and archive frame rate. Spinners and switches write to viewModel.encoderSettings or
 * viewModel.settings as soon as they change. The two numeric text fields are read back only in
 * onStop. The resolution list comes from the MediaRecorder output sizes of the camera named by the
 * configured video source. The recording directory is recomputed on every start and whenever the
 * external-storage switch flips.
 */
package com.zenveria.android.encoder.view

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.zenveria.android.R
import com.zenveria.android.combined.utils.ImageUtils
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentEncoderSettingsRecordingsBinding
import com.zenveria.android.extensions.toNormalString

class EncoderSettingsRecordingsFragment : BaseEncoderFragment() {
    private var _binding: FragmentEncoderSettingsRecordingsBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds distinct recorder sizes; each index matches the position of the same entry in the
     * resolution spinner.
     */
    var _videoSizes = ArrayList<Size>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEncoderSettingsRecordingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.etArchiveSize.filters = arrayOf(Utils.inputFilter)
        binding.etDuration.filters = arrayOf(Utils.inputFilter)

        val adapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.recstatus,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        binding.enablerecPickSw.adapter = adapter
        binding.enablerecPickSw.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.encoderSettings.recordingSelection = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The listener is attached before this call, so a selection callback from the spinner
        // writes the same stored value back.
        binding.enablerecPickSw.setSelection(viewModel.encoderSettings.recordingSelection)

        // recordingPermission gates only the mode spinner, the audio switch and the resolution
        // spinner; the pre-buffer and fps controls stay enabled either way.
        binding.enablerecPickSw.isEnabled = viewModel.encoderSettings.recordingPermission
        binding.etArchiveSize.setText(viewModel.encoderSettings.archivemaxsize.toNormalString())
        binding.etDuration.setText(viewModel.encoderSettings.preeventBufferDuration.toNormalString())
        binding.audioRecSw.isEnabled = viewModel.encoderSettings.recordingPermission
        binding.audioRecSw.isChecked = viewModel.encoderSettings.recordAudio
        binding.audioRecSw.setOnCheckedChangeListener { _, b ->
            viewModel.encoderSettings.recordAudio = b
        }
        binding.preBufferSw.isChecked = viewModel.encoderSettings.preeventBuffer
        binding.preBufferSw.setOnCheckedChangeListener { _, b ->
            viewModel.encoderSettings.preeventBuffer = b
        }
        binding.useExternalStoreSw.isChecked = viewModel.encoderSettings.useExternalStoreage
        binding.useExternalStoreSw.setOnCheckedChangeListener { _, b ->
            viewModel.encoderSettings.useExternalStoreage = b
            setRecordingPathUI()
        }
        binding.resolutionPickSw.isEnabled = viewModel.encoderSettings.recordingPermission

        // The video source is turned into a string and used as the camera ID. The double-bang
        // operators below throw if there is no context or no stream configuration map.
        val characteristics = context?.getSystemService(Context.CAMERA_SERVICE)?.let {
            (it as CameraManager).getCameraCharacteristics(viewModel.encoderSettings.videosource.toNormalString())
        }
        val streamConfigurationMap =
            characteristics!!.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        val sizes = streamConfigurationMap
            .getOutputSizes(MediaRecorder::class.java)
        _videoSizes.clear()
        // Recorder sizes up to 1920 wide, with heights matched to the source aspect
        for (i in sizes) {
            // Only the width comes from the camera; the height is recomputed to match the source
            // aspect ratio. Size equality compares width and height, so 1280x720 and 1280x960
            // produce the same computed size and appear only once, in first-seen order.
            if (i.width <= 1920) {
                val s = Size(
                    i.width,
                    ImageUtils().calculateArchiveHeightAgainstSourceAspect(
                        viewModel.settings.width,
                        viewModel.settings.height,
                        i.width
                    )
                )
                if (_videoSizes.indexOf(s) < 0) _videoSizes.add(s)
            }
        }

        val adapter2 = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            _videoSizes.toList()
        )
        adapter2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        binding.resolutionPickSw.adapter = adapter2

        // Select the stored archive width, else fall back to the last size at least that wide
        var nearestBelow = 0
        var found = false
        for ((i, s) in _videoSizes.withIndex()) {
            // This tracks the last index whose width is at least the stored width. With widths
            // [1920, 1280, 640] and a stored width of 1000, indices 0 and 1 qualify, so
            // nearestBelow becomes 1 (1280). A stored width above every entry leaves it at 0.
            if (s.width >= viewModel.settings.archiver_width) nearestBelow = i
            if (s.width != viewModel.settings.archiver_width) continue
            binding.resolutionPickSw.setSelection(i)
            found = true
            break
        }

        if (!found) {
            binding.resolutionPickSw.setSelection(nearestBelow)
            // Writes the fallback back so the stored width matches the spinner. This index access
            // needs at least one size no wider than 1920 in the list.
            viewModel.settings.archiver_width = _videoSizes[nearestBelow].width
        }

        // Attached after the initial selection, so later picks overwrite archiver_width with the
        // chosen entry's width.
        binding.resolutionPickSw.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.settings.archiver_width = _videoSizes[position].width
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        val adapter1 = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.fpsOptions,
            android.R.layout.simple_spinner_item
        )
        adapter1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        binding.fpsPickSw.adapter = adapter1
        binding.fpsPickSw.setSelection(viewModel.encoderSettings.fpsSelection)
        binding.fpsPickSw.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    viewModel.encoderSettings.fpsSelection = position
                    // Positions 0 to 4 map to 10, 15, 20, 25 and 30 fps; any other position falls
                    // back to 10. fpsSelection keeps the raw position, so the spinner reopens on
                    // the same item.
                    when (position) {
                        0 -> viewModel.settings.archiver_fps = 10
                        1 -> viewModel.settings.archiver_fps = 15
                        2 -> viewModel.settings.archiver_fps = 20
                        3 -> viewModel.settings.archiver_fps = 25
                        4 -> viewModel.settings.archiver_fps = 30
                        else -> viewModel.settings.archiver_fps = 10
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

    }

    /**
     * Recomputing on every start makes the shown path and recdir follow the current storage state
     * each time this tab becomes visible.
     */
    override fun onStart() {
        super.onStart()
        setRecordingPathUI()
    }

    fun setRecordingPathUI() {
        // The default is a "records" folder under the app's internal files directory on Android 10
        // and newer, and a "Zenveria/records" folder on shared external storage on older versions.
        viewModel.settings.recdir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             context?.filesDir.toString() + "/records"
        } else {
            Environment.getExternalStorageDirectory().toString() + "/Zenveria/records"
        }
        val folders = context?.getExternalFilesDirs(null)
        val externalStorage: String
        // More than one external files directory means a second storage volume exists; its
        // directory replaces the default only while the switch is on.
        if (folders != null && folders.size > 1 && viewModel.encoderSettings.useExternalStoreage) {
            externalStorage = folders[1].toString()
            viewModel.settings.recdir = externalStorage
        }
        if (folders != null && folders.size > 1) {
            binding.storageTV.text = getString(R.string.sd_available)
        } else {
            binding.storageTV.text = getString(R.string.sd_unavailable)
            // Unchecking a checked switch fires its listener, which calls this method once more
            // with the flag off. If the switch is already unchecked, no listener runs.
            binding.useExternalStoreSw.isChecked = false
            viewModel.encoderSettings.useExternalStoreage = false
        }
        // Shows the final directory after any external-storage override.
        binding.foldersTV.text = viewModel.settings.recdir
    }

    override fun onStop() {
        super.onStop()
        // An empty or non-numeric field keeps the stored value.
        viewModel.encoderSettings.preeventBufferDuration =
            binding.etDuration.text.toString().toIntOrNull() ?: viewModel.encoderSettings.preeventBufferDuration
        viewModel.encoderSettings.archivemaxsize =
            binding.etArchiveSize.text.toString().toFloatOrNull() ?: viewModel.encoderSettings.archivemaxsize
        viewModel.encoderSettings.preeventBufferDuration =
            binding.etDuration.text.toString().toIntOrNull() ?: viewModel.encoderSettings.preeventBufferDuration
    }
}
