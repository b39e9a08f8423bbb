/*
 * Bundles the backend lookup, a dispatcher for Runnables, the event store and the upload
 * scheduler; ScheduledEventTask persists through store and schedules through scheduler.
 */
package app.tasks

import app.bridge.TransportPayload
import app.task.EventUploader
import java.util.logging.Logger

// The transport backends by name, and where their events are stored and scheduled for upload.
class TransportRegistry(
    @JvmField val backends: Backends,
    @JvmField val dispatcher: Dispatcher,
    @JvmField val store: EventUploader.EventStore,
    @JvmField val scheduler: EventUploader.WorkScheduler
) {
    fun interface Backend {
        fun serialize(payload: TransportPayload): TransportPayload
    }

    class Backends(private val byName: Map<String, Backend>) {
        /**
         * Returns null for a name with no registered backend.
         */
        fun find(name: String): Backend? = byName[name]
    }

    fun interface Dispatcher {
        fun enqueue(task: Runnable)
    }

    companion object {
        /**
         * One logger, named TransportRegistry, shared by all instances.
         */
        @JvmField
        val LOGGER: Logger = Logger.getLogger("TransportRegistry")
    }
}
