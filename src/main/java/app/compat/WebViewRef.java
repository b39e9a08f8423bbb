package app.compat;

import app.task.TaskRunner;
import com.jalvenix.k1_browser.WebViewActivity;

/**
 * Holds a strong reference to the activity while the wrapper is reachable.
 */
public final class WebViewRef{

    public final WebViewActivity activity;

    public WebViewRef(WebViewActivity activity) {

        this.activity = activity;
    }

    // The page said it finished loading: run the page-ready step.
    public void onPageFinished() {
        new TaskRunner(this, 6).run();
    }
}
