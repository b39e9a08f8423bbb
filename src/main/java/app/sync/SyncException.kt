/*
 * An unchecked exception; TaskQueue.runGuarded throws it when its lock times out.
 */
package app.sync

class SyncException(message: String) : RuntimeException(message)
