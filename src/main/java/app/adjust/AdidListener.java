/*
 * Adjust SDK callback whose result is shared through static AppHelper fields, which AdidTimerTask
 * later reads from the same adId field.
 */
package app.adjust;

import android.content.SharedPreferences;

import com.adjust.sdk.OnAdidReadListener;

import io.sentry.config.AppHelper;

import kotlin.text.StringsKt;

/**
 * Keeps the trimmed Adjust ADID in memory and stores it in shared preferences.
 */
public final class AdidListener implements OnAdidReadListener {
  @Override
  public final void onAdidRead(String id) {
    // A null id is stored as the empty string, so this path never puts null into adId.
    String raw = (id != null) ? StringsKt.trim((CharSequence) id).toString() : "";
    AppHelper.adId = raw;
    // The in-memory value is set first, so it still updates when preferences are not yet
    // available.
    if (AppHelper.prefs == null) return;
    SharedPreferences.Editor edit = AppHelper.prefs.edit();
    if (edit == null) return;
    SharedPreferences.Editor put = edit.putString("adjust_id", raw);
    if (put != null) put.apply();
  }
}
