// Stand-in for the Adjust SDK's Google advertising id callback (com.adjust.sdk).
package com.adjust.sdk;

public interface OnGoogleAdIdReadListener {
    void onGoogleAdIdRead(String googleAdId);
}
