package app.task

import android.content.Context
import app.bridge.EventSource
import app.bridge.TransportPayload
import app.queue.TaskQueue

// Uploads the events stored for a transport source (the upload step of UpdateCheckTask kind 0).
interface EventUploader {
    val context: Context
    val guard: TaskQueue
    val eventStore: EventStore
    val scheduler: WorkScheduler

    fun upload(source: EventSource, attempt: Int)

    interface EventStore {
        fun persist(source: EventSource, payload: TransportPayload)
        fun cleanUp()
    }

    fun interface WorkScheduler {
        fun schedule(source: EventSource, attempt: Int, force: Boolean)
    }
}
