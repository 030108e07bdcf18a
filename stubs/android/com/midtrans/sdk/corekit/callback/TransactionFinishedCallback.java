/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers.
 */
package com.midtrans.sdk.corekit.callback;

import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public interface TransactionFinishedCallback {
    void onTransactionFinished(TransactionResult result);
}
