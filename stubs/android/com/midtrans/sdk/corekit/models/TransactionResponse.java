/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers. It is the gateway's reply carried by a
 * TransactionResult; MidtransSDK only ever makes a "pending" one.
 */
package com.midtrans.sdk.corekit.models;

public class TransactionResponse {
    private final String orderId;
    private final String transactionStatus;
    private final String statusMessage;

    public TransactionResponse(String orderId, String transactionStatus, String statusMessage) {
        this.orderId = orderId;
        this.transactionStatus = transactionStatus;
        this.statusMessage = statusMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
