// Stand-in for the host monitoring platform's SDK: what the host passes to onTest.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.AdapterConfig;

/**
 * The configuration to test, and the error message the adapter leaves for the host.
 */
public class TestParam {
    private final AdapterConfig adapterConfig;
    private String errorMsg;

    public TestParam(AdapterConfig adapterConfig) {
        this.adapterConfig = adapterConfig;
    }

    public AdapterConfig getAdapterConfig() {
        return adapterConfig;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
