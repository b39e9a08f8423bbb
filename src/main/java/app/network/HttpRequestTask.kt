/*
 * Runs one attempt in the domain fallback chain on an executor thread: a GET whose outcome becomes
 * a Response. A 2xx result posts TaskDispatcher with the body to the main thread. Any other code,
 * or an exception recorded as code -1, hands off to DomainRequester with index + 1. Attempts
 * therefore run in sequence, each on a pool thread.
 */
package app.network

import app.task.TaskDispatcher
import io.sentry.android.core.N
import io.sentry.hints.j_2
import java.net.HttpURLConnection
import java.net.URL

/**
 * 单次 HTTP 请求任务，失败时按 `index` 顺序尝试列表中的下一个域名。
 */
class HttpRequestTask(
    val url: String,
    val domain: String,
    val index: Int,
    val callback: j_2,
    val domainList: ArrayList<String>
) : Runnable {
    override fun run() {
        val fullUrl = url
        var connection: HttpURLConnection? = null
        val response: Response = try {
            connection = (URL(fullUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                // With 15-second timeouts, one failing domain can take about 30 seconds before the
                // next is tried.
                connectTimeout = 15000
                readTimeout = 15000
                // HttpURLConnection follows redirects only within the same protocol, not between
                // http and https.
                instanceFollowRedirects = true
            }
            val code = connection.responseCode
            // The body is read inside the try, so the disconnect in finally runs only after
            // reading ends.
            val body = readBody(connection, code)
            Response(
                code = code,
                body = body,
                success = code in 200..299
            )
        } catch (e: Exception) {
            N.d("HttpRequest", "GET $fullUrl 请求失败: ${e.message}")
            Response(code = -1, body = e.message, success = false)
        } finally {
            connection?.disconnect()
        }

        if (response.success) {
            DomainRequester.mainHandler.post(
                TaskDispatcher(callback, response, response.body ?: "")
            )
        } else {
            N.r(
                "HttpRequest",
                "Domain Name $domain The request fails, try the next one (code=${response.code})"
            )
            // This run returns after handing off; the next domain is tried in a new task rather
            // than deeper in this stack.
            DomainRequester.requestWithFallback(domainList, callback, index + 1)
        }
    }
    /**
     * 读取响应体字符串，失败时返回 null。
     */
    private fun readBody(connection: HttpURLConnection, responseCode: Int): String? =
        if (responseCode in 200..299) {
            try {
                connection.inputStream.bufferedReader().readText()
            } catch (e: Exception) {
                N.r("HttpRequest", "读取响应体失败: ${e.message}")
                null
            }
        } else {
            try {
                // errorStream can be null, and the result is then null.
                connection.errorStream?.bufferedReader()?.readText()
            } catch (e: Exception) {
                N.r("HttpRequest", "读取响应体失败: ${e.message}")
                null
            }
        }
}
