/*
 * Turns a payment-result broadcast into one call on the IResponseReceiver given to the
 * constructor. Only the FINISH_PACKAGE action is handled, and its RESULT extra selects
 * showSuccess, showWarning or showCancel. On success, four entries of the transaction map are
 * copied into static fields of FragmentFinishTransaction before showSuccess runs, so the listener
 * can read them.
 */
package id.compro.compass.Transactions.TransactionHistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class ResponseReceiver extends BroadcastReceiver {

	public static final String ACTION_FINISH_PACKAGE  = "FINISH_PACKAGE";
	private static final String RESULT  = "RESULT";
	private static final String MESSAGE = "MESSAGE";
	private static final String TRANSACTION = "com.cashlez.android.api.field.TRANSACTION";


    private IResponseReceiver iResponseUpdater;

    public ResponseReceiver(IResponseReceiver responseReceiver) {
    	this.iResponseUpdater		= responseReceiver;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
		Log.d("a","onReceive123 ");
		if (intent.getAction().equals(ACTION_FINISH_PACKAGE)) {
			String result = intent.getExtras().getString(RESULT);
			String message = intent.getExtras().getString(MESSAGE);
			
			// A missing RESULT extra is handled as a cancel, and the MESSAGE passed to showCancel
			// may then be null.
			if (result == null)
				result = "Cancel";
			
			switch (result){
			case "Success" :
				StringBuilder responseStringBuilder = new StringBuilder();
				// The transaction extra is treated as a String-to-String map. A key missing from
				// it yields null, which is appended as the text "null".
				HashMap<String,String> transactionData = (HashMap) intent.getSerializableExtra(TRANSACTION);

				for(ResponseDataEnum rde : ResponseDataEnum.values()){
					if(rde.getValue().matches("com.cashlez.android.api.field.RESPONSE_CODE")){
						FragmentFinishTransaction.RESPONSE_CODE = transactionData.get(rde.getValue());
					}
					else if(rde.getValue().matches("com.cashlez.android.api.field.CASHLEZ_TRANSACTION_ID")){
						FragmentFinishTransaction.CASHLEZ_TRANSACTION_ID = transactionData.get(rde.getValue());
					}
					else if(rde.getValue().matches("com.cashlez.android.api.field.APPROVAL_STATUS")){
						FragmentFinishTransaction.APPROVAL_STATUS = transactionData.get(rde.getValue());
					}
					else if(rde.getValue().matches("com.cashlez.android.api.field.PAYMENT_TYPE")){
						FragmentFinishTransaction.PAYMENT_TYPE = transactionData.get(rde.getValue());
					}
					// Every enum value adds one line, for example "Response Tag: K, Value: V"
					// followed by a newline, so the text lists all tags in enum order.
					responseStringBuilder.append("Response Tag: " + rde.getValue() + ", " + "Value: " + transactionData.get(rde.getValue()) + "\n");
				}
				this.iResponseUpdater.showSuccess(responseStringBuilder.toString());
				break;
			case "Warning":
				this.iResponseUpdater.showWarning(message);
				break;
			case "Cancel":
				this.iResponseUpdater.showCancel(message);
				break;
			// Any other result string is ignored and no callback is made.
			default:break;
			}

		}
    }
}
