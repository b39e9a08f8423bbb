// Stand-in for the crash-reporting SDK's static helpers (io.sentry): map copy, recursive delete,
// hint creation, file stream wrapping and error capture.
package io.sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class W2 {
    public static <K, V> Map<K, V> E(Map<K, V> map) {
        return map == null ? null : new HashMap<>(map);
    }

    public static boolean m(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) m(child);
        }
        return file.delete();
    }

    public static Hint l(Object typeCheckHint) {
        return new Hint();
    }

    public static OutputStream j(FileOutputStream stream, File file) {
        return stream;
    }

    public static void k(Throwable throwable) {
    }
}
