/*
 * Tries getGlobalConfV2 across a domain list, one domain at a time. Each call submits an
 * HttpRequestTask for domainList[index] to a cached thread pool. On failure, that task calls back
 * here with index + 1. Once index passes the end, FallbackExhaustedTask with 2 is posted to the
 * main thread. HttpRequestTask also uses mainHandler to deliver successes.
 */
package app.network

import android.os.Handler
import android.os.Looper
import app.task.FallbackExhaustedTask
import io.sentry.hints.j_2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 域名请求门面，按顺序降级请求 `getGlobalConfV2`。
 */
object DomainRequester {
    val executor: ExecutorService = Executors.newCachedThreadPool()
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 对域名列表进行降级请求。
     */
    fun requestWithFallback(
        domainList: ArrayList<String>,
        callback: j_2,
        index: Int
    ) {
        if (index >= domainList.size) {
            mainHandler.post(FallbackExhaustedTask(callback, 2))
            return
        }

        val domain = domainList[index].trimEnd('/')
        val fullUrl = "$domain/v1/public/getGlobalConfV2"

        val task = HttpRequestTask(
            url = fullUrl,
            domain = domain,
            index = index,
            callback = callback,
            domainList = domainList
        )
        executor.execute(task)
    }
}
