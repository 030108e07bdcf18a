/*
 * Gets a token, then shows the tree page for one user in a WebView and turns taps on its links
 * into a switch to the registration fragment. onCreateView reads the fragment arguments and posts
 * two login pairs to urlAddress through Sender, passing this fragment as the Sender.AsyncR
 * callback. processFinish reads the token from the reply, builds the page URL from prefix,
 * username and token, and loads it. The flag field lets only the first reply do this. While the
 * page loads, the chrome client moves the progress bar, and the WebViewClient cancels every
 * navigation and reads placement data from the tapped URL.
 */
package id.compro.compass.Affiliate.TreeDPB;

import android.graphics.Bitmap;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.compro.compass.Affiliate.TreeViewPSB.FragmentRegisterGetCountry;
import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

/**
 * Shows the tree page in a WebView after getting a token from urlAddress. A tapped link inside the
 * page is not followed; one with a placement opens the registration fragment instead.
 */
public class FragmentDpbTreeWebView  extends Fragment implements Sender.AsyncR
{
    // VIEW OBJECT
    WebView view;
    ProgressBar progress;

    //SENDER
    String urlAddress,username,currentPrice,currentLevelID,currentLevelName,currentSv;
    /**
     * Request field names and their values share an index; only slots 0 and 1 are filled, matching
     * the count of 2 given to Sender.
     */
    String[] value=new String[100];
    String[] key=new String[100];
    String userid="",token="",prefix="";

    //CHECKER
    int flag=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup tempContainer, Bundle savedInstanceState)
    {
        // INFLATE FROM XML LAYOUT
        final View InputFragmentView = inflater.inflate(R.layout.fragment_dpb_tree_web_view, tempContainer, false);
        //BASIC INITIALIZATION FOR DATA ASYNCTASK
        username=getArguments().getString("username");
        userid=getArguments().getString("userid");
        urlAddress=getArguments().getString("url");
        prefix=getArguments().getString("prefix");
        userid=getArguments().getString("userid");
        username=getArguments().getString("username");
        urlAddress=getArguments().getString("url");
        prefix= getArguments().getString("prefix");
        userid= getArguments().getString("userid");

        key[0]="email";
        key[1]="password";
        value[0]="account@mail.example";
        value[1]="PASSWORD_PLACEHOLDER";
        // The reply comes back through processFinish, which is the Sender.AsyncR method this
        // fragment implements.
        Sender sender = new Sender(getActivity(),urlAddress, 2, key, value, this);
        sender.execute();

        progress= (ProgressBar) InputFragmentView.findViewById(R.id.progressBar);
        // processFinish loads the page into this WebView and sets its chrome client, so the field
        // must be assigned before that callback runs.
        view = (WebView) InputFragmentView.findViewById(R.id.webview);
        view.setWebViewClient(webViewClient);

        return InputFragmentView;
    }

    @Override
    public void processFinish(String output)
    {
        // flag becomes 1 after the first reply even if parsing fails, so any later call does
        // nothing and no second page load happens.
        if(flag==0)
        {

            try {

                JSONObject jsonFirstObject = new JSONObject(output);
                // getString throws if the reply has no "token", which lands in the catch and
                // leaves the WebView empty.
                token = jsonFirstObject.getString("token");
                // GET REQUEST
                progress.setMax(100);
                final String url=prefix+"v1/affiliate/dpb-tree?username="+username+"&token="+token;
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(true); // enable javascript
                // The chrome client, not the WebViewClient, reports load progress, which drives
                // the bar.
                view.setWebChromeClient(new MyWebViewClient());
                progress.setProgress(0);
            }
            catch(Exception e)
            {
                Log.d("exception 0",e.toString());
            }
            flag=1;
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URL carries the placement username and position ("0" means left); a link without
            // them opens nothing
            String newUrl=url.substring(url.indexOf("=")+1);
            if(newUrl.indexOf("&")<0)
                return true;

            String placement_username=newUrl.substring(0,newUrl.indexOf("&"));
            // The position is whatever follows the first "=" in newUrl. matches needs the whole
            // string to be "0", so any other value, "00" included, means right.
            String placement_position=newUrl.substring(newUrl.indexOf("=")+1);
            String placementSide="left";
            if(placement_position.matches("0"))
                placementSide="left";
            else
                placementSide="right";


            // PASSING DATA INTO BUNDLE
            Bundle bundle = new Bundle();
            bundle.putString("username",username);
            bundle.putString("userid",userid);
            // The registration fragment gets the generate-token endpoint as its url, built from
            // the same prefix, and keeps the caller's username, userid and prefix.
            bundle.putString("url",prefix+"v1/generate-token");
            bundle.putString("prefix",prefix);
            bundle.putString("placement_username",placement_username);
            bundle.putString("placement_position",placementSide);
            // GO TO REGISTRATION FRAGMENT
            Fragment newFragment = new FragmentRegisterGetCountry();
            newFragment.setArguments(bundle);
            // APPLY TRANSITION FRAGMENT
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace swaps whatever is in content_dashboard, this fragment included, for the
            // registration fragment.
            fragmentTransaction.replace(R.id.content_dashboard, newFragment, "Fragment Dashboard");
            fragmentTransaction.commit();

            // Returning true cancels navigation, so no link in the page is followed; a link with a
            // placement becomes a switch to the registration fragment.
            return true; // then it is not handled by default action
        }
    };

    private class MyWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
            // The bar is hidden once loading reaches 100, and nothing here shows it again.
            if(newProgress==100){
                progress.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Called by the chrome client on each progress change; the value is in the 0–100 range set by
     * setMax in processFinish.
     */
    public void setValue(int s_progress) {
        this.progress.setProgress(s_progress);
    }
}
