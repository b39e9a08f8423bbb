/*
 * WebChromeClient that logs each load-progress step and, while the activity's page is not yet
 * ready, mirrors that progress onto the progress bar it was built with.
 */
package app.compat;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalvenix.k1_browser.WebViewActivity;
import com.jalvenix.k1_browser.view.ImageProgressBar;

import io.sentry.android.core.N;

public final class WebViewChromeClient extends WebChromeClient {

    public final WebViewActivity activity;
    public final ImageProgressBar progressBar;


    public WebViewChromeClient(WebViewActivity webViewActivity, ImageProgressBar imageProgressBar) {
        super();
        this.activity = webViewActivity;
        this.progressBar = imageProgressBar;
    }

    @Override public final void onProgressChanged(WebView view, int newProgress) {
        N.d("onProgressChanged", "onProgressChanged: " + newProgress);
        // Once pageReady is true, the bar no longer moves, so later progress events only reach the
        // log.
        if (!activity.pageReady) {
            // newProgress runs 0-100 and the bar takes a fraction, e.g. 45 gives 0.45f.
            progressBar.setProgress((float)newProgress / 100.0F);
        }

    }
}
