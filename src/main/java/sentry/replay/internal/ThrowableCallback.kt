/*
 * Invoked with a Throwable that it never reads. Kind 0 only unlocks state. Any other kind first
 * sets state's field behind callbackUpdater to null, then unlocks.
 */
package sentry.replay.internal

import kotlin.jvm.internal.Lambda

class ThrowableCallback(
    val state: PendingCallbackHolder,
    val owner: CallbackOwner,
    val kind: Int,
) : Lambda<Any?>(1), (Throwable) -> Any? {
    override fun invoke(err: Throwable): Any? {
        when (kind) {
            0 -> {
                state.unlock()
                return Unit
            }
            else -> {
                // Сбрасываем ожидающий колбэк перед освобождением
                PendingCallbackHolder.callbackUpdater.set(state, null)
                state.unlock()
                return Unit
            }
        }
    }
}
