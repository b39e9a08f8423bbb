/*
 * Runnable that shows the progress bar in AppHelper.progressBar and sets it to the fraction given
 * at construction.
 */
package app.compat;

import android.view.View;

import com.jalvenix.k1_browser.view.ImageProgressBar;

import io.sentry.config.AppHelper;

public final class ProgressUpdater implements Runnable {

    public final float progress;

    public ProgressUpdater(float progress) {
        this.progress = progress;
    }

    @Override public final void run() {

         // The static field is read and null-checked separately for each step, so a bar that is
         // null is skipped rather than dereferenced.
         View view = AppHelper.progressBar;
         if  (view != null) {
             view.setVisibility(View.VISIBLE);
         }

         ImageProgressBar progressBar = AppHelper.progressBar;
         if  (progressBar != null) {
             progressBar.setProgress(progress);
         }

    }
}
