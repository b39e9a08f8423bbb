// Stand-in for the Adjust attribution SDK's entry point (com.adjust.sdk).
package com.adjust.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public final class Adjust {
    private static AdjustConfig config;
    private static volatile String adid;

    // The ADID is made once per process, when the SDK is first initialised.
    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) adid = UUID.randomUUID().toString().replace("-", "");
    }

    public static void switchBackToOnlineMode() {
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        listener.onGoogleAdIdRead(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }
}
