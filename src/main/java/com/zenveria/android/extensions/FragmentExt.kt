/*
 * Fragment helpers for permissions, screenshots and ViewPager2 paging. allowedPermissions and
 * shouldShowRequestPermissionRationale both walk the shared permissions list. When access is
 * missing, showPermissionDialog can open the app's system settings page. That page is launched
 * with MY_PERMISSIONS_ACCESS as the request code so the fragment's result callback can recognize
 * the return. takeScreenshot copies a surface into a bitmap and saves it through Utils.
 * setCurrentItem animates a page change by fake-dragging the pager.
 */
package com.zenveria.android.extensions

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.PixelCopy
import android.view.Surface
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.combined.view.MY_PERMISSIONS_ACCESS
import com.zenveria.android.combined.view.permissions

fun Fragment.showPermissionDialog(){
    val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
    builder.setTitle("Permissions")
    builder.setMessage("Please allow permissions")
    builder.setCancelable(false)
    builder.setPositiveButton("ok"){ _, _ ->
        startAppSettingsConfigActivity()
    }
    builder.setNegativeButton("cancel"){ dialog, _ ->
        dialog.dismiss()
    }
    builder.show()
}

fun Fragment.startAppSettingsConfigActivity(){
    // The "package:" URI points the details-settings screen at this app.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:" + requireActivity().packageName))
    startActivityForResult(intent, MY_PERMISSIONS_ACCESS)
}
fun Fragment.allowedPermissions() : Boolean {
    // A detached fragment has no context, so the elvis branch returns false; a single denied
    // permission also returns false.
    context?.let {
        for(permission in permissions){
            val check =  ContextCompat.checkSelfPermission(it, permission)
            if(check != PackageManager.PERMISSION_GRANTED) return false
        }
    }?: return false
    return true
}

fun Fragment.shouldShowRequestPermissionRationale() : Boolean {
    for(permission in permissions){
        // Returns true as soon as any one permission needs a rationale.
        if(ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),permission)) return true
    }
    return false
}

fun Fragment.takeScreenshot(surfaceView: View?, surface: Surface?){
    if(surfaceView != null && surface != null ){
        var bitmap = Bitmap.createBitmap(
            surfaceView.width,
            surfaceView.height,
            Bitmap.Config.ARGB_8888
        )
        val locationOfViewInWindow = IntArray(2)
        surfaceView.getLocationInWindow(locationOfViewInWindow)
        requireActivity().window?.let {window ->
            try {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // O and above
                    PixelCopy.request(surface, bitmap, object: PixelCopy.OnPixelCopyFinishedListener {
                        override fun onPixelCopyFinished(copyResult: Int) {
                            if(copyResult == PixelCopy.SUCCESS){
                                Utils().saveImage(requireContext(), bitmap!!)
                            }
                        }
                    }, Handler())
                } else {
                    // below O
                    surfaceView.isDrawingCacheEnabled = true
                    bitmap = Bitmap.createBitmap(surfaceView.drawingCache)
                    surfaceView.isDrawingCacheEnabled = false
                    Utils().saveImage(requireContext(), bitmap!!)
                }
            }catch (e :Exception){
                Log.e("CC",e.toNormalString())
                Toast.makeText(requireContext(),getText(R.string.screenshot_failed),Toast.LENGTH_SHORT).show()
            }
        }
    }
}

fun ViewPager2.setCurrentItem(item: Int, duration: Long,
                              interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
                              pagePxWidth: Int = width) {
    // The distance is the page width times the page difference. For example, a width of 1080 going
    // from page 1 to page 3 gives 2160 px; going back gives a negative value.
    val pxToDrag: Int = pagePxWidth * (item - currentItem)
    val animator = ValueAnimator.ofInt(0, pxToDrag)
    var previousValue = 0

    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        // Each frame drags only the increment since the last frame, negated because a leftward
        // drag moves the pager forward.
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        // The fake drag spans the whole animation. Cancel needs no handling because Animator also
        // calls onAnimationEnd after a cancel.
        override fun onAnimationStart(animation: Animator) { beginFakeDrag() }
        override fun onAnimationEnd(animation: Animator) { endFakeDrag() }
        override fun onAnimationCancel(animation: Animator) { /* Ignored */ }
        override fun onAnimationRepeat(animation: Animator) { /* Ignored */ }
    })
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}
