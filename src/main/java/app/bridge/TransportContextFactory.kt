/*
 * Collects a backend name, priority and extras, then build() turns them into an EventSource.
 * Priority starts at DEFAULT, and build throws IllegalStateException if setBackendName was never
 * called.
 */
package app.bridge

import transport.Priority

// Builder of an EventSource.
class TransportContextFactory private constructor() {
    private var name: String? = null
    var priority: Priority = Priority.DEFAULT
    var extras: ByteArray? = null

    fun setBackendName(backendName: String) {
        name = backendName
    }

    fun build(): EventSource = EventSource(checkNotNull(name) { "Missing backend name" }, priority, extras)

    companion object {
        @JvmStatic
        fun newBuilder() = TransportContextFactory()
    }
}
