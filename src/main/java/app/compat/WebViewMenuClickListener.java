/*
 * Click listener that opens the activity's entry URL in an external browser.
 */
package app.compat;

import android.view.View;

import com.jalvenix.k1_browser.WebViewActivity;

public final class WebViewMenuClickListener implements View.OnClickListener{

    public final int index;
    public final WebViewActivity activity;

    public WebViewMenuClickListener(WebViewActivity webViewActivity, int index) {

        this.index = index;
        this.activity =  webViewActivity;
    }

    @Override public final void onClick(View view) {
        // Case 0 and the default branch make the same call, so the index stored at construction
        // does not change what a click does.
        switch (index) {
            case 0:
                 activity.openInExternalBrowser(activity.entryUrl);
            break;
            default:
                activity.openInExternalBrowser(activity.entryUrl);
        }

    }
}
