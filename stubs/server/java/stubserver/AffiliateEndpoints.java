/*
 * Part of the stand-in API server (see StubServer): the endpoints of the registration and personal data.
 * Reads and writes the seed keys "register_*" (seed/affiliate.json); StoreRegister checks the binary slot against
 * "tree_members" and appends the new member to "users" and "tree_members", and the order to "transactions" (keyed by
 * the buyer's username); finishRegis marks the profile completed.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each handler receives the posted form, the user argument and the shared seed data. The handlers
 * treat a non-null user argument as an existing account for the posted username. Registration
 * changes are written straight into the data object, by appending to its arrays and putting keys.
 */
class AffiliateEndpoints {

    /** The fields of a personal data record that v1/getRegisFinishData answers and v1/finishRegis stores. */
    private static final String[] PERSONAL_FIELDS = {"id_type", "id_no", "birth_date", "marriage_status", "bank_id",
            "bank_branch", "account_no", "account_name", "tax_ownership", "tax_name", "tax_no"};

    /** The order fields that the register reply (and the exists check) hands back, by reply key. */
    private static final String[][] REPLY_FIELDS = {{"transactionid", "id"}, {"invoiceno", "transaction_id"},
            {"date", "date"}, {"due_date", "due_date"}, {"payment_redirect_link", "payment_redirect_link"},
            {"hashed_value", "hashed_value"}, {"email", "email"}, {"phone_no", "phone_no"},
            {"first_name", "first_name"}, {"last_name", "last_name"}, {"company_name", "company_name"},
            {"notes", "notes"}};

    /**
     * Maps each path to its handler through StubServer.on. The inline lambdas answer from the user
     * argument alone or defer to availability.
     */
    static void register() {
        StubServer.on("v1/affiliate/get-countries", AffiliateEndpoints::countries);
        StubServer.on("v1/affiliate/get-cities", AffiliateEndpoints::cities);
        StubServer.on("v1/getRegisterPageData", AffiliateEndpoints::registerPage);
        // status_code "1" means the posted username already has an account; "0" means it is free.
        StubServer.on("v1/checkusername", (form, user, data) ->
                new JSONObject().put("status_code", user == null ? "0" : "1"));
        // The domain key wins whenever it is present, even if empty; otherwise subdomain_name is
        // used. If neither key is posted, the name is null, which equalsIgnoreCase never matches,
        // so the answer is available.
        StubServer.on("v1/checkMallDomain", (form, user, data) -> availability(data, "mall",
                form.containsKey("domain") ? form.get("domain") : form.get("subdomain_name")));
        StubServer.on("v1/checkUsernameCai", (form, user, data) -> availability(data, "cai", form.get("username_cai")));
        StubServer.on("v1/check-compro-loyalty-domain", (form, user, data) ->
                availability(data, "loyalty", form.get("subdomain_name")));
        StubServer.on("v1/StoreRegister", AffiliateEndpoints::storeRegister);
        StubServer.on("v1/checkRegisterTransactionExists", AffiliateEndpoints::registerTransactionExists);
        StubServer.on("v1/getRegisFinishData", AffiliateEndpoints::personalData);
        StubServer.on("v1/finishRegis", AffiliateEndpoints::finishRegis);
        // Answers an empty status when no account matches, or else the stored profile_status,
        // which optString gives as empty if it is absent.
        StubServer.on("v1/checkUserProfileStatus", (form, user, data) ->
                new JSONObject().put("status", user == null ? "" : user.optString("profile_status")));
    }

