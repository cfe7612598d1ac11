package com.zenveria.android.encoder.videoprocessing.camera

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView

/**
   TextureView that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView @JvmOverloads constructor(context: Context, var hide:Boolean, attrs: AttributeSet? = null, defStyle: Int = 0) : TextureView(context, attrs, defStyle) {
    private var mRatioWidth = 0
    private var mRatioHeight = 0
    private var orientation = 1


    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     * @param width Relative horizontal size
     * @param height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int, orientation: Int) {
        require(!(width < 0 || height < 0)) { "Size cannot be negative." }
        mRatioWidth = width
        mRatioHeight = height
        this.orientation = orientation
        Log.d("Camera222", "orintation=$orientation")
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // When hide is set the view always measures 10x10, whatever ratio was set. super.onMeasure
        // still runs first.
        if(hide){
            setMeasuredDimension(10, 10)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // A zero on either side means no ratio is set, so the view takes the full spec size. This
        // also keeps the divisions below from dividing by zero.
        if ((mRatioHeight == 0) || (mRatioWidth == 0)) {
            setMeasuredDimension(width, height)
        } else {
            if (orientation==0 || orientation==2) {
                // Width is kept. Height is mRatioWidth * width / mRatioHeight in integer math,
                // capped at the available height. Example: ratio (4,3) at width 900 gives 1200.
                val newHeight=Math.min(mRatioWidth * width / mRatioHeight, height)
                setMeasuredDimension(width, newHeight)
            } else {
                // Height is kept. Example: ratio (16,9) at height 720 gives width 1280, capped at
                // the available width.
                val newWidth=Math.min(mRatioWidth * height / mRatioHeight, width)
                setMeasuredDimension(newWidth, height)
            }
        }
    }
}
