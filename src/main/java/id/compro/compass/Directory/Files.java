/*
 * Shows a resources file page in a WebView once a token has been fetched. onCreate posts fixed
 * login fields to the token endpoint. processFinish builds the getResourcesFile URL from the
 * prefix extra, the "id" extra and the token, then loads it. The inner client reports load
 * progress to the bar and hides it when loading completes.
 */
package id.compro.compass.Directory;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.compro.compass.R;
import id.compro.compass.Sender;

import org.json.JSONObject;

public class Files extends AppCompatActivity implements Sender.AsyncR {
    WebView view;
    String prefix;
    String[] value = new String[100];
    String[] key = new String[100];
    String token = "";
    String id;
    ProgressBar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        setTitle("");
        progress = findViewById(R.id.progressBar);
        view = findViewById(R.id.webview);
        prefix = getIntent().getStringExtra("prefix");
        id = getIntent().getStringExtra("id");

        key[0]= "email";
        key[1]="password";
        value[0]="account@mail.example";
        value[1] = "<PASSWORD>";
        //request
        Sender process= new Sender(Files.this, prefix+"v1/generate-token",2,key,value,this);
        process.execute();
    }
    @Override
    public void processFinish(String output) {
        try {
            JSONObject json = new JSONObject(output);
            token = json.getString("token");
            // The "id" extra is sent as the username query value, appended as it is along with the
            // token.
            String url = prefix+"v1/affiliate/getResourcesFile?username="+id+"&token="+token;
            this.view.loadUrl(url);
            this.view.getSettings().setJavaScriptEnabled(true);
            this.view.setWebChromeClient(new MyWebViewClient());
            // Starts the bar from zero; onProgressChanged moves it forward from here.
            progress.setProgress(0);
        } catch (Exception e) {
            Toast.makeText(Files.this, e.getMessage(), Toast.LENGTH_LONG).show();
            // No page load will follow a failed token reply, so the bar is hidden here rather than
            // at 100.
            progress.setVisibility(android.view.View.GONE);
        }
    }
    /**
     * Called from the inner client on every progress report from the page load.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
    /**
     * Extends WebChromeClient, the client type that receives onProgressChanged.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            Files.this.setValue(progress);
            super.onProgressChanged(view, progress);
            // 100 means the page has finished loading; the bar stays hidden after that.
            if(progress == 100) {
                Files.this.progress.setVisibility(android.view.View.GONE);
            }
        }
    }
}