    /** Every country, as a top-level array of {name, id}. */
    static Object countries(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        // Copies only name and id from each country and leaves out the other keys, such as zones.
        // A country without either key makes getString throw.
        JSONArray countries = data.getJSONArray("register_countries");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.getJSONObject(i);
            answer.put(new JSONObject().put("name", country.getString("name")).put("id", country.getString("id")));
        }
        return answer;
    }

    /** The zones of the posted country_id, or a message when there is no such country. */
    static Object cities(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray countries = data.getJSONArray("register_countries");
        for (int i = 0; i < countries.length(); i++) {
            // Ids are compared exactly, as strings. A missing country_id gives null, which equals
            // no id, so the request falls through to the message.
            if (countries.getJSONObject(i).getString("id").equals(form.get("country_id"))) {
                return new JSONObject().put("cities", countries.getJSONObject(i).getJSONArray("zones"));
            }
        }
        return new JSONObject().put("message", "Country not found");
    }

    /** The register page settings, with the country list. */
    static Object registerPage(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject page = data.getJSONObject("register_page");
        // Building the reply from a copy made through the page's string keeps the seed's
        // register_page free of the added countries key.
        return new JSONObject(page.toString()).put("countries", countries(form, user, data));
    }

    /**
     * Checks the list for this kind (mall, cai or loyalty), ignoring case. For example, "Shop"
     * counts as taken when "shop" is listed.
     */
    private static boolean taken(JSONObject data, String kind, String name) throws JSONException {
        JSONArray names = data.getJSONObject("register_names_taken").getJSONArray(kind);
        for (int i = 0; i < names.length(); i++) {
            if (names.getString(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject availability(JSONObject data, String kind, String name) throws JSONException {
        return new JSONObject().put("status", taken(data, kind, name) ? "unavailable" : "available");
    }

    /** Takes a name if it is given. */
    private static void take(JSONObject data, String kind, String name) throws JSONException {
        // Null or empty names are skipped, so callers can pass optional fields. A name already
        // listed is appended again.
        if (name != null && !name.isEmpty()) {
            data.getJSONObject("register_names_taken").getJSONArray(kind).put(name);
        }
    }

    /**
     * Searches the list in order for an exact id. An unknown id ends the request with a 400
     * Refusal instead of returning null.
     */
    private static JSONObject byId(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        throw new StubServer.Refusal(400, "Unknown id " + id);
    }

    /** The charge rate of a payment code for a product, as the register form computes it. */
    private static int rate(JSONObject page, String payment, String product) throws JSONException {
        // The result is a percent, which storeRegister divides by 100. For credit_card, the
        // product codes CFM-01 to CFM-03 get a fixed 3, and other products get the page's
        // credit_card_charge. senangpay falls back to 0 when the page lacks its key, whereas the
        // other keys throw if missing. Any other payment code charges nothing.
        switch (payment) {
            case "credit_card":
                return product.matches("CFM-0[123]") ? 3 : page.getInt("credit_card_charge");
            case "bca_klikpay":
                return page.getInt("bca_klikpay");
            case "cashlez":
                return page.getInt("cashlez_charge");
            case "senangpay":
                return page.optInt("senangpay_charge", 0);
            default:
                return 0;
        }
    }

    /**
     * Stores a new member (a taken username can't be registered, a manual placement needs an existing upline and a
     * free slot) and its order, unpaid, under the buyer's username; answers the order for the finish screen.
     */
    static Object storeRegister(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        // Nothing is stored when the posted username already has an account.
        if (user != null) {
            return new JSONObject().put("message", "Username already exist");
        }
        // affiliate_username is read as the upline, which matters only for a manual placement.
        // placement_type must be posted, because equals is called on it.
        String upline = form.get("affiliate_username");
        if (form.get("placement_type").equals("manual")) {
            // The upline is looked up through StubServer.user. The user argument belongs to the
            // new username, not to the upline.
            if (StubServer.user(upline) == null) {
                return new JSONObject().put("message", "Placement username not found");
            }
            // The binary tree's members hold the slots.
            JSONArray members = data.getJSONArray("tree_members");
            // A slot counts as taken when any member has this upline and this side. For example,
            // posting position "0" refuses when the upline already has a member on the left.
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).getString("upline").equals(upline)
                        && members.getJSONObject(i).getString("side").equals(side(form))) {
                    return new JSONObject().put("message", "Placement is not available");
                }
            }
        }
        JSONObject page = data.getJSONObject("register_page");
        // Both ids must exist in the page's lists, or byId refuses with a 400. This happens before
        // anything is stored.
        JSONObject product = byId(page.getJSONArray("products"), form.get("product_id"));
        JSONObject payment = byId(page.getJSONArray("payments"), form.get("payment_id"));
        int price = product.getInt("member_price");
        JSONArray addOns = page.getJSONArray("additional_id");
        // additional_order is a list of add-on ids separated by #. Each id is matched against
        // additional_id, and its index picks the amount in additional_price. Unknown ids add
        // nothing, and an id listed twice adds twice. For example, a member_price of 500000 with
        // "A#B", where A costs 50000 and B costs 20000, gives 570000.
        for (String id : form.get("additional_order").split("#")) {
            for (int i = 0; i < addOns.length(); i++) {
                if (addOns.getString(i).equals(id)) {
                    price += page.getJSONArray("additional_price").getInt(i);
                }
            }
        }
        // The charge is integer math, so the result is truncated, and price times rate is computed
        // in int before the division. For example, 570000 at 3 gives 17100, and 999 at 3 gives 29
        // (2997/100).
        int charge = price * rate(page, payment.getString("code"), product.getString("code")) / 100;

        JSONArray users = data.getJSONArray("users");
        // The new userid is one more than the highest stored one. optInt reads both string and
        // number ids and treats a missing id as 0. With ids 1, 7 and 3, the new member gets 8.
        int userid = 0;
        for (int i = 0; i < users.length(); i++) {
            userid = Math.max(userid, users.getJSONObject(i).optInt("userid"));
        }
        String username = form.get("username");
        // The level, sv_status and bv_status come from the product; sv_status is active only when
        // product_sv is above 0. The profile starts as incomplete until finishRegis runs.
        users.put(new JSONObject().put("username", username).put("password", form.get("password"))
                .put("userid", String.valueOf(userid + 1)).put("email", form.get("email"))
                .put("fullname", (form.get("first_name") + " " + form.get("last_name")).trim())
                .put("level", product.getString("level")).put("role", "member").put("profile_status", "incomplete")
                .put("sv_status", product.getInt("product_sv") > 0 ? "active" : "inactive")
                .put("bv_status", product.getInt("product_bv") > 0 ? "active" : "inactive")
                .put("is_compro_loyalty_registered", "0").put("is_compro_mall_registered", "0"));
        // Only a manual placement records an upline and a side. An automatic one leaves both
        // empty, so it occupies no slot in the check above.
        boolean manual = form.get("placement_type").equals("manual");
        // The new member shows in the buyer's trees: under the buyer as sponsor, and at its binary slot.
        data.getJSONArray("tree_members").put(new JSONObject().put("key", String.valueOf(userid + 1))
                .put("username", username).put("full_name", (form.get("first_name") + " " + form.get("last_name")).trim())
                .put("level", product.getString("level")).put("ranking", "Member")
                .put("join_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("sponsor", form.get("sponsor_name")).put("upline", manual ? upline : "").put("side", manual ? side(form) : "")
                .put("province_name", "").put("city_name", "").put("self_sv", 0).put("self_bv", 0).put("self_revenue", 0));
        JSONObject ppob = data.optJSONObject("transaction_ppob_accounts"); // read by v1/checkPPOBUsername
        // The mapping is stored only when the seed has the PPOB key and ppob_username is not
        // empty. ppob_username must still be posted, because isEmpty is called on it.
        if (ppob != null && !form.get("ppob_username").isEmpty()) {
            ppob.put(username, form.get("ppob_username"));
        }
        // These names become taken for later availability checks; take skips any that are empty.
        take(data, "mall", form.get("mall_domain"));
        take(data, "cai", form.get("cai_username"));

        // The transactions object is created on the first order, so the getJSONObject call after
        // it cannot fail.
        if (!data.has("transactions")) {
            data.put("transactions", new JSONObject());
        }
        JSONObject transactions = data.getJSONObject("transactions");
        // Order numbers start at 1001, and the order takes the first TRX code that no buyer uses.
        // With TRX1001 and TRX1002 stored, the new order is TRX1003. A gap is filled first.
        int next = 1001;
        while (findOrder(transactions, "transaction_id", "TRX" + next) != null) {
            next++;
        }
        Date now = new Date();
        String code = "TRX" + next;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each order starts as waiting and is due one day (86400000 ms) after now. The redirect
        // link and hashed_value are derived from the code alone; hashed_value is the hex form of
        // the code's String hash.
        JSONObject order = new JSONObject().put("id", String.valueOf(next)).put("transaction_id", code).put("username", username)
                .put("product_name", product.getString("name")).put("price", price)
                .put("payment_type", payment.getString("name")).put("payment_charge", charge)
                .put("currency", page.getString("currency")).put("status", "waiting").put("order_type", "Registration")
                .put("date", format.format(now)).put("due_date", format.format(new Date(now.getTime() + 86400000L)))
                .put("total_sv", product.getInt("product_sv")).put("total_bv", product.getInt("product_bv"))
                .put("first_name", form.get("first_name")).put("last_name", form.get("last_name"))
                .put("company_name", form.get("company_name")).put("email", form.get("email"))
                .put("phone_no", form.get("phone_no")).put("notes", page.getString("register_note"))
                .put("payment_redirect_link", "https://portal.example/payment/" + code)
                .put("hashed_value", Integer.toHexString(code.hashCode()));
        // The order is filed under sponsor_name rather than the new username.
        // registerTransactionExists finds it through the order's own username field instead.
        String buyer = form.get("sponsor_name");
        if (!transactions.has(buyer)) {
            transactions.put(buyer, new JSONArray());
        }
        transactions.getJSONArray(buyer).put(order);
        return reply(order).put("message", "success");
    }

    /**
     * Copies each field in REPLY_FIELDS from the order under its reply key. get throws if the
     * order lacks any of them.
     */
    private static JSONObject reply(JSONObject order) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String[] field : REPLY_FIELDS) {
            answer.put(field[0], order.get(field[1]));
        }
        return answer;
    }

    /** "exists" with the stored order of the posted (new member's) username, or "not_exists". */
    static Object registerTransactionExists(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        // A seed without a transactions key is treated as having no orders.
        JSONObject transactions = data.has("transactions") ? data.getJSONObject("transactions") : new JSONObject();
        // Searches every buyer's list for an order whose username field matches. That field holds
        // the new member's name, and the first match wins.
        JSONObject order = findOrder(transactions, "username", form.get("username"));
        return order == null ? new JSONObject().put("status", "not_exists") : reply(order).put("status", "exists");
    }

    /** The binary tree's side of the posted placement position: "0" is the left one, "1" the right. */
    private static String side(Map<String, String> form) {
        // Any value other than "0" counts as right, including a missing position.
        return "0".equals(form.get("placement_position")) ? "left" : "right";
    }

    /** The first stored order (of any buyer) whose field has this value, or null. */
    private static JSONObject findOrder(JSONObject transactions, String field, String value) throws JSONException {
        // Each buyer's value must be an array, or getJSONArray throws. optString gives an empty
        // string for a missing field.
        for (Iterator<String> buyers = transactions.keys(); buyers.hasNext(); ) {
            JSONArray orders = transactions.getJSONArray(buyers.next());
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).optString(field).equals(value)) {
                    return orders.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The stored personal data of the posted username ("null" where nothing is stored), and the banks. */
    static Object personalData(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        // optJSONObject gives null for an unknown username, and then every field in the answer is
        // the string "null".
        JSONObject stored = data.getJSONObject("register_personal_data").optJSONObject(form.get("username"));
        // The banks object is copied through its string, so the fields added below don't change
        // the seed.
        JSONObject answer = new JSONObject(data.getJSONObject("register_banks").toString());
        List<String> fields = new ArrayList<>(Arrays.asList(PERSONAL_FIELDS));
        // The picture fields are always answered here. finishRegis only stores them when their
        // change flag is "1".
        fields.addAll(Arrays.asList("profile_picture", "id_image", "tax_no_image"));
        for (String field : fields) {
            // A stored record that lacks a field also answers "null", because that is the
            // optString default.
            answer.put(field, stored == null ? "null" : stored.optString(field, "null"));
        }
        return answer;
    }

    /**
     * Stores the posted personal data (and each picture sent), takes the loyalty and mall subdomains, and marks the
     * profile completed.
     */
    static Object finishRegis(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        // Here the user argument is the account being finished. Its profile_status and
        // registration flags are changed in place.
        if (user == null) {
            return new JSONObject().put("message", "User not found");
        }
        String loyalty = form.get("compro_loyalty_subdomain");
        String mall = form.get("compro_mall_subdomain");
        // Both subdomain fields must be posted, but empty ones are not checked. Because && binds
        // tighter than ||, either taken name refuses the request before anything is stored.
        if (!loyalty.isEmpty() && taken(data, "loyalty", loyalty) || !mall.isEmpty() && taken(data, "mall", mall)) {
            return new JSONObject().put("message", "Domain is unavailable");
        }
        JSONObject personal = data.getJSONObject("register_personal_data");
        JSONObject stored = personal.optJSONObject(user.getString("username"));
        if (stored == null) {
            stored = new JSONObject();
            personal.put(user.getString("username"), stored);
        }
        // Every personal field is overwritten from the form. A field that is not posted gives
        // null, and JSONObject.put with null removes the key, so personalData then answers "null"
        // for it.
        for (String field : PERSONAL_FIELDS) {
            stored.put(field, form.get(field));
        }
        String[][] pictures = {{"profileChange", "profile_picture", "profileImage"},
                {"ktpChange", "id_image", "ktpImage"}, {"npwpChange", "tax_no_image", "npwpImage"}};
        // A picture is stored only when its flag is "1", and then both of its keys are written.
        // For example, ktpChange "1" writes id_image and ktpImage and leaves the other pictures as
        // they were.
        for (String[] picture : pictures) {
            if ("1".equals(form.get(picture[0]))) {
                stored.put(picture[1], form.get(picture[1])).put(picture[2], form.get(picture[2]));
            }
        }
        // Subdomains are taken and flags set only after the checks have passed, so a refused
        // request changes nothing.
        if (!loyalty.isEmpty()) {
            take(data, "loyalty", loyalty);
            user.put("is_compro_loyalty_registered", "1");
        }
        if (!mall.isEmpty()) {
            take(data, "mall", mall);
            user.put("is_compro_mall_registered", "1");
        }
        // The status is set to completed whatever was posted; checkUserProfileStatus then answers
        // completed.
        user.put("profile_status", "completed");
        return new JSONObject().put("message", "Updated");
    }
}
