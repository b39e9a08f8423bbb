// Stand-in for the crash-reporting SDK's window manager spy (io.sentry): b the global window
// manager, c its views field, both found by reflection.
package io.sentry.android.replay;

import java.lang.reflect.Field;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class z_2 {
    public static final Lazy<Object> b = LazyKt.lazy(() -> {
        try {
            return Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    });

    public static final Lazy<Object> c = LazyKt.lazy(() -> {
        try {
            Field field = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    });
}
