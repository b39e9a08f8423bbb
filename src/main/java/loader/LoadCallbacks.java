// Callbacks of a loader: create, finish, reset.
package loader;

import android.os.Bundle;

import androidx.loader.content.e_2;

public interface LoadCallbacks {
    e_2 onCreateLoader(int id, Bundle args);

    void onLoadFinished(e_2 loader, Object data);

    void onLoaderReset(e_2 loader);
}
