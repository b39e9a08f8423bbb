// Stand-in for the Google advertising id client (com.google.android.gms.ads.identifier).
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    // The device's advertising id; none until a caller sets it.
    public static volatile String advertisingId;

    public static Info getAdvertisingIdInfo(Context context) {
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
