/*
 * Part of the stand-in API server (see StubServer): the endpoints of the home screen, profile, notifications, files.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;


class HomeEndpoints {

    /** The fields of v1/update-profile stored as posted (onOffNotif is stored as OnOffNotif, as v1/profile answers it). */
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "id_type", "id_no", "address",
            "province_id", "city_id", "zip_code", "birth_date", "marriage_status", "gender", "phone_no"};

    static void register() {
        StubServer.on("v1/dashboard", HomeEndpoints::dashboard);
        StubServer.on("v1/registerPushNotifToken", HomeEndpoints::registerPushKey);
        StubServer.on("v1/affiliate/send/email/verification", HomeEndpoints::sendVerification);
        StubServer.on("v1/affiliate/email/request/change", HomeEndpoints::requestEmailChange);
        StubServer.on("v1/affiliate/show-zones-revenue", (form, user, data) -> revenue(form, data, "home_zones_revenue", "zones"));
        StubServer.on("v1/affiliate/show-countries-revenue", (form, user, data) -> revenue(form, data, "home_countries_revenue", "countries"));
        StubServer.on("v1/profile", HomeEndpoints::profile);
        StubServer.on("v1/update-profile", HomeEndpoints::updateProfile);
        StubServer.on("v1/affiliate/remove-profile-picture", HomeEndpoints::removePicture);
        StubServer.on("v1/getNotification", HomeEndpoints::notifications);
        StubServer.on("v1/affiliate/showNotification", HomeEndpoints::notificationPage);
        StubServer.on("v1/affiliate/getResourcesFile", HomeEndpoints::resourceFilesPage);
        // The images the seed names, at the paths the app loads them from (uploads are added as they come).
        JSONObject data = StubServer.data();
        JSONObject profiles = data.optJSONObject("home_profiles");
        for (Iterator<String> names = profiles.keys(); names.hasNext(); ) {
            String username = names.next();
            JSONObject profile = profiles.optJSONObject(username);
            picture("v1/getPublicImage/", profile.optString("profile_picture"));
            picture("v1/getImage/" + username + "/", profile.optString("id_image"));
        }
        JSONObject homes = data.optJSONObject("home_dashboard");
        for (Iterator<String> names = homes.keys(); names.hasNext(); ) {
            JSONObject home = homes.optJSONObject(names.next());
            picture("v1/image/level/", home.optString("level_image_url"));
            picture("v1/image/ranking/", home.optString("ranking_image_url"));
            JSONArray rewards = home.optJSONArray("campaign_rewards");
            for (int i = 0; rewards != null && i < rewards.length(); i++) {
                picture("v1/image/campaign/", rewards.optJSONObject(i).optString("image"));
            }
        }
    }

    /** The home summary of the posted username, with the email and picture of its profile. */
    static Object dashboard(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        String username = form.get("username");
        JSONObject answer = new JSONObject(own(data, "home_dashboard", username).toString());
        JSONObject profile = data.getJSONObject("home_profiles").optJSONObject(username);
        if (profile != null) {
            answer.put("email_status", profile.get("email_status")).put("gender", profile.get("gender"))
                    .put("profile_picture", profile.get("profile_picture"));
        }
        if (user != null) {
            answer.put("user_email", user.getString("email"));
        }
        return answer;
    }

    /** Keeps the device's push key (in core's "push_keys", which v1/deleteTokenWhenLogout clears) for a known userid. */
    static Object registerPushKey(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("userid").equals(form.get("userid")) && form.get("key") != null) {
                data.getJSONObject("push_keys").put(form.get("key"), new JSONObject().put("userid", form.get("userid"))
                        .put("deviceid", form.getOrDefault("deviceid", "")));
                return message("Push notification key registered");
            }
        }
        throw new StubServer.Refusal(404, "Unknown user id");
    }

    static Object sendVerification(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        if (own(data, "home_profiles", form.get("username")).optString("email_status").equals("verified")) {
            return message("Your email is already verified");
        }
        emailRequest(data, form.get("username"), "verification");
        return message("A verification link has been sent to " + user.getString("email"));
    }

    static Object requestEmailChange(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        own(data, "home_profiles", form.get("username"));
        emailRequest(data, form.get("username"), "change");
        return message("A link to change your email has been sent to " + user.getString("email"));
    }

    /** The user's zones or countries revenue; a user with none gets a failed status and a message. */
    static Object revenue(Map<String, String> form, JSONObject data, String key, String field) throws JSONException {
        JSONArray rows = data.getJSONObject(key).optJSONArray(String.valueOf(form.get("username")));
        if (rows == null) {
            return new JSONObject().put("status", "failed").put("message", "No " + field + " revenue yet");
        }
        return new JSONObject().put("status", "success").put(field, rows);
    }

    /** The stored profile, its email and sv status from the user, and the place lists its spinners show. */
    static Object profile(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject(own(data, "home_profiles", form.get("username")).toString());
        answer.put("email", user.getString("email"));
        if (user.has("sv_status")) {
            answer.put("sv_status", user.get("sv_status"));
        }
        JSONObject places = data.getJSONObject("home_places");
        column(answer, places.getJSONArray("countries"), "countryid", "id", "countryname", "name");
        column(answer, places.getJSONArray("provinces"), "provincesid", "id", "provincesname", "name");
        column(answer, places.getJSONArray("cities"), "cityid", "id", "cityname", "name");
        return column(answer, places.getJSONArray("cities"), "provinceid", "province_id", "provinceid", "province_id");
    }

    /** Stores the posted fields, and the pictures marked as changed (Base64) under names the image paths answer. */
    static Object updateProfile(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        String username = form.get("username");
        JSONObject profile = own(data, "home_profiles", username);
        for (String field : PROFILE_FIELDS) {
            if (form.containsKey(field)) {
                profile.put(field, form.get(field));
            }
        }
        if (form.containsKey("onOffNotif")) {
            profile.put("OnOffNotif", form.get("onOffNotif"));
        }
        if (!form.getOrDefault("country_id", "").isEmpty()) {
            profile.put("nationality_id", form.get("country_id"));
        }
        if ("1".equals(form.get("profileChange"))) {
            profile.put("profile_picture", upload(data, "v1/getPublicImage/", username + "-photo.jpg", form.get("profileImage")));
        }
        if ("1".equals(form.get("ktpChange"))) {
            profile.put("id_image", upload(data, "v1/getImage/" + username + "/", username + "-id.jpg", form.get("ktpImage")));
        }
        return message("Your profile has been updated");
    }

    static Object removePicture(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        own(data, "home_profiles", form.get("username")).put("profile_picture", JSONObject.NULL);
        return message("Your profile picture has been removed");
    }

    static Object notifications(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        if (user == null) {
            throw new StubServer.Refusal(404, "Unknown user");
        }
        JSONArray list = data.getJSONObject("home_notifications").optJSONArray(user.getString("username"));
        return new JSONObject().put("notificationList", list != null ? list : new JSONArray());
    }

    /** The page of one notification (by "id"), as its WebView shows it. */
    static Object notificationPage(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject all = data.getJSONObject("home_notifications");
        for (Iterator<String> names = all.keys(); names.hasNext(); ) {
            JSONArray list = all.getJSONArray(names.next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject notification = list.getJSONObject(i);
                if (notification.getString("id").equals(form.get("id"))) {
                    return "<html><body><h1>" + notification.getString("name") + "</h1><p>"
                            + notification.getString("created_at") + "</p><p>" + notification.getString("description")
                            + "</p></body></html>";
                }
            }
        }
        throw new StubServer.Refusal(404, "No notification " + form.get("id"));
    }

    /** The resource files page of the posted username (sent as a query parameter). */
    static Object resourceFilesPage(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        if (user == null) {
            throw new StubServer.Refusal(404, "Unknown user");
        }
        JSONArray files = data.getJSONObject("home_resource_files").optJSONArray(user.getString("username"));
        StringBuilder page = new StringBuilder("<html><body><h1>Resource Files</h1><ul>");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            page.append("<li><a href=\"").append(file.getString("url")).append("\">").append(file.getString("name")).append("</a></li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private static JSONObject own(JSONObject data, String key, String username) throws JSONException {
        JSONObject record = data.getJSONObject(key).optJSONObject(String.valueOf(username));
        if (record == null) {
            throw new StubServer.Refusal(404, "No record for " + username);
        }
        return record;
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("status", "success").put("message", message);
    }

    private static void emailRequest(JSONObject data, String username, String type) throws JSONException {
        JSONObject requests = data.getJSONObject("home_email_requests");
        if (!requests.has(username)) {
            requests.put(username, new JSONArray());
        }
        requests.getJSONArray(username).put(new JSONObject().put("type", type).put("date", LocalDate.now().toString()));
    }

    /** Puts two of the rows' fields as the parallel arrays the app reads. */
    private static JSONObject column(JSONObject answer, JSONArray rows, String idName, String idField, String nameName,
                                     String nameField) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            ids.put(rows.getJSONObject(i).getString(idField));
            names.put(rows.getJSONObject(i).getString(nameField));
        }
        return answer.put(idName, ids).put(nameName, names);
    }

    private static String upload(JSONObject data, String path, String name, String base64) throws JSONException {
        if (base64 == null || base64.isEmpty()) {
            throw new StubServer.Refusal(400, "No picture sent");
        }
        data.getJSONObject("home_pictures").put(name, base64.replaceAll("\\s", ""));
        picture(path, name);
        return name;
    }

    /** Answers path+name with the uploaded picture of that name, or else a tiny black one. */
    private static void picture(String path, String name) {
        if (name.isEmpty()) {
            return;
        }
        StubServer.onOpen(path + name, (form, user, data) -> {
            String uploaded = data.getJSONObject("home_pictures").optString(name);
            if (!uploaded.isEmpty()) {
                return Base64.getDecoder().decode(uploaded);
            }
            return StubServer.png(0x000000);
        });
    }
}
