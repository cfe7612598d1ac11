/*
 * Fills the about screen's labels with the installed package's version name, version code and last
 * update time. onViewCreated looks up the package info for the activity's own package and formats
 * each value into a string resource, and getDate turns the update timestamp into text.
 */
package com.zenveria.android.viewer.view

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.R
import com.zenveria.android.databinding.FragmentViewerSettingsAboutBinding
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Dipslays application version,build number,build date.
 */
class ViewerSettingsAboutFragment : BaseViewerFragment() {
    private var _binding: FragmentViewerSettingsAboutBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding= FragmentViewerSettingsAboutBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {

            val pInfo =
                viewerActivity.packageManager.getPackageInfo(viewerActivity.packageName, 0)
            val version = pInfo.versionName
            // longVersionCode exists from API 28. Older devices give the int versionCode, which is
            // widened to Long so both branches have the same type.
            val buildNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
            binding.versionLabel
                .setText(resources
                    .getString(R.string.versionLabel,version))
            binding.buildLabel
                .setText(resources.getString(R.string.buildlabel,buildNumber))
            // lastUpdateTime is when the package was last installed or updated. hh is a 12-hour
            // clock with no AM/PM marker, so 14:05 shows as 02:05.
            val buildDate=getDate(pInfo.lastUpdateTime,"dd/MM/yyyy hh:mm:ss.SSS")
            binding.dateLabel
                .setText(resources.getString(R.string.datelabel,buildDate))

        } catch (e: PackageManager.NameNotFoundException) {
            // If the lookup fails, the labels keep the text from the layout.
            e.printStackTrace()
        }
    }

    /**
     * Date conversion
     */
    private fun getDate(milliSeconds: Long, dateFormat: String): String? {
        // Formats with the default locale and time zone.
        val formatter = SimpleDateFormat(dateFormat)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
    }

}
