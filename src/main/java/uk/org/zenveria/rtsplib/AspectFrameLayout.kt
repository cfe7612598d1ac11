package uk.org.zenveria.rtsplib

import android.content.Context
import android.widget.FrameLayout

/**
 * A FrameLayout that sizes itself to a width/height ratio, so the video surface inside it keeps the
 * stream's proportions. It takes as much of the offered space as the ratio allows; a ratio of zero
 * or below (-1.0 when the stream size is not known) measures like a plain FrameLayout.
 */
class AspectFrameLayout(context: Context) : FrameLayout(context) {

    private var targetAspect = -1.0

    /**
     * Sets width / height, e.g. 1280x720 is 1.777. Use -1.0 when the ratio is unknown.
     */
    fun setAspectRatio(aspectRatio: Double) {
        if (aspectRatio != targetAspect) {
            targetAspect = aspectRatio
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        if (targetAspect > 0) {
            val horizontalPadding = paddingLeft + paddingRight
            val verticalPadding = paddingTop + paddingBottom
            val widthKnown = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
            val heightKnown = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
            var width = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding
            var height = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding
            if (widthKnown && heightKnown && width > 0 && height > 0) {
                // Shrinks the side that is too long for the ratio, so the result fits the space.
                // For 1000x1000 and a ratio of 2.0 this gives 1000x500.
                if (width.toDouble() / height > targetAspect) {
                    width = (height * targetAspect).toInt()
                } else {
                    height = (width / targetAspect).toInt()
                }
            } else if (widthKnown && width > 0) {
                height = (width / targetAspect).toInt()
            } else if (heightKnown && height > 0) {
                width = (height * targetAspect).toInt()
            } else {
                // No size to work from: measure as a plain FrameLayout.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width + horizontalPadding, MeasureSpec.EXACTLY)
            heightSpec = MeasureSpec.makeMeasureSpec(height + verticalPadding, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthSpec, heightSpec)
    }
}
