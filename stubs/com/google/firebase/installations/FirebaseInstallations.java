// Stand-in for the Firebase installations SDK (com.google.firebase.installations).
package com.google.firebase.installations;

public class FirebaseInstallations {
    // The SDK's background registration step; nothing is registered here.
    public static void d(FirebaseInstallations installations) {
    }
}
