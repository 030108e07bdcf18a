/*
 * Callbacks that report a success, warning or cancellation message as text.
 */
package id.compro.compass.Transactions.TransactionHistory;

interface IResponseReceiver {
    void showSuccess(String text);

    void showWarning(String text);

    void showCancel(String text);
}
