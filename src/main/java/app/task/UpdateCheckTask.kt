/*
 * Runs one of two background jobs picked by kind. Kind 0 first runs a GuardedTask on the
 * uploader's event store, then either uploads the event source at once when a network is connected
 * or queues a RetryTask through the guard. On SyncException it reschedules with a higher retry
 * count, and it always calls the completion runnable. Any other kind queries the checkUpdate
 * endpoint on the domain indexed by retryCount and posts TaskDispatcher kind 2 to the main handler
 * to show the update dialog. Every failure moves on to the next domain through checkUpdate with
 * retryCount plus one.
 */
package app.task

import android.content.Context
import android.net.ConnectivityManager

import java.net.HttpURLConnection
import java.net.URL

import io.sentry.config.*

import app.bridge.EventSource
import app.compat.WebViewRef
import app.store.GuardedTask
import app.sync.SyncException
import app.update.AppExecutors

/**
 * retryCount is the attempt number passed on to uploads and, for update checks, the index into
 * AppExecutors.domainList.
 */
class UpdateCheckTask(
    val first: Any?,
    val second: Any?,
    val retryCount: Int,
    val extra: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {

        when (kind) {
            0 -> {
                val uploader = first as EventUploader
                val source = second as EventSource
                val onDone = extra as Runnable
                val guard = uploader.guard

                try {
                    guard.runGuarded(GuardedTask(uploader.eventStore, 2))

                    val connMgr = uploader.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as ConnectivityManager
                    val activeNetwork = connMgr.activeNetworkInfo

                    // Upload right away when a network is connected, else hand over to the guarded queue
                    if (activeNetwork != null && activeNetwork.isConnected) {
                        uploader.upload(source, retryCount)
                    } else {
                        guard.runGuarded(RetryTask(uploader, source, retryCount))
                    }
                } catch (e: SyncException) {
                    // A SyncException schedules the same source again with the retry count raised
                    // by one.
                    uploader.scheduler.schedule(
                        source, retryCount + 1, false
                    )
                } finally {
                    // onDone runs in finally, so it fires after a successful upload, after a
                    // rescheduled SyncException and after any other exception.
                    onDone.run()
                }
            }
            else -> {
                val appVersion = first as String
                val channelId = second as String
                val activityRef = extra as WebViewRef

                try {
                    // Dots are removed and the rest is parsed as an integer, so "1.2.3" becomes
                    // 123; a value that is not numeric after that becomes 0.
                    val versionCode = appVersion.replace(".", "").toIntOrNull() ?: 0
                    val headers: Map<String, String> = mapOf(
                        "Os" to "Android_APP",
                        "App-Version" to versionCode.toString(),
                        "Channel-Id" to channelId
                    )

                    // A trailing slash on the domain is trimmed so the joined URL has exactly one
                    // slash before v1.
                    val checkUpdateUrl = "${AppExecutors.domainList.get(retryCount).trimEnd('/')}/v1/app/checkUpdate?patch_version=0"

                    val url = URL(checkUpdateUrl)

                    with(url.openConnection() as HttpURLConnection) {
                        requestMethod = "GET"
                        connectTimeout = 15_000
                        readTimeout = 15_000

                        for (entry in headers.entries) {
                            setRequestProperty(entry.key, entry.value)
                        }

                        try {
                            connect()
                            val response = readVersionCheckResponse(this)
                            // optInt defaults to 0, so a response without a code field is treated
                            // like a successful one.
                            val code = response.optInt("code", 0)
                            if (code == 0) {
                                val data = response.optJSONObject("data")
                                if (data != null) {
                                    val version = parseVersionInfo(data)

                                    // The dialog is built through the main handler because views
                                    // have to be created on the main thread.
                                    AppExecutors.mainHandler.post(
                                        TaskDispatcher(
                                            activityRef,
                                            version,
                                            2
                                        )
                                    )
                                } else {
                                    checkUpdate(activityRef, appVersion, channelId, retryCount + 1)
                                }
                            } else {
                                // Retry with the next domain on failure
                                checkUpdate(activityRef, appVersion, channelId, retryCount + 1)
                            }
                        } finally {
                            // disconnect() runs in finally on every path, including after the
                            // retries started inside the try.
                            disconnect()
                        }
                    }
                } catch (e: Exception) {
                    // Retry with the next domain on exception
                    checkUpdate(activityRef, appVersion, channelId, retryCount + 1)
                }
            }
        }
    }

}
