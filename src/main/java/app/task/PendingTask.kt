/*
 * Pairs a unit of work with a TaskQueue; TaskStep runs that work when invoked.
 */
package app.task

import app.queue.TaskQueue

class PendingTask(@JvmField val queue: TaskQueue, @JvmField val work: Runnable)
