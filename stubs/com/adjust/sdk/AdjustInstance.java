// Stand-in for the Adjust SDK's instance (com.adjust.sdk).
package com.adjust.sdk;

import android.content.Context;

public class AdjustInstance {
    // The SDK's deferred preference-saving step; nothing is kept here.
    public static void a(Context context) {
    }
}
