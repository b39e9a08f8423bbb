package jobs

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// The completion of a coroutine's block: it ends once, with the block's value or a FailedState.
open class CoroutineJob<T>(final override val context: CoroutineContext) : Continuation<T> {

    private var completed = false

    @Volatile
    var state: Any? = null
        private set

    override fun resumeWith(result: Result<T>) {
        afterResume(makeCompletingOnce(result.fold({ it }, { FailedState(it, false) })))
    }

    fun makeCompletingOnce(proposedUpdate: Any?): Any? = synchronized(this) {
        check(!completed) { "Job $this is already complete" }
        completed = true
        state = proposedUpdate
        proposedUpdate
    }

    // Called with the final state when the block ends through resumeWith.
    protected open fun afterResume(state: Any?) {}
}
