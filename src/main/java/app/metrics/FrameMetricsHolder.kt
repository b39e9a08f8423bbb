/*
 * Holds one reference of any type, possibly null, set at construction.
 */
package app.metrics

class FrameMetricsHolder(@JvmField val lazyAggregator: Any?)
