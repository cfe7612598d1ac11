package com.zenveria.android.encoder.videoprocessing.camera

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import androidx.appcompat.widget.AppCompatImageView

class AutoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {
    private var orientation = 1
    /**
     * Starts at 1.0, so the view measures square until setAspectRatio is called.
     */
    var aspect=1.0

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     * @param width Relative horizontal size
     * @param height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int, orientation: Int) {
        require(!(width < 0 || height < 0)) { "Size cannot be negative." }

        // Orientation 0 or 2 stores width/height; any other value stores the inverse. Example:
        // (1280,720) gives 1.778 or 0.5625. A zero size yields Infinity or NaN, not an exception.
        if(orientation==0 || orientation==2) {
            aspect=width*1.0/height
        }else{
            aspect=height*1.0/width
        }
        this.orientation = orientation
        Log.d("Camera222", "orintation=$orientation")
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        Log.d("ImageVIew", "input aspect=$aspect")
        Log.d("ImageVIew", "input w,h=$width,$height")
            // Fits to the full width first. If that height overflows, it fits to the height
            // instead. Example: aspect 0.5625 in 1080x1500 gives 1920 > 1500, so 843x1500.
            var outwidth = width
            var outheight = (outwidth*1.0 / aspect).toInt()
            if(outheight>height){
                outheight=height
                outwidth = (outheight*1.0 * aspect).toInt()
            }
        setMeasuredDimension(outwidth, outheight)
        Log.d("ImageVIew", "rotation=$orientation")
        Log.d("ImageVIew", "output aspect=${outwidth * 1.0 / outheight}")
        if(outheight>height)Log.d("ImageVIew","outheight>height")
        if(outwidth>width)Log.d("ImageVIew","outwidth>width")
        Log.d("ImageVIew", "output w,h=$outwidth,$outheight")
    }
}
