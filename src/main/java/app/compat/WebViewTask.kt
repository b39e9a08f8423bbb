package app.compat

import android.view.View
import com.jalvenix.k1_browser.WebViewActivity
import io.sentry.config.checkUpdate
import io.sentry.config.progressBar

/**
 * Deferred steps of the WebView screen; [kind] selects one: 0 offers a reload while the page is
 * not ready, 1 starts the update check, 2 hides the update progress bar, 3 hides the loading page.
 */
class WebViewTask(
    @JvmField val activity: WebViewActivity,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> if (!activity.pageReady) activity.mFirstReload.visibility = View.VISIBLE
            1 -> {
                val appVersion = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
                } catch (e: Exception) {
                    ""
                }
                checkUpdate(WebViewRef(activity), appVersion, activity.getChannelId(), 0)
            }
            2 -> progressBar?.visibility = View.GONE
            else -> activity.loadingPage.visibility = View.GONE
        }
    }
}
