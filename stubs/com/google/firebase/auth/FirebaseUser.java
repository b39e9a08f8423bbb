// Stand-in for the Firebase auth SDK's signed-in user (com.google.firebase.auth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {
    private final AuthCredential credential;

    FirebaseUser(AuthCredential credential) {
        this.credential = credential;
    }

    // The Firebase token is made from the Google id token the user signed in with.
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = "fb." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(credential.idToken.getBytes(StandardCharsets.UTF_8));
        return new Task<>(new GetTokenResult(token), null);
    }
}
