/*
 * Loads the country and city choices for an affiliate registration and passes the chosen pair on
 * to the Dashboard activity. Every server call goes through Sender, and each reply comes back to
 * processFinish, which reads the shared flag to know which request it answers. The chain is: token
 * (flag 1), then the country list (flag 2); choosing a country runs token (flag 3), then the city
 * list (flag 4). The id lists hold the server ids in the same order as the spinner rows, so a
 * spinner position maps straight to an id.
 */
package id.compro.compass.Affiliate.TreeViewPSB;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import id.compro.compass.Dashboard;
import id.compro.compass.R;
import id.compro.compass.Sender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRegisterGetCountry extends Fragment implements Sender.AsyncR{
    View InputFragmentView;
    /**
     * Overwritten by each token reply; a city request uses the token from the reply just before
     * it.
     */
    String token = "";
    String username,urlAddress,placement_username,placement_position,userid,prefix="";
    Button btnConfirm;
    LinearLayout linSelectCity;

    Spinner spCountry,spCity;
    String TAG = "FRAGMENT COUNTRY";
    /**
     * Tells processFinish which request the next reply answers. 1 is the first token, 2 the
     * countries, 3 the token after a country choice, 4 the cities. After the cities 99 is set, and
     * that matches no branch.
     */
    int flag = 1;
    /**
     * Index i holds the id of the country shown at spinner position i.
     */
    List<String> countryID = new ArrayList<String>();
    /**
     * Index i holds the id of the city shown at spinner position i, with "other" as the last
     * entry.
     */
    List<String> cityID = new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InputFragmentView = inflater.inflate(R.layout.fragment_register_get_country, container, false);
        // getArguments returns null when no Bundle was set, so the fragment must be built with a
        // Bundle holding these keys.
        Bundle arguments = this.getArguments();

        username = arguments.getString("username");
        userid = arguments.getString("userid");
        urlAddress = arguments.getString("url");
        prefix = arguments.getString("prefix");
        placement_username = arguments.getString("placement_username");
        placement_position = arguments.getString("placement_position");
        String[] keys = {"email","password"};
        String[] values = {"service@mail.example","YOUR_PASSWORD_HERE"};
        String url = prefix + "v1/generate-token";
        // Starts the chain while flag is still 1, so the reply is read as the token for the
        // country list request.
        callSender(url,2,keys,values);

        btnConfirm = (Button)InputFragmentView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCountry();
            }
        });
        spCountry = (Spinner) InputFragmentView.findViewById(R.id.spinner_choose_country);
        // A spinner also reports the item it selects on its own once an adapter is set, so filling
        // the country list leads here and loads the cities of the first country.
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // a country was selected: fetch a new token, then load its cities
                String[] keys = {"email", "password"};
                String[] values = {"service@mail.example", "YOUR_PASSWORD_HERE"};
                String url = prefix + "v1/generate-token";
                callSender(url, 2, keys, values);
                // With flag 3, the token reply goes on to request cities rather than the country
                // list again.
                flag = 3;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCity = (Spinner) InputFragmentView.findViewById(R.id.spinner_choose_city);

        linSelectCity = (LinearLayout)InputFragmentView.findViewById(R.id.lin_select_city);

        return InputFragmentView;
    }

    /**
     * Both spinners need a selection and their id lists loaded. Each spinner position indexes the
     * matching id list; until both lists hold the selected rows (before they load, or after a
     * failed or message-only zone reply), confirm does nothing.
     */
    public void submitCountry(){
        // A selected position of -1 means the spinner has no selection.
        if (spCountry.getSelectedItemPosition() < 0 || spCity.getSelectedItemPosition() < 0 || spCity.getSelectedItemPosition() >= cityID.size())
            return;
        String c = countryID.get(spCountry.getSelectedItemPosition());
        String ci = cityID.get(spCity.getSelectedItemPosition());
        ((Dashboard) getActivity()).gotoFragmentRegisterAffiliate(c,ci,placement_username,placement_position);
    }

    @Override
    public void processFinish(String result) {
        // a reply that arrives after the user left this screen has no screen to fill
        if (getActivity() == null) return;
        // Gets the first token and uses it, with the username, to ask for the countries.
        if(flag == 1){
            try {
                //parsing from 1st call sender: generate token
                JSONObject tokenResult = new JSONObject(result);
                token = tokenResult.getString("token");

                //call from 2nd call sender: get list country
                String[] keys = {"usename", "token"};
                String[] values = {username, token};
                String url = prefix + "v1/affiliate/get-countries";
                // Set before the call so the country reply is handled by the branch below.
                flag = 2;
                callSender(url, 2, keys, values);
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error when getting country list: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else if(flag == 2){
            try {
                //parsing from call sender: get list country
                List<String> listCountryName = new ArrayList<String>();
                // The reply is expected to be a JSON array of objects with "name" and "id". The
                // name goes to the spinner and the id to countryID at the same index.
                JSONArray listCountryJson = new JSONArray(result);
                for(int i=0 ; i<listCountryJson.length() ; i++){
                    JSONObject t = listCountryJson.getJSONObject(i);
                    listCountryName.add(t.getString("name"));
                    countryID.add(t.getString("id"));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, listCountryName);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spCountry.setAdapter(dataAdapter);
            }catch(Exception e){
                Toast.makeText(getContext(), "Error when populating country: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else if(flag == 3){
            try {
                //parsing the token generated after a country was selected
                JSONObject tokenResult = new JSONObject(result);
                token = tokenResult.getString("token");
                //request the city list of the selected country
                String[] keys = {"token","country_id"};
                // The selected spinner position indexes countryID, because both were filled from
                // the same array in the same order.
                String[] values = {token,countryID.get(spCountry.getSelectedItemPosition())};
                String url = prefix + "v1/affiliate/get-cities";
                //set the flag so that the on returning will continue
                callSender(url, 2, keys, values);
                flag = 4;
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error when getting city zone: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else if(flag == 4){
            //the city list may be loaded again after changing the country, so reset it
            cityID.clear();

            try {
                List<String> listCityName = new ArrayList<String>();
                // The reply is either an object with "message", shown as a toast with the city
                // spinner left as it was, or an object with a "cities" array.
                JSONObject listCityJsonMain = new JSONObject(result);
                //first is to check if we have message
                if(listCityJsonMain.has("message")){
                    Toast.makeText(getContext(), listCityJsonMain.getString("message"), Toast.LENGTH_LONG).show();
                }else {
                    JSONArray listCityJson = listCityJsonMain.getJSONArray("cities");

                    // With no cities the selector is hidden, but "OTHER ZONES" is still added
                    // below, so cityID holds only "other".
                    if(listCityJson.length() <= 0){
                        linSelectCity.setVisibility(View.GONE);
                    }else{
                        linSelectCity.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < listCityJson.length(); i++) {

                        JSONObject t = listCityJson.getJSONObject(i);
                        listCityName.add(t.getString("name"));
                        cityID.add(t.getString("id"));
                    }

                    // For example, two cities A and B give the rows A, B, OTHER ZONES. Position 2
                    // then maps to "other" in cityID.
                    listCityName.add("OTHER ZONES");//we always have other zone
                    cityID.add("other");

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listCityName);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spCity.setAdapter(dataAdapter);
                }
            }catch(Exception e){
                Toast.makeText(getContext(), "Error when populating zone: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Also set after a parse failure, so a late reply does nothing until the next country
            // choice sets flag 3 again.
            flag = 99;
        }
    }

    /**
     * count is passed to Sender unchanged, and every call here uses 2.
     */
    public void callSender(String url, int count, String[] keyValList, String[] valueValList){
        // Passing this fragment as the callback is what routes the reply to processFinish.
        Sender sender = new Sender(getActivity(),
                url,
                count,keyValList,valueValList,this);
        sender.execute();
    }
}
