// Stand-in for the crash-reporting SDK's JSON object writer (io.sentry), which the app also uses as
// its Google sign-in callback: b is the wait dialog, c the bridge, and r reports a failure.
package io.sentry.internal.debugmeta;

import android.app.Dialog;

import app.network.NativeBridge;
import io.sentry.ILogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class c_2 {
    public final Object b;
    public final Object c;
    private final JSONObject json = new JSONObject();
    private String name;

    public c_2(Object dialog, Object bridge) {
        this.b = dialog;
        this.c = bridge;
    }

    public c_2() {
        this(null, null);
    }

    /** Sign-in failed: closes the wait dialog and tells the page the code and message. */
    public void r(int code, String message) {
        NativeBridge bridge = (NativeBridge) c;
        bridge.activity.runOnUiThread(() -> ((Dialog) b).dismiss());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("isSuccess", false);
        map.put("code", code);
        map.put("message", message);
        bridge.runScript("nativeGoogleSignInSuccess", map);
    }

    public c_2 q(String name) {
        this.name = name;
        return this;
    }

    public c_2 x(ILogger logger, Object value) throws JSONException {
        Object wrapped = JSONObject.wrap(value);
        json.put(name, wrapped != null ? wrapped : String.valueOf(value));
        return this;
    }

    public c_2 A(String value) throws JSONException {
        json.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
