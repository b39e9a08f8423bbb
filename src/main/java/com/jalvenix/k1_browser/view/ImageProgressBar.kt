package com.jalvenix.k1_browser.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Class used for dynamic Loading animation.
 * [backgroundImage] is stretched over the whole view; [progressImage] is drawn inset by
 * [horizontalPadding] and [verticalPadding] and clipped to the current progress.
 */
class ImageProgressBar(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {
    private var backgroundImage: Bitmap? = null
    private var progressImage: Bitmap? = null
    /**
     * Progress is a fraction from 0 to 1, starting at DEFAULT_VALUE.
     */
    @JvmField var progress = DEFAULT_VALUE.toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animationDuration = 800L
    var targetProgress = 0f // Target progress we want to animate to
    var progressAnimator: ValueAnimator? = null
    private val horizontalPadding = 3f
    private val verticalPadding = 3f
    override fun onDraw(canvas: Canvas) {
        val canvasWidth = width
        val canvasHeight = height

        // Draw background image
        backgroundImage?.let { bg ->
            val scaledBg = Bitmap.createScaledBitmap(bg, canvasWidth, canvasHeight, true)
            canvas.drawBitmap(scaledBg, 0f, 0f, paint)

        }

        // Draw progress image
        progressImage?.let { img ->
            val drawWidth = (canvasWidth - horizontalPadding * 2).roundToInt()
            val drawHeight = (canvasHeight - verticalPadding * 2).roundToInt()

            val progressWidth = (drawWidth.toFloat() * progress).roundToInt()

            // At zero progress nothing is drawn, which also avoids an empty source rectangle.
            if (progressWidth > 0) {
                val scaledImage = Bitmap.createScaledBitmap(img, drawWidth, drawHeight, true)

                // Only the left part of the full-size scaled image is copied, so it is revealed,
                // not squeezed.
                val srcRect = Rect(0, 0, progressWidth, drawHeight) // What part of image to draw
                val destRect = Rect(
                    horizontalPadding.roundToInt(), verticalPadding.roundToInt(),
                    horizontalPadding.roundToInt() + progressWidth, verticalPadding.roundToInt() + drawHeight
                ) // Where to draw

                canvas.drawBitmap(scaledImage, srcRect, destRect, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Calculate default size based on background image
        var width = backgroundImage?.width ?: suggestedMinimumWidth
        var height = backgroundImage?.height ?: suggestedMinimumHeight

        // Apply measure specs
        width = resolveSize(width, widthMeasureSpec)
        height = resolveSize(height, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    /**
     * Sets the base duration in ms of a full 0 to 1 progress animation.
     */
    fun setAnimationDuration(duration: Long) {
        // Only affects animations started by later setProgress calls.
        animationDuration = duration
    }

    /**
     * Method used to set background image for this view. The image is stretched to the view size when drawn.
     * @param resourceId - resource id of image
     */
    fun setBackgroundImage(resourceId: Int) {
        backgroundImage = BitmapFactory.decodeResource(resources, resourceId)
        // Measured size depends on the bitmap's dimensions, so layout must run again.
        requestLayout()
        invalidate()
    }

    /**
     * Method used to set progress of loading, in range from 0f to 1f. Present value is clamped to [0, 1] range.
     * The animator then changes progress smoothly to the new target.
     * @param value - value from 0f (0%) to 1f (100%) showing the progress of filling.
     */
    fun setProgress(value: Float) {
        // Make sure progress value is in range 0-1
        var value = value
        if (value < 0f) value = 0f
        if (value > 1f) value = 1f


        this.targetProgress = value

        // Cancelling first stops two animators from writing progress, and the new one starts from
        // the current value, so there is no jump.
        progressAnimator?.cancel()

        progressAnimator = ValueAnimator.ofFloat(progress, targetProgress).apply {
            // Set animation duration based on how much progress is changing, at least 50 ms
            // The larger the progress difference, the longer the animation takes
            val duration = (animationDuration * abs(targetProgress - progress))
            // Scales with the distance, for example 800 ms × 0.25 gives 200 ms, while 0.05 gives
            // 40 ms, raised to 50. An unchanged value still animates for 50 ms.
            this.duration = if (duration < 50f) 50L else duration.toLong()

            // Makes animation smooth
            addUpdateListener { animation ->
                progress = animation.animatedValue as Float
                invalidate()
            }

            start()
        }
    }

    /** Method used to set image to use as animated loader. It is scaled to the inner area when drawn.
     * @param resourceId - resource id of image
     */
    fun setProgressImage(resourceId: Int) {
        progressImage = BitmapFactory.decodeResource(resources, resourceId)
        invalidate()
    }

    companion object {
        const val DEFAULT_VALUE = 0 // Initial progress value
    }
}
