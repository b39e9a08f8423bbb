/*
 * Single-argument callback whose behaviour and casts depend on kind. Kind 0 releases a
 * CaptureTarget. Kind 1 advances a ReplayIntegration strategy. Kind 2 appends a list to a t_2 and
 * returns it. Any other kind renders arg for a collection's text.
 */
package sentry.replay.internal

import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.t_2
import java.util.ArrayList
import java.util.Date
import kotlin.jvm.internal.Lambda

class ReplayCallbacks(
    val target: Any?,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val e = arg as Throwable
                val capturer = target as CaptureTarget
                capturer.release()
                return Unit
            }
            1 -> {
                val date = arg as Date
                val replayIntegration = target as ReplayIntegration
                val strategy = replayIntegration.m
                if (strategy != null) {
                    // If j() returns 3, l receives 4. n is still called with the date through a
                    // null-safe call.
                    val nextSegment = strategy.j() + 1
                    strategy.l(nextSegment)
                }
                replayIntegration.m?.n(date)
                return Unit
            }
            2 -> {
                val list = arg as ArrayList<*>
                val recorder = target as t_2
                // use closes what a() returns even if addAll throws.
                recorder.b.a().use {
                    recorder.d.addAll(list)
                }
                return recorder.d
            }
            else -> return if (arg === target) "(this Collection)" else arg.toString()
        }
    }
}
