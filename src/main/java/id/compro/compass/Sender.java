/*
 * Runs one form-encoded HTTP POST off the UI thread as an AsyncTask. The constructor stores the
 * target, the parallel key and value arrays and the callback; doInBackground builds the body with
 * DataPackager and reads the reply; onPostExecute then passes the result to delegate on the UI
 * thread. Each instance carries one request and keeps nothing between runs. An IOException, or a
 * reply with no readable stream, becomes a null result, so callers must handle null as well as an
 * error page's text.
 */
package id.compro.compass;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the first count key/value pairs, form-encoded by DataPackager, to url, and hands the reply
 * body to delegate.processFinish on the UI thread. With no answer from the server it hands on null.
 */
public class Sender extends AsyncTask<Void, Void, String> {

    /**
     * Receives the reply body with a newline after every line, or null.
     */
    public interface AsyncR {
        void processFinish(String output);
    }

    Context c;
    String urlAddress;
    int count;
    String[] key, value;
    AsyncR delegate;
    /**
     * Names the large posts (register, finish registration); they get a longer read timeout.
     */
    String mark;

    public Sender(Context c, String urlAddress, int count, String[] key, String[] value, AsyncR delegate) {
        // Passes a null mark, which selects the shorter 30 second read timeout.
        this(c, urlAddress, count, key, value, delegate, null);
    }

    public Sender(Context c, String urlAddress, int count, String[] key, String[] value, AsyncR delegate, String mark) {
        this.c = c;
        this.urlAddress = urlAddress;
        this.count = count;
        this.key = key;
        this.value = value;
        this.delegate = delegate;
        this.mark = mark;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Declared outside the try so the finally block can disconnect it after success, after an
        // exception and after the early null return alike.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlAddress).openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(15000);
            // 30000 ms when mark is null, 120000 ms for any non-null mark.
            con.setReadTimeout(mark == null ? 30000 : 120000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String data = new DataPackager(count, key, value).packData();
            OutputStream os = con.getOutputStream();
            // A null packed body is sent as an empty body instead of failing on getBytes.
            os.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            os.close();

            // Codes of 400 and above are read from the error stream, so a 404 or 500 page still
            // reaches the delegate as text; getErrorStream may return null, which gives a null
            // result.
            InputStream is = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            if (is == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line ends, so one is added back to each line; a reply "ok" arrives as
            // "ok\n".
            while ((line = reader.readLine()) != null) {
                response.append(line).append("\n");
            }
            reader.close();
            return response.toString();
        } catch (IOException e) {
            // The address and the exception are logged, and the failure reaches the delegate as
            // null instead of being thrown.
            Log.d("Sender", urlAddress + ": " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String output) {
        // Runs on the UI thread; delegate must be set, and it is called even when output is null.
        delegate.processFinish(output);
    }
}
