package jobs

object JobStates {
    // What makeCompletingOnce would answer while child jobs still run; the jobs here start none.
    @JvmField
    val COMPLETING_WAITING_CHILDREN: Any = Any()

    // Final states are kept as they are: the block's value, or a FailedState.
    fun unboxState(state: Any?): Any? = state
}
