// Stand-in for the Google sign-in SDK's hub activity (com.google.android.gms.auth.api.signin.internal).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;

public class SignInHubActivity extends Activity {
    /**
     * Never assigned here; the SDK's activity stores sign-in results.
     */
    private int resultCode;
    private Intent resultData;

    static int zba(SignInHubActivity activity) {
        return activity.resultCode;
    }

    static Intent zbb(SignInHubActivity activity) {
        return activity.resultData;
    }
}
