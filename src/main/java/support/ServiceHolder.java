/*
 * Declares a single accessor through which an implementer hands out its IBinder.
 */
package support;

import android.os.IBinder;

public interface ServiceHolder {
    IBinder getBinder();
}
