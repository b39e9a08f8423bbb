// Stand-in for the Google Play services API client (com.google.android.gms.common.api).
package com.google.android.gms.common.api;

import java.util.Collections;
import java.util.Set;

public abstract class GoogleApiClient {
    // No client is ever built here, so the process holds none.
    public static Set<GoogleApiClient> getAllClients() {
        return Collections.emptySet();
    }
}
