/*
 * Fragment that shows the fragment_list_testing layout, inflated against the container for layout
 * params but left for the fragment manager to attach.
 */
package id.compro.compass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ListTesting extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_testing, container, false);
    }
}
