/*
 * Shows a date picker dialog that opens on the current date and writes the chosen date into the
 * hosting activity's input_bod text view. onCreateDialog passes this fragment as the listener, so
 * onDateSet runs when the user confirms a date.
 */
package id.compro.compass;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class BlankFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final Calendar calendar = Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this,year,month,day);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The host activity's layout must contain input_bod; otherwise findViewById returns null
        // and setText throws.
        TextView inputBod = getActivity().findViewById(R.id.input_bod);
        // The date is read back from the picker, not from the callback arguments; DatePicker
        // months are zero-based, so month 2 is shown as "Month: 3".
        inputBod.setText("Year: "+view.getYear()+" Month: "+(view.getMonth()+1)+" Day: "+view.getDayOfMonth());
    }
}
