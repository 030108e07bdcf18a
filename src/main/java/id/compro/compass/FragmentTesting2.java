/*
 * Fragment that only inflates fragment_testing2 and returns it unattached, since the fragment
 * manager adds the view to its container itself.
 */
package id.compro.compass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentTesting2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_testing2, container, false);
        return view;
    }
}
