package app.bridge

import transport.Priority

// A transport source: the backend its events go to, their priority and extra data.
class EventSource(@JvmField val name: String, @JvmField val priority: Priority, @JvmField val extras: ByteArray?)
