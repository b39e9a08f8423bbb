// Stand-in for the OpenInstall SDK's error (io.openinstall.api).
package io.openinstall.api;

public class OpError {
    private final String errorMsg;

    public OpError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
