/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers. It answers UNPAID: every payment flow it is
 * asked to start ends at once, before the call returns, by calling the registered
 * TransactionFinishedCallback with a TransactionResult whose status is "pending" (never a paid one).
 * What was started is recorded for tests: getLastPaymentMethod(), getLastTransactionRequest(),
 * getStartedFlows().
 */
package com.midtrans.sdk.corekit.core;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public class MidtransSDK {
    private static final MidtransSDK INSTANCE = new MidtransSDK();

    private Context context;
    private String clientKey;
    private String merchantBaseUrl;
    private TransactionFinishedCallback callback;
    private boolean logEnabled;
    private UIKitCustomSetting uiKitCustomSetting;
    private TransactionRequest transactionRequest;
    private PaymentMethod lastPaymentMethod;
    private TransactionRequest lastTransactionRequest;
    private int startedFlows;

    private MidtransSDK() {
    }

    public static MidtransSDK getInstance() {
        return INSTANCE;
    }

    /** Called by SdkUIFlowBuilder.buildSDK(). */
    public void setUp(Context context, String clientKey, String merchantBaseUrl,
                      TransactionFinishedCallback callback, boolean logEnabled) {
        this.context = context;
        this.clientKey = clientKey;
        this.merchantBaseUrl = merchantBaseUrl;
        this.callback = callback;
        this.logEnabled = logEnabled;
    }

    public void setUIKitCustomSetting(UIKitCustomSetting setting) {
        this.uiKitCustomSetting = setting;
    }

    public void setTransactionRequest(TransactionRequest request) {
        this.transactionRequest = request;
    }

    public void startPaymentUiFlow(Context context, PaymentMethod paymentMethod) {
        lastPaymentMethod = paymentMethod;
        lastTransactionRequest = transactionRequest;
        startedFlows++;
        if (callback != null) {
            String orderId = transactionRequest != null ? transactionRequest.getOrderId() : null;
            TransactionResponse response = new TransactionResponse(orderId, TransactionResult.STATUS_PENDING,
                    "Transaction is pending");
            callback.onTransactionFinished(new TransactionResult(response, TransactionResult.STATUS_PENDING, false));
        }
    }

    public Context getContext() {
        return context;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getMerchantBaseUrl() {
        return merchantBaseUrl;
    }

    public TransactionFinishedCallback getTransactionFinishedCallback() {
        return callback;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public UIKitCustomSetting getUIKitCustomSetting() {
        return uiKitCustomSetting;
    }

    public TransactionRequest getTransactionRequest() {
        return transactionRequest;
    }

    public PaymentMethod getLastPaymentMethod() {
        return lastPaymentMethod;
    }

    public TransactionRequest getLastTransactionRequest() {
        return lastTransactionRequest;
    }

    public int getStartedFlows() {
        return startedFlows;
    }
}
