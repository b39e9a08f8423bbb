package sentry.replay.internal

// A value at a point in time, linked to the one before it.
class TimedValue(@JvmField val time: Long, @JvmField val previous: TimedValue?, @JvmField var count: Int)
