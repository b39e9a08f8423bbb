package app.store

import app.task.EventUploader

// Clears out the event store; run under the uploader's guard.
class GuardedTask(@JvmField val store: EventUploader.EventStore, @JvmField val kind: Int) : Runnable {
    override fun run() = store.cleanUp()
}
