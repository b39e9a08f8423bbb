package app.queue

import app.sync.SyncException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

// Runs tasks on its executor, or one at a time under its lock.
class TaskQueue(
    private val executor: Executor,
    private val lockTimeoutMs: Long = 10_000L
) : Executor {
    private val lock = ReentrantLock()

    override fun execute(task: Runnable) = executor.execute(task)

    // Runs the task on the caller's thread once no other guarded task is running.
    fun runGuarded(task: Runnable) {
        if (!lock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)) {
            throw SyncException("Timed out while trying to acquire the lock.")
        }
        try {
            task.run()
        } finally {
            lock.unlock()
        }
    }
}
