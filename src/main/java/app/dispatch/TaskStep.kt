package app.dispatch

import app.task.PendingTask

// Runs a pending task's work once its queue reaches it.
class TaskStep(@JvmField val task: PendingTask, @JvmField val kind: Int) : Runnable {
    override fun run() = task.work.run()
}
