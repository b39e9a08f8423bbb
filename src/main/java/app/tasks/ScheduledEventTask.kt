package app.tasks

import app.bridge.EventSource
import app.bridge.TransportPayload

// Stores an event and schedules the first upload attempt for its source.
class ScheduledEventTask(
    @JvmField val registry: TransportRegistry,
    @JvmField val source: EventSource,
    @JvmField val payload: TransportPayload,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        registry.store.persist(source, payload)
        registry.scheduler.schedule(source, 1, false)
    }
}
