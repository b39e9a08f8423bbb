/*
 * Plays a press animation on an image view each time it is attached to a window. After a 300 ms
 * delay the view shrinks to 90% and moves 20 px down over 150 ms, then returns to full size and
 * position over another 150 ms. The animating flag and the stored animator set are shared between
 * attach and detach. Detaching cancels the running set, and the next attach builds a new one.
 */
package com.jalvenix.k1_browser.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import listener.ClickAnimatorListener

class FingerClickView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : ImageView(context, attrs, defStyle) {

    private var animating = false
    private var animatorSet: AnimatorSet? = null

    init {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag stops a second attach without a detach in between from starting a second set.
        if (!animating) {
            animating = true

            val duration = 150L

            // Downward animation
            val scaleXDown = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f).setDuration(duration)
            val scaleYDown = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f).setDuration(duration)
            val translateYDown =
                ObjectAnimator.ofFloat(this, "translationY", 0f, 20f).setDuration(duration)

            // Upward animation
            val scaleXUp = ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1f).setDuration(duration)
            val scaleYUp = ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1f).setDuration(duration)
            val translateYUp =
                ObjectAnimator.ofFloat(this, "translationY", 20f, 0f).setDuration(duration)

            // Create the main animation set
            animatorSet = AnimatorSet().apply {
                // Combine down and up parts into sequence
                playSequentially(
                    // Downward group
                    AnimatorSet().apply {
                        playTogether(scaleXDown, scaleYDown, translateYDown)
                    },
                    // Upward group
                    AnimatorSet().apply {
                        playTogether(scaleXUp, scaleYUp, translateYUp)
                    }
                )
                // Only the outer set is delayed, so the whole press runs from 300 ms to 600 ms
                // after start.
                startDelay = 300
            }
            // Attach the click animation listener
            animatorSet?.addListener(ClickAnimatorListener(this))
            animatorSet?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the flag lets the next attach rebuild the animation.
        animating = false
        animatorSet?.cancel()
    }
}
