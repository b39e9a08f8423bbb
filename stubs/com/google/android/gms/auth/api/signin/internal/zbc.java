// Stand-in for the Google sign-in SDK's API-client loader (com.google.android.gms.auth.api.signin.internal).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import androidx.loader.content.e_2;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;

final class zbc extends e_2 {
    zbc(Context context, Set<GoogleApiClient> clients) {
    }
}
