/*
 * Schedules the game APK download when invoked as a Kotlin no-argument callback. It reads the URL
 * from the held ForceUpdateModel and hands it to a BackgroundTask on the shared executor, along
 * with a target file in the activity's cache and a WebViewRef to the activity, so invoke returns
 * at once.
 */
package app.compat;

import com.jalvenix.k1_browser.WebViewActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.tasks.BackgroundTask;
import app.update.AppExecutors;
import app.update.ForceUpdateModel;

import java.io.File;

// Downloads the game APK into the cache directory on a background executor
public final class GameApkDownloader implements Function0<Unit> {
    public final WebViewActivity activity;
    public final ForceUpdateModel request;

    public GameApkDownloader(WebViewActivity activity, final ForceUpdateModel request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Unit invoke() {
        final String downloadUrl = request.downloadUrl;
        // The name is fixed, so each invocation writes to the same cache file.
        File apkFile = new File(activity.getCacheDir(), "k1_game.apk");
        WebViewRef activityRef = new WebViewRef(activity);
        AppExecutors.executor.execute(new BackgroundTask(apkFile, downloadUrl, activityRef, 1));

        return Unit.INSTANCE;
    }
}
