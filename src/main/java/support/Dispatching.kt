package support

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

object Dispatching {
    // cont is already intercepted, so its dispatcher decides where it runs. Jobs here are never
    // cancelled, so the value is always delivered.
    fun <T> resumeCancellable(value: T, cont: Continuation<T>) {
        cont.resume(value)
    }
}
