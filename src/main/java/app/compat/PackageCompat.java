/*
 * Static wrappers for the typed PackageManager flag objects, Bundle parcel lookup, package lookup
 * and back-callback registration, each passing fixed arguments. registerBackCallback hooks a
 * WebViewBackCallback in at default priority, so system back events reach the activity.
 */
package app.compat;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.window.OnBackInvokedDispatcher;

public abstract class PackageCompat {

    public static PackageManager.ApplicationInfoFlags applicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static Object getDialogIntent(Bundle savedInstanceState) {
        return savedInstanceState.getParcelable("dialog.intent", PendingIntent.class);
    }

    public static void getPackageInfoCompat(PackageManager packageManager, String packageName, PackageManager.PackageInfoFlags pkgFlags) throws PackageManager.NameNotFoundException {
        // The PackageInfo is discarded; the only outcome a caller sees is whether
        // NameNotFoundException is thrown for an absent package.
        packageManager.getPackageInfo(packageName, pkgFlags);
    }

    public static void registerBackCallback(final OnBackInvokedDispatcher dispatcher, final WebViewBackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
