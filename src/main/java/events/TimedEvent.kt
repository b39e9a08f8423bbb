/*
 * Pairs an event type code with a timestamp, both fixed at construction.
 */
package events

class TimedEvent(@JvmField val type: Int, @JvmField val timestamp: Long)
