package sentry.replay.internal

// Something capturing frames, whose resources are freed when capture fails.
interface CaptureTarget {
    fun release()
}
