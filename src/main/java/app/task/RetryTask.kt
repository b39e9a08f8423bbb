package app.task

import app.bridge.EventSource

// Schedules the next upload attempt for a source.
class RetryTask(
    @JvmField val uploader: EventUploader,
    @JvmField val source: EventSource,
    @JvmField val attempt: Int
) : Runnable {
    override fun run() = uploader.scheduler.schedule(source, attempt + 1, false)
}
