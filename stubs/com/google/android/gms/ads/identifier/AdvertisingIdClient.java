// Stand-in for the Google advertising id client (com.google.android.gms.ads.identifier).
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    // The device's advertising id; none until a caller sets it.
    public static volatile String advertisingId;

    // Set by a caller to make the lookup fail, as it does without Play services.
    public static volatile RuntimeException failure;

    public static Info getAdvertisingIdInfo(Context context) {
        if (failure != null) throw failure;
        return new Info(advertisingId);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
