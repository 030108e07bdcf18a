/*
 * Shows an announcement page for the user in a WebView. onCreateView reads its arguments and posts
 * the token form to the "url" argument. The first processFinish reply supplies the token, which
 * goes with the username into the AnnouncementWebView page URL. A ProgressDialog stays up until
 * the WebViewClient reports the page finished.
 */
package id.compro.compass.Announcement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class FragmentAnnouncementWebView extends Fragment implements Sender.AsyncR {


    String username, urlAddress, prefix, currentPrice, currentSv, currentLevelName, currentLevelID;

    String[] value = new String[100];
    String[] key = new String[100];
    String userid = "", token = "";

    int flag = 0;

    ProgressBar progress;
    WebView view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dpb_tree_web_view, container, false);

        // Requires arguments holding username, userid, url and prefix.
        username = getArguments().getString("username");
        userid = getArguments().getString("userid");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");

        username = getArguments().getString("username");
        urlAddress = getArguments().getString("url");
        prefix = getArguments().getString("prefix");
        userid = getArguments().getString("userid");

        key[0] = "email";
        key[1] = "password";

        value[0] = "api.user@mail.example";
        value[1] = "YOUR_API_PASSWORD";

        Sender s = new Sender(getActivity(), urlAddress, 2, key, value, this);
        s.execute();

        // processFinish uses progress and view, so both must be assigned before the reply is
        // handled.
        progress = rootView.findViewById(R.id.progressBar);
        view = rootView.findViewById(R.id.webview);

        return rootView;

    }

    @Override
    public void processFinish(String output) {
        // Only the first reply is handled. flag becomes 1 after the try, so later replies are
        // ignored even if this one failed.
        if (flag == 0) {
            try {
                JSONObject jObj = new JSONObject(output);
                token = jObj.getString("token");

                progress.setMax(100);

                // prefix is joined with no separator, so it must end in "/"; prefix "p/" with
                // username "ann" gives "p/v1/affiliate/AnnouncementWebView?username=ann&token="
                // followed by the token.
                String url = prefix + "v1/affiliate/AnnouncementWebView?username=" + username + "&token=" + token;
                final ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage("Please wait Loading...");
                pd.show();

                // The inline bar is hidden at once, and the dialog signals loading instead.
                progress.setVisibility(View.GONE);
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(true);

                // Links load inside this WebView; returning true marks each URL as handled here.
                view.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading ( WebView view, String url){
                        view.loadUrl(url);
                        return true;

                    }

                    // Called when all page resources loaded
                    @Override
                    public void onPageFinished(WebView view, String url) {

                        System.out.println("on finish");
                        // onPageFinished can fire more than once, for example on redirects, so the
                        // dialog is dismissed only while it is still showing.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                });
                progress.setProgress(0);

            } catch (Exception exception) {
                Log.d("exception 0", exception.toString());
            }
            flag = 1;



        }
    }


    /**
     * Forwards load progress, from 0 to 100, to the bar and hides the bar at 100.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);

            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }



}
