package app.compat;

import android.view.View;

import com.jalvenix.k1_browser.view.ImageProgressBar;

import io.sentry.config.a_2;

public final class ProgressUpdater implements Runnable {

    public final float progress;

    public ProgressUpdater(float progress) {
        this.progress = progress;
    }

    @Override public final void run() {

         // The static field may be null, so each use checks it separately.
         View view = a_2.progressBar;
         if  (view != null) {
             view.setVisibility(View.VISIBLE);
         }

         ImageProgressBar progressBar = a_2.progressBar;
         if  (progressBar != null) {
             progressBar.setProgress(progress);
         }

    }
}
