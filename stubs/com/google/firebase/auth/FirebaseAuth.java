// Stand-in for the Firebase auth SDK's entry point (com.google.firebase.auth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Accepts any credential at once; Firebase verifies it server-side.
     */
    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential);
        return new Task<>(currentUser, null);
    }
}
