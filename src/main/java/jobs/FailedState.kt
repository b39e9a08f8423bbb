package jobs

// The final state of a job whose block threw.
class FailedState(@JvmField val cause: Throwable, @JvmField val handled: Boolean)
