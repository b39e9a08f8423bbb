// Stand-in for AndroidX loader's LoaderManager (androidx.loader.app): its loader callbacks.
package androidx.loader.app;

import android.os.Bundle;

import androidx.loader.content.Loader;

public abstract class LoaderManager {
    // Callbacks of a loader: create, finish, reset.
    public interface LoaderCallbacks {
        Loader onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader loader, Object data);

        void onLoaderReset(Loader loader);
    }
}
