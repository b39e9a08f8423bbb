// Stand-in for the Google Play services availability failure (com.google.android.gms.common).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
