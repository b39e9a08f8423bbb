/*
 * Holds a shared cached thread pool and a main-thread handler. domainList is the same list object
 * as DomainManager.apiDomains, so domains appended there appear here.
 */
package app.update

import android.os.Handler
import android.os.Looper
import app.network.DomainManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutors {
    @JvmField val executor: ExecutorService = Executors.newCachedThreadPool()
    val mainHandler = Handler(Looper.getMainLooper())
    var domainList = DomainManager.apiDomains
    val configPaths = listOf("/1.json")
}
