/*
 * Holds a callback and a locked flag, both volatile so other threads see writes at once.
 * callbackUpdater allows atomic compare-and-set on callback.
 */
package sentry.replay.internal

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// A lock with the callback waiting on it.
class PendingCallbackHolder {
    @Volatile
    @JvmField
    var callback: Any? = null

    @Volatile
    @JvmField
    var locked = false

    fun unlock() {
        // Only the flag is cleared; callback is left as it is.
        locked = false
    }

    companion object {
        @JvmField
        val callbackUpdater: AtomicReferenceFieldUpdater<PendingCallbackHolder, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(PendingCallbackHolder::class.java, Any::class.java, "callback")
    }
}
