package app.compat;

import com.jalvenix.k1_browser.WebViewActivity;

/**
 * Holds a strong reference to the activity while the wrapper is reachable.
 */
public final class WebViewRef{

    public final WebViewActivity activity;

    public WebViewRef(WebViewActivity activity) {

        this.activity = activity;
    }
}
