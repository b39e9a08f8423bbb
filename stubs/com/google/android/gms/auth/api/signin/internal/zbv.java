// Stand-in for the Google sign-in SDK's hub callback token (com.google.android.gms.auth.api.signin.internal).
package com.google.android.gms.auth.api.signin.internal;

final class zbv {
}
