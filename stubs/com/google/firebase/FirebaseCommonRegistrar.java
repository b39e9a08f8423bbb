// Stand-in for the Firebase common SDK's registrar version extractors (com.google.firebase).
package com.google.firebase;

import android.content.Context;
import android.os.Build;

public class FirebaseCommonRegistrar {
    public static String a(Context context) {
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }

    public static String b(Context context) {
        return String.valueOf(context.getApplicationInfo().minSdkVersion);
    }

    public static String c(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String d(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
