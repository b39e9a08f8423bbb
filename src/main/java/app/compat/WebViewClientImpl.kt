package app.compat

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalvenix.k1_browser.WebViewActivity
import unnamed.LocalizedStrings

/** Shows the error page when the main frame fails to load. */
class WebViewClientImpl(@JvmField val activity: WebViewActivity) : WebViewClient() {
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) return
        activity.mErrorText.text = LocalizedStrings.get("common_no_network")
        activity.mErrorPage.visibility = View.VISIBLE
    }
}
