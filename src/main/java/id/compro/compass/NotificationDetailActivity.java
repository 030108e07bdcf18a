/*
 * Shows one notification's page in a WebView. It requests a token with the shared API credentials,
 * then loads the notification URL built from the prefix, the id extra and that token. A bar tracks
 * the load progress.
 */
package id.compro.compass;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class NotificationDetailActivity extends AppCompatActivity implements Sender.AsyncR {
    String value[] = new String[100];
    String key[] = new String[100];
    String token="";
    ProgressBar progress;
    WebView view;
    String prefix, id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        setTitle("Notification Detail");
        progress =  findViewById(R.id.progressBar);
        view = findViewById(R.id.webview);
        String requestedPrefix = getIntent().getStringExtra("prefix");
        // A prefix extra is kept only when it begins with MainActivity.prefix; a missing or
        // different prefix falls back to that base.
        if (requestedPrefix != null && requestedPrefix.startsWith(MainActivity.prefix)) {
            prefix = requestedPrefix;
        } else {
            prefix = MainActivity.prefix;
        }
        // A missing id extra is null and appears as the text null in the query.
        id = getIntent().getStringExtra("id");
        key[0]="email";
        key[1]="password";
        value[0]= MainActivity.emailApi;
        value[1]=MainActivity.passwordApi;
        new Sender(NotificationDetailActivity.this,prefix+"v1/generate-token",2,key,value,NotificationDetailActivity.this).execute();
    }

    @Override
    public void processFinish(String s) {
        // Any failure leaves the WebView empty; a toast says why and the progress bar is hidden.
        try{
            JSONObject obj = new JSONObject(s);
            token = obj.getString("token");

            String url = prefix+"v1/affiliate/showNotification?id="+id+"&token="+token;
            view.loadUrl(url);
            WebSettings webSettings = view.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The chrome client feeds load progress into the bar and hides it on reaching 100.
            view.setWebChromeClient(new MyWebViewClient());
            progress.setProgress(0);

        }catch(Exception e){
            Toast.makeText(NotificationDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the chrome client with progress values from 0 to 100.
     */
    public void setValue(int newValue) {
        progress.setProgress(newValue);
    }

    private class MyWebViewClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
            // Only a full 100 hides the bar; a load that stops short leaves it visible.
            if(newProgress==100){
                progress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the action bar's up arrow, closes this screen.
        finish();
        return true;
    }
}
