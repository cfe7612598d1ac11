package com.zenveria.android.combined.view

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.Fragment
import com.zenveria.android.extensions.allowedPermissions

// Request code of the app's permission requests and of the app settings screen.
const val MY_PERMISSIONS_ACCESS = 101

// The permissions the app asks for before it connects.
val permissions = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
)

// Encryption labels; the index is the ConnectionType value.
fun getEncryptionList(): List<String> = listOf("No encryption", "Encryption", "Encryption with certificate check")

/**
 * Base of the app's fragments: the permission request before connecting, and the flash shown when a screenshot is
 * taken.
 */
open class BaseFragment : Fragment() {

    // Calls onPermissionOk at once when every permission is held, otherwise after the user grants them all.
    fun ensurePermissions() {
        if (allowedPermissions()) onPermissionOk()
        else requestPermissions(permissions, MY_PERMISSIONS_ACCESS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_ACCESS && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) onPermissionOk()
    }

    open fun onPermissionOk() {}

    fun animateScreenShoot(view: View, onEnd: () -> Unit) = view.animateScreenShoot(onEnd)

    // Flashes the view (pnlFlash), then runs onEnd.
    @JvmName("animateViewScreenShoot")
    fun View.animateScreenShoot(onEnd: () -> Unit) {
        alpha = 1f
        visibility = View.VISIBLE
        animate().alpha(0f).setDuration(250).withEndAction {
            visibility = View.GONE
            onEnd()
        }.start()
    }
}
