// Stand-in for the Google sign-in SDK's API-client loader (com.google.android.gms.auth.api.signin.internal).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;

final class zbc extends Loader {
    zbc(Context context, Set<GoogleApiClient> clients) {
    }
}
