// Stand-in for the OpenInstall SDK's result callback (io.openinstall.api).
package io.openinstall.api;

public interface ResultCallBack<T> {
    void onResult(T data);

    void onError(OpError error);
}
