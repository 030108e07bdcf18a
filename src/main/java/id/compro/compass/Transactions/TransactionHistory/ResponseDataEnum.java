package id.compro.compass.Transactions.TransactionHistory;

/**
 * The keys of the Cashlez result map that ResponseReceiver copies out, one constant per key.
 */
public enum ResponseDataEnum {
    RESPONSE_CODE("com.cashlez.android.api.field.RESPONSE_CODE"),
    CASHLEZ_TRANSACTION_ID("com.cashlez.android.api.field.CASHLEZ_TRANSACTION_ID"),
    APPROVAL_STATUS("com.cashlez.android.api.field.APPROVAL_STATUS"),
    PAYMENT_TYPE("com.cashlez.android.api.field.PAYMENT_TYPE");

    private final String value;

    ResponseDataEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
