/*
 * Back callback that forwards every onBackInvoked to the held activity's handleBack;
 * PackageCompat.registerBackCallback registers it at default priority.
 */
package app.compat;

import android.window.OnBackInvokedCallback;

import com.jalvenix.k1_browser.WebViewActivity;

public final class WebViewBackCallback implements OnBackInvokedCallback {

    public final WebViewActivity activity;

    public WebViewBackCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {

         activity.handleBack();

    }

}
