/*
 * Shows one commission record by chaining two requests. onCreateView reads username, url, prefix,
 * userid and id from the fragment arguments, inflates the layout and posts an email and password
 * pair to the url. processFinish uses the flag field to tell the two replies apart. The first
 * reply supplies a token, which is sent with the username and id to prefix +
 * "v1/getCommisionDetail". The second reply's "commission" object fills the period, date and
 * amount views. The arguments must be set before the view is created, because getArguments() is
 * dereferenced with no null check.
 */
package id.compro.compass.Commisions.CommisionReport;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.SQLite.DBHandler;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class FragmentCommisionReportDetail extends Fragment implements Sender.AsyncR{

    /**
     * Kept as a field so that processFinish, which runs after the reply arrives, can look up views
     * in the inflated layout.
     */
    View InputFragmentView;
    String[] value = new String[100];
    String[] key = new String[100];
    String username,urlAddress, userid = "",token = "",prefix = "",id = "",affiliate_url_share = "", TAG = "COM DETAIL";
    DBHandler dbHandler;
    /**
     * Holds 0 while the login reply is awaited and 1 once it has been handled; any other value
     * makes processFinish do nothing.
     */
    int flag = 0;
    TextView
            affiliate_brutto,
            affiliate_level,
            affiliate_netto,
            affiliate_network,
            affiliate_ranking,
            affiliate_sponsored,
            affiliate_url,
            road_to,
            strong_total,
            total_revenue_progress,
            total_revenue_total,
            weak_revenue_progress,
            weak_revenue_total;
    ImageView affiliate_level_image,affiliate_ranking_image;

    CardView

            level_card,
            ranking_card;
    RelativeLayout levelRangkingRelative;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InputFragmentView = inflater.inflate(R.layout.fragment_commission_report,container,false);

        username = getArguments().getString("username");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");
        id = getArguments().getString("id");

        // Only slots 0 and 1 are filled, which matches the count of 2 passed to callSender below.
        key[0] = "email";
        key[1] = "password";
        value[0] = "member@mail.example";
        value[1] = "YOUR_PASSWORD";

        // The request is started before the view is returned, and its reply is handled by
        // processFinish while flag is still 0.
        callSender(urlAddress, 2,key,value);

        return InputFragmentView;

    }

    @Override
    public void processFinish(String output) {

        if (flag==0) {

            try {
                JSONObject object = new JSONObject(output);

                // If "token" is absent, getString throws, the catch below logs it, and the detail
                // request is never sent.
                token = object.getString("token");

                // Fresh arrays are used here, so the login key and value fields keep their
                // contents; three pairs are filled to match the count of 3.
                String[] key_member = new String[100];
                String[] value_member = new String[100];
                key_member[0] = "username";
                key_member[1] = "token";
                key_member[2] = "id";
                value_member[0] = username;
                value_member[1] = token;
                value_member[2] = id;

                // The path is joined to prefix with nothing in between, so prefix must already end
                // with its own separator.
                callSender(prefix + "v1/getCommisionDetail", 3, key_member, value_member);
            }catch (Exception e){
                Log.d("exception 0",e.toString());
            }
            // This runs after the try block, so the flag advances even when the login reply could
            // not be parsed, and any later reply is then read as commission data.
            flag = 1;
        }else if(flag==1){

            try {

                // The reply must hold a top-level "commission" object. All fourteen fields are
                // read before any view is touched, so one missing key throws and leaves every view
                // unchanged.
                JSONObject resultObject = new JSONObject(output);
                JSONObject commissionData = resultObject.getJSONObject("commission");

                String commission_sponsor = commissionData.getString("commission_sponsor");
                String commission_pair = commissionData.getString("commission_pair");
                String commission_leadership = commissionData.getString("commission_leadership");
                String commission_founder = commissionData.getString("commission_founder");
                String commission_product = commissionData.getString("commission_product");
                String commission_bruto = commissionData.getString("commission_bruto");
                String commission_fee = commissionData.getString("commission_fee");
                String commission_tax = commissionData.getString("commission_tax");
                String commission_netto = commissionData.getString("commission_netto");
                String commission_final = commissionData.getString("commission_final");
                String achieved_time = commissionData.getString("achieved_time");
                String scheduled_payment_time = commissionData.getString("scheduled_payment_time");
                String start_date = commissionData.getString("start_date");
                String end_date = commissionData.getString("end_date");


                TextView text_view_commission_period = InputFragmentView.findViewById(R.id.text_view_commission_period);
                // The period is shown as the start and end dates joined by " - ", for example
                // "01-05 - 31-05".
                text_view_commission_period.setText(start_date+" - "+end_date);

                TextView text_view_achieved_date = InputFragmentView.findViewById(R.id.text_view_achieved_date);
                text_view_achieved_date.setText(achieved_time);

                TextView text_view_scheduled_payment_date = InputFragmentView.findViewById(R.id.text_view_scheduled_payment_date);
                text_view_scheduled_payment_date.setText(scheduled_payment_time);

                TextView text_input_personal_sponsor_bonus = InputFragmentView.findViewById(R.id.text_input_personal_sponsor_bonus);
                // The sponsor bonus goes to the view whose id is
                // text_input_personal_sponsor_bonus, not to a text_view_ id like the other fields.
                text_input_personal_sponsor_bonus.setText(commission_sponsor);

                Log.d(TAG, "processFinish123: "+commission_sponsor);

                TextView text_view_daily_pairing_bonus = InputFragmentView.findViewById(R.id.text_view_daily_pairing_bonus);
                text_view_daily_pairing_bonus.setText(commission_pair);

                TextView text_view_leadership_commission = InputFragmentView.findViewById(R.id.text_view_leadership_commission);
                text_view_leadership_commission.setText(commission_leadership);

                TextView text_view_lineage_organization_commission = InputFragmentView.findViewById(R.id.text_view_lineage_organization_commission);
                // commission_product is shown as the lineage organization commission.
                text_view_lineage_organization_commission.setText(commission_product);

                TextView text_view_founder_commission = InputFragmentView.findViewById(R.id.text_view_founder_commission);
                text_view_founder_commission.setText(commission_founder);

                TextView text_view_commission = InputFragmentView.findViewById(R.id.text_view_commission);
                // Gross (bruto) goes to text_view_commission, net (netto) to
                // text_view_commission_total, and final to text_view_commission_total2; tax and
                // fee are shown between them.
                text_view_commission.setText(commission_bruto);

                TextView text_view_commission_tax = InputFragmentView.findViewById(R.id.text_view_commission_tax);
                text_view_commission_tax.setText(commission_tax);

                TextView text_view_commission_fee = InputFragmentView.findViewById(R.id.text_view_commission_fee);
                text_view_commission_fee.setText(commission_fee);

                TextView text_view_commission_total = InputFragmentView.findViewById(R.id.text_view_commission_total);
                text_view_commission_total.setText(commission_netto);

                TextView text_view_commission_total2 = InputFragmentView.findViewById(R.id.text_view_commission_total2);
                text_view_commission_total2.setText(commission_final);

            }catch (Exception e){
                // On any parse failure the views keep whatever text the layout gave them.
                Log.d(TAG, "exception: " + e.toString());
            }

        }
    }

    public void callSender(String url, int count , String[] key, String[] value ) {
        // getActivity() supplies the context, and this fragment is the callback that receives both
        // replies in processFinish.
        Sender sender = new Sender(getActivity(), url, count , key, value ,this);
        sender.execute();
    }
}
