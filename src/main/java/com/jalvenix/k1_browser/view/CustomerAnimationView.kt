package com.jalvenix.k1_browser.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.jalvenix.k1_browser.R

import kotlin.math.roundToInt

/**
 * Animated customer-service icon.
 * A gradient oval in [faceColor] is drawn behind stacked image layers: two side images
 * whose drawable is picked by [mode], and a small image driven by a looping animator.
 */
class CustomerAnimationView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    // Left side image
    private val leftImage: ImageView

    // Right side image
    private val rightImage: ImageView

    // Small image scaled by the looping animation
    private val fingerImage: ImageView

    // Color of the gradient oval drawn behind the images
    private var faceColor: Int = Color.YELLOW

    // Current side-image mode: "open", "horizontal", or "vertical"
    private var mode: String = "open"

    // Drawable resources for the different side-image modes
    private val modeDrawables = mapOf(
        "open" to R.drawable.ylee_bg_customer_service_yyx,
        "vertical" to R.drawable.ylee_bg_customer_service_cjx,
        "horizontal" to R.drawable.ylee_bg_customer_service_yz
    )

    // Paint used to draw the face oval
    private val facePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Current scale of the small image
    private var scale: Float = 0.5f

    // Looping animation of the small image, running while the view is in a window
    private val animator: ValueAnimator

    /**
     * Sets the face color and redraws the view.
     */
    fun setFaceColor(color: Int) {
        this.faceColor = color
        invalidate()
    }

    /**
     * Face color for the animation.
     * @return Current face's color.
     */
    fun getFaceColor(): Int = faceColor

    init {
        // FrameLayout skips onDraw by default, so without this the face oval would never be
        // painted.
        setWillNotDraw(false)

        // Create and add the two centered background layers
        val baseImage = ImageView(context).apply {
            setImageResource(R.drawable.ylee_bg_customer_service_bjx)
            layoutParams = LayoutParams(50.dpToPx(), 48.dpToPx(), Gravity.CENTER)
            addView(this)
        }

        val shadowImage = ImageView(context).apply {
            setImageResource(R.drawable.ylee_bg_customer_service_yy)
            layoutParams = LayoutParams(28.dpToPx(), 21.dpToPx(), Gravity.CENTER)
            addView(this)
        }

        leftImage = ImageView(context).apply {
            // The lookup is forced with !!, so mode must always be a key of modeDrawables or init
            // throws.
            setImageResource(modeDrawables[mode]!!)
            layoutParams = LayoutParams(12.dpToPx(), 12.dpToPx(), Gravity.CENTER).apply {
                // With centre gravity a negative left margin shifts the image 6 dp left, so the
                // two 12 dp side images meet at the centre.
                leftMargin = -6.dpToPx()
            }
        }

        rightImage = ImageView(context).apply {
            setImageResource(modeDrawables[mode]!!)
            layoutParams = LayoutParams(12.dpToPx(), 12.dpToPx(), Gravity.CENTER).apply {
                rightMargin = -6.dpToPx()
            }
        }

        fingerImage = ImageView(context).apply {
            setImageResource(R.drawable.ylee_bg_customer_service_st)
            layoutParams = LayoutParams(16.dpToPx(), 16.dpToPx(), Gravity.START or Gravity.CENTER_VERTICAL)
            scaleX = scale
            scaleY = scale
        }

        // Children draw in add order, above the base and shadow layers added earlier, so the
        // finger ends up on top.
        addView(leftImage)
        addView(rightImage)
        addView(fingerImage)

        // Start the looping animation
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            // One 2 s linear cycle, repeated until the view leaves its window.
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()

            addUpdateListener {
                // The cast binds before the multiply, so scale runs from 0.5 to 0.9, for example
                // 0.7 at mid-cycle, then jumps back to 0.5.
                scale = 0.5f + 0.4f * it.animatedValue as Float
                fingerImage.scaleX = scale
                fingerImage.scaleY = scale
            }
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Converts dp values to px
     */
    private fun Int.dpToPx(): Int {
        // Rounds to the nearest pixel, for example 38 dp at density 2.75 gives 104.5, rounded to
        // 105 px.
        return (this * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Draws the face oval behind the child images
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw a filled oval to represent the "face" color
        val diameter = 38.dpToPx().toFloat()
        // Centred horizontally with a fixed 10 dp top, for example width 150 px and diameter 105
        // px gives left 22.5.
        val left = (width - diameter) / 2
        val top = 10.dpToPx().toFloat()
        val rect = RectF(left, top, left + diameter, top + diameter)

        // Diagonal gradient from bottom-left to top-right
        val gradientShader: Shader = LinearGradient(
            rect.left,
            rect.bottom,
            rect.right,
            rect.top,
            intArrayOf(
                Color.argb(127, Color.red(faceColor), Color.green(faceColor), Color.blue(faceColor)), // Semi-transparent face color
                Color.argb(204, Color.red(faceColor), Color.green(faceColor), Color.blue(faceColor))  // More opaque face color
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
        facePaint.shader = gradientShader
        // Children are drawn after onDraw, so the oval always sits beneath every image layer.
        canvas.drawOval(rect, facePaint)

        // Reset shader so it doesn't affect other drawings
        facePaint.shader = null
    }
}
