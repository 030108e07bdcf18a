/*
 * Fragment that only inflates the registration confirmation layout, with no views bound and no
 * data filled in.
 */
package id.compro.compass.Affiliate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

public class FragmentConfirmRegister extends Fragment implements Sender.AsyncR {
    View InputFragmentView, notificationCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        InputFragmentView = inflater.inflate(R.layout.activity_confirm_register2,
                container, false);
        return InputFragmentView;
    }
    /**
     * Empty callback, so any Sender response delivered to this fragment is ignored.
     */
    @Override
    public void processFinish(String result) {}

}
