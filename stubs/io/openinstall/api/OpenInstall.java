// Stand-in for the OpenInstall install-attribution SDK's entry point (io.openinstall.api).
package io.openinstall.api;

import android.content.Context;

public class OpenInstall {
    // The install's bind data (JSON text), empty until a caller sets it.
    public static volatile String bindData = "";
    // When set, getInstallParam reports this error instead of the bind data.
    public static volatile OpError error;

    private static final OpenInstall instance = new OpenInstall();

    public static OpenInstall getInstance() {
        return instance;
    }

    public void start(Context context) {
    }

    public void getInstallParam(int timeoutSeconds, ResultCallBack<OpData> callback) {
        OpError failure = error;
        if (failure != null) {
            callback.onError(failure);
        } else {
            String data = bindData;
            callback.onResult(new OpData(data == null ? "" : data));
        }
    }
}
