package listener

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

// Plays the click animation again each time it ends, while the view is shown and it was not cancelled.
class ClickAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled && view.isAttachedToWindow) animation.start()
    }
}
