/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers. MidtransSDK only ever makes a "pending"
 * result that carries a response and is not canceled.
 */
package com.midtrans.sdk.corekit.models.snap;

import com.midtrans.sdk.corekit.models.TransactionResponse;

public class TransactionResult {
    public static final String STATUS_PENDING = "pending";

    private final TransactionResponse response;
    private final String status;
    private final boolean transactionCanceled;

    public TransactionResult(TransactionResponse response, String status, boolean transactionCanceled) {
        this.response = response;
        this.status = status;
        this.transactionCanceled = transactionCanceled;
    }

    public TransactionResponse getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public boolean isTransactionCanceled() {
        return transactionCanceled;
    }
}
