// Stand-in for the Google sign-in SDK's client (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Signs nothing out; returns an already successful task.
     */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
