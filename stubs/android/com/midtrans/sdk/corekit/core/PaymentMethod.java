/*
 * Stand-in for the Midtrans SDK (com.midtrans.sdk), because it is not served here and payments need
 * Midtrans' servers. Only the methods the app names.
 */
package com.midtrans.sdk.corekit.core;

public enum PaymentMethod {
    CREDIT_CARD,
    BANK_TRANSFER,
    BANK_TRANSFER_BCA,
    BANK_TRANSFER_PERMATA,
    BCA_KLIKPAY
}
