package tasks

import app.compat.WebViewRef
import app.update.AppExecutors
import io.sentry.config.fetchConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Requests the config path at [urlIndex] from [baseUrl] and saves the body to [cachePath]; on any
 * failure the next path is tried.
 */
class ConfigRequestTask(
    val baseUrl: String,
    val cachePath: String,
    val urlIndex: Int,
    val webViewRef: WebViewRef,
    val kind: Int
) : Runnable {
    override fun run() {
        try {
            val connection = URL(baseUrl.trimEnd('/') + AppExecutors.configPaths[urlIndex]).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    File(cachePath).writeBytes(connection.inputStream.use { it.readBytes() })
                    return
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
        }
        fetchConfig(webViewRef, baseUrl, cachePath, urlIndex + 1)
    }
}
