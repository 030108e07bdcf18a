/*
 * Turns parallel key and value arrays into a URL-encoded form body such as "a=1&b=2". packData
 * first loads the first count pairs into a JSONObject, then walks its keys, encodes each key and
 * value as UTF-8 and joins the pairs with "&".
 */
package id.compro.compass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPackager {
    /**
     * The constructor swaps these 100-slot defaults for the caller's arrays, which are kept by
     * reference, so later writes by the caller show up in packData.
     */
    String[] passingKey = new String[100], passingValue = new String[100];
    int count;
    public DataPackager(int count, String[] key, String[] value){
        this.passingKey = key;
        this.passingValue = value;
        this.count = count;
    }
    public String packData() {
        int i;
        JSONObject postData = new JSONObject();

        StringBuffer sb = new StringBuffer();
        try {
            for(i=0;i<count;i++) {
                // Because the pairs go through a JSONObject, a repeated key keeps only its last
                // value and a null value drops the key; a count beyond the arrays' length throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                postData.put(passingKey[i], passingValue[i]);
            }

            Boolean firstValue=true;
            Iterator it = postData.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = postData.get(key).toString();
                if (firstValue)
                    firstValue = false;
                else
                    sb.append("&");
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                // URLEncoder turns spaces into "+" and reserved characters into %XX, so the value
                // "a b&c" becomes "a+b%26c".
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
            return sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON or encoding fails, so callers must handle a null
        // body.
        return null;
    }
}
