/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers. This builder hands what it is given to MidtransSDK.
 */
package com.midtrans.sdk.uikit;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;

public class SdkUIFlowBuilder {
    private Context context;
    private String clientKey;
    private String merchantBaseUrl;
    private TransactionFinishedCallback callback;
    private boolean logEnabled;

    public static SdkUIFlowBuilder init() {
        return new SdkUIFlowBuilder();
    }

    public SdkUIFlowBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SdkUIFlowBuilder setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public SdkUIFlowBuilder setMerchantBaseUrl(String merchantBaseUrl) {
        this.merchantBaseUrl = merchantBaseUrl;
        return this;
    }

    public SdkUIFlowBuilder setTransactionFinishedCallback(TransactionFinishedCallback callback) {
        this.callback = callback;
        return this;
    }

    public SdkUIFlowBuilder enableLog(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public void buildSDK() {
        MidtransSDK.getInstance().setUp(context, clientKey, merchantBaseUrl, callback, logEnabled);
    }
}
