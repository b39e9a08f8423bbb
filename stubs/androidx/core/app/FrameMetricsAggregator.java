// Stand-in for AndroidX core's frame metrics aggregator (androidx.core.app).
package androidx.core.app;

import android.app.Activity;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FrameMetricsAggregator {
    public final FrameMetricsApi24Impl a = new FrameMetricsApi24Impl();

    public static final class FrameMetricsApi24Impl {
        public final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();
        /**
         * Ignores every frame; AndroidX's listener records each frame's durations.
         */
        public final Window.OnFrameMetricsAvailableListener listener = (window, metrics, dropped) -> { };
    }
}
