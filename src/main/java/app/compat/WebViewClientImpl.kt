package app.compat

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalvenix.k1_browser.WebViewActivity
import unnamed.LocalizedStrings

/** Keeps the address of the page being loaded; shows the error page when the main frame fails to load. */
class WebViewClientImpl(@JvmField val activity: WebViewActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        activity.pageUrl = url
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) return
        activity.mErrorText.text = LocalizedStrings.get("common_no_network")
        activity.mErrorPage.visibility = View.VISIBLE
    }
}
