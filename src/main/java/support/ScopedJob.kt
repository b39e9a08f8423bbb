package support

import jobs.CoroutineJob
import jobs.FailedState
import jobs.JobStates
import kotlin.coroutines.Continuation

// A job run inside a suspending caller: when its block ends after suspending, the caller resumes.
class ScopedJob<T>(private val uCont: Continuation<T>) : CoroutineJob<T>(uCont.context) {

    @Suppress("UNCHECKED_CAST")
    override fun afterResume(state: Any?) {
        uCont.resumeWith(if (state is FailedState) Result.failure(state.cause) else Result.success(JobStates.unboxState(state) as T))
    }
}
