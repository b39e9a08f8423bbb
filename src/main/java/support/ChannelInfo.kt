/*
 * Holds a channel string that may be null, together with an integer kind.
 */
package support

class ChannelInfo(@JvmField val channel: String?, @JvmField val kind: Int)
