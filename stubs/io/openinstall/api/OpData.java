// Stand-in for the OpenInstall SDK's install data (io.openinstall.api).
package io.openinstall.api;

public class OpData {
    private final String bindData;

    public OpData(String bindData) {
        this.bindData = bindData;
    }

    public String getBindData() {
        return bindData;
    }
}
