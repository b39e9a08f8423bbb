// Stand-in for the analytics SDK's client (analytics).
package analytics;

import android.util.Log;

import org.json.JSONObject;

public class AnalyticsClient {
    private final String token;

    public AnalyticsClient(String token) {
        this.token = token;
    }

    public boolean hasOptedOut() {
        return false;
    }

    public void track(String eventName, JSONObject properties, boolean isAutomaticEvent) {
        Log.i("AnalyticsClient", "[" + token + "] " + eventName + " " + properties);
    }
}
