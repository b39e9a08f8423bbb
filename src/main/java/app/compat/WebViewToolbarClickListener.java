/*
 * Toolbar click listener that asks the activity to reload its page, passing along the progress bar
 * given at construction.
 */
package app.compat;

import android.view.View;

import com.jalvenix.k1_browser.WebViewActivity;
import com.jalvenix.k1_browser.view.ImageProgressBar;

public final class WebViewToolbarClickListener implements View.OnClickListener {

    public final int index;
    public final WebViewActivity activity;
    public final ImageProgressBar progressBar;

    public WebViewToolbarClickListener(WebViewActivity activity, ImageProgressBar imageProgressBar, int index) {
        this.index = index;
        this.activity =  activity;
        this.progressBar = imageProgressBar;
    }

    @Override public final void onClick(View view) {
        // Both branches call reloadPage with the same bar, so any index gives the same reload.
        switch (index) {
            case 0:
                activity.reloadPage(progressBar);
            break;
            default:
               activity.reloadPage(progressBar);
        }
    }
}
