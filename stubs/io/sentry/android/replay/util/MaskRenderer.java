// Stand-in for the crash-reporting SDK's replay mask renderer (io.sentry).
package io.sentry.android.replay.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import io.sentry.android.replay.viewhierarchy.g_2;

public class MaskRenderer {
    public void c(Bitmap bitmap, g_2 viewHierarchy, Matrix matrix) {
    }

    public void close() {
    }
}
