/*
 * Wraps the long and optional TimedValue in a TimedValue, third argument 0.
 */
package sentry.replay.internal

object LongPairFactory : Function2<Long, TimedValue?, TimedValue> {
    override fun invoke(value: Long, second: TimedValue?): TimedValue =
        TimedValue(value, second, 0)
}
