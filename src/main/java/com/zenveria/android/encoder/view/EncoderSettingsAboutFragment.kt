/*
 * Shows app details and one encoder option on the settings screen. onViewCreated reads the
 * package's version name, version code and last update time, and formats them into labels along
 * with the device IP address. It also binds the scaling spinner to
 * encoderSettings.scalingSelection and hooks the about view to aboutClicked. aboutClicked keeps
 * the timestamps of recent taps in _lastClickedList and reveals aboutDeveloper after five quick
 * taps, while getDate turns the update time into text for the date label.
 */
package com.zenveria.android.encoder.view

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentEncoderSettingsAboutBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs

class EncoderSettingsAboutFragment : BaseEncoderFragment() {

    private var _binding: FragmentEncoderSettingsAboutBinding? = null

    /**
     * Unwraps _binding with !!, so any use before onCreateView assigns it throws.
     */
    private val binding get() = _binding!!
    /**
     * Timestamps in milliseconds of the most recent about taps, oldest first, capped at five by
     * aboutClicked.
     */
    private val _lastClickedList = arrayListOf<Long>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentEncoderSettingsAboutBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything after getPackageInfo sits inside this try, so if the lookup throws
        // NameNotFoundException the labels, the spinner and the click listener are all left unset.
        try {
            val packageManager = encoderActivity.packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(encoderActivity.packageName, 0)

            val versionName: String = packageInfo.versionName
            // longVersionCode exists only from API 28; older devices have the int versionCode,
            // which is widened to Long so both branches give the same type.
            val versionCode: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
            }
            binding.versionLabel.text = resources.getString(R.string.versionLabel, versionName)
            binding.buildLabel.text = resources.getString(R.string.buildlabel, versionCode)
            binding.dateLabel.text =
                resources.getString(R.string.datelabel, getDate(packageInfo.lastUpdateTime, "dd/MM/yyyy hh:mm:ss.SSS"))
            binding.ipvAddress.text =
                resources.getString(R.string.ipv4addresslabel, Utils().getIPAddress(true))
            val adapter = ArrayAdapter.createFromResource(
                requireContext(),
                R.array.scalingOptions, android.R.layout.simple_spinner_item
            )
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
            binding.scalingPickSw.adapter = adapter
            // Each selection stores the position index in encoderSettings. The listener is
            // attached before setSelection, so any event from restoring the stored index writes
            // back the same value.
            binding.scalingPickSw.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    viewModel.encoderSettings.scalingSelection = position
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }
            binding.scalingPickSw.setSelection(viewModel.encoderSettings.scalingSelection)

            binding.about.setOnClickListener {
                aboutClicked()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun aboutClicked() {
        // Uses wall-clock time in ms and keeps only the last five taps. With five taps,
        // aboutDeveloper is shown when the first is under 4000 ms older than the current one.
        // Example: taps at 0, 900, 1800, 2700 and 3600 ms give 3600 < 4000 and show it. A fifth
        // tap at 4200 instead does not, but a sixth at 4500 is compared with 900, giving 3600, and
        // does. Nothing here hides the view again.
        val currentTimeInMillis = Calendar.getInstance().time.time
        _lastClickedList.add(currentTimeInMillis)
        while (_lastClickedList.size > 5) {
            _lastClickedList.removeAt(0)
        }
        if (_lastClickedList.size == 5) {
            val firstItem = _lastClickedList[0]
            val diff = abs(currentTimeInMillis - firstItem)
            if (diff < 4000) {
                binding.aboutDeveloper.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern, using the device's
     * default locale and time zone.
     */
    private fun getDate(milliSeconds: Long, dateFormat: String): String {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dateFormat)

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(milliSeconds)
        return formatter.format(calendar.time)
    }
}
