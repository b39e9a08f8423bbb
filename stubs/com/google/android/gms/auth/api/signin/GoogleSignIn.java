// Stand-in for the Google sign-in SDK's entry point (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    // The result intent carries the account's id token under this extra.
    public static final String EXTRA_ID_TOKEN = "idToken";
    // SIGN_IN_CANCELLED: the result intent carries no account.
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) return new Task<>(null, new ApiException(new Status(SIGN_IN_CANCELLED)));
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
