/*
 * Fragment whose view is only the fragment_testing1 layout, inflated without attaching because the
 * fragment manager adds it to the container.
 */
package id.compro.compass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentTesting1 extends Fragment {
    String urlAddress;
    String []value= new String[100];
    String []key=new String[100];
    String token="", prefix="", username="";
    int flag=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_testing1, container, false);
        return view;
    }
}
