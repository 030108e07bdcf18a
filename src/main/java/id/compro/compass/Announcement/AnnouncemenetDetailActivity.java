/*
 * Shows one announcement in a WebView. onCreate posts a two-field login form to the generate-token
 * endpoint under the prefix passed in the intent. processFinish reads the token from the reply and
 * loads the detail page for the intent's id with that token in the query string. The ProgressBar
 * follows page loading through MyWebViewClient and is hidden once progress reaches 100.
 */
package id.compro.compass.Announcement;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class AnnouncemenetDetailActivity extends AppCompatActivity implements Sender.AsyncR {
    String id, prefix;

    /**
     * Parallel arrays where key[i] pairs with value[i]; only slots 0 and 1 are filled, matching
     * the count 2 passed to Sender.
     */
    String[] value=new String[100];
    String[] key=new String[100];
    String token="";


    ProgressBar progress;
    WebView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcemenet_detail);
        this.setTitle("Announcement Detail");

        progress = findViewById(R.id.progressBar);
        view = findViewById(R.id.webview);

        prefix = getIntent().getStringExtra("prefix");;
        id = getIntent().getStringExtra("id");

        key[0]="email";
        key[1]="password";

        value[0] = "api.user@mail.example";
        value[1] = "YOUR_API_PASSWORD";

        // Passes this activity as the AsyncR callback, so processFinish handles the token reply.
        Sender s = new Sender(AnnouncemenetDetailActivity.this, prefix + "v1/generate-token", 2, key, value, AnnouncemenetDetailActivity.this);
        s.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is not inspected, so every menu item closes this screen.
        finish();
        return true;
    }

    @Override
    public void processFinish(String output) {
        // If the reply has no "token" or fails to parse, no page loads; a toast says why and the
        // bar is hidden.
        try {
            JSONObject jObj = new JSONObject(output);
            token = jObj.getString("token");

            // prefix is joined with no separator, so it must end in "/"; prefix "p/" with id "7"
            // gives "p/v1/affiliate/showAnnouncementDetail?id=7&token=" followed by the token.
            String url = prefix + "v1/affiliate/showAnnouncementDetail?id=" + id + "&token=" + token;
            view.loadUrl(url);
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebChromeClient(new MyWebViewClient());
            // Resets the bar so the chrome client's reports start from zero.
            progress.setProgress(0);
        }
        catch (Exception e) {
            Toast.makeText(AnnouncemenetDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            progress.setVisibility(View.GONE);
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

            if(newProgress == 100) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }
}
