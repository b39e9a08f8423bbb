/*
 * Receives the value returned by a WebView script evaluation and writes it to the debug log.
 */
package app.adjust;

import android.util.Log;
import android.webkit.ValueCallback;

public final class AdidCallback implements ValueCallback<String> {
  public AdidCallback() { }

  @Override
  public final void onReceiveValue(String result) {
    Log.d("AdjustUtils", "JS updateAdid result: " + result);
  }
}
