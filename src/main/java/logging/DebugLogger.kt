package logging

import android.util.Log

/** Logs a message with its detail under a tag. */
object DebugLogger {
    fun log(message: String, detail: String?, tag: String) {
        Log.d(tag, message + detail)
    }

    fun logError(message: String, detail: String?, tag: String) {
        Log.e(tag, message + detail)
    }
}
