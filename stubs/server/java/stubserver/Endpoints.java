/*
 * Part of the stand-in API server (see StubServer): what each endpoint answers, from the server's data.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Endpoints {

    /** The fields of a user that v1/login hands back; "level" is the member type. */
    private static final String[] LOGIN_FIELDS = {"username", "userid", "email", "profile_status",
            "is_compro_loyalty_registered", "is_compro_mall_registered", "fullname", "level", "city",
            "bv_status", "sv_status"};

    static void register() {
        StubServer.onOpen("v1/generate-token", Endpoints::generateToken);
        StubServer.on("v1/deleteTokenWhenLogout", Endpoints::deleteTokenWhenLogout);
        StubServer.on("v1/getAppVersion", Endpoints::appVersion);
        StubServer.on("v1/login", Endpoints::login);
        HomeEndpoints.register();
        AffiliateEndpoints.register();
        AffiliateProfileEndpoints.register();
        CommissionEndpoints.register();
        TransactionEndpoints.register();
    }

    /** A fresh token for a known service account (each email/password pair the app posts). */
    static Object generateToken(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray accounts = data.getJSONArray("service_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("email").equals(form.get("email"))
                    && account.getString("password").equals(form.get("password"))) {
                return new JSONObject().put("token", StubServer.newToken());
            }
        }
        throw new StubServer.Refusal(401, "Unknown service account");
    }

    /** Forgets the push key (posted as "key") wherever it is registered, and answers the app version. */
    static Object deleteTokenWhenLogout(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject keys = data.optJSONObject("push_keys");
        if (keys != null) {
            keys.remove(String.valueOf(form.get("key")));
        }
        return version(data);
    }

    /** The app version, and the login state and statuses of the posted username. */
    static Object appVersion(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject answer = version(data);
        if (user == null) {
            return answer.put("login_status", "logout").put("profile_status", "");
        }
        answer.put("login_status", user.optString("login_status", "login"));
        for (String field : new String[]{"profile_status", "bv_status", "sv_status"}) {
            if (user.has(field)) {
                answer.put(field, user.get(field));
            }
        }
        return answer;
    }

    /** Checks the password; a user whose role is limited gets status "user_role". */
    static Object login(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        if (user == null || !user.optString("password").equals(form.get("password"))) {
            return new JSONObject().put("status", "failed").put("message", "Incorrect username or password");
        }
        if (user.optString("role").equals("limited")) {
            return new JSONObject().put("status", "user_role")
                    .put("message", "Your account has limited access. Please use the web member area.");
        }
        JSONObject answer = new JSONObject().put("status", "success").put("message", "Success");
        for (String field : LOGIN_FIELDS) {
            if (user.has(field)) {
                answer.put(field, user.get(field));
            }
        }
        return answer;
    }

    private static JSONObject version(JSONObject data) throws JSONException {
        JSONObject app = data.getJSONObject("app");
        return new JSONObject().put("version_code", app.getString("version_code"))
                .put("version_name", app.getString("version_name"));
    }
}
