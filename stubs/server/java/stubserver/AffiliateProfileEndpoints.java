/*
 * Part of the stand-in API server (see StubServer): the endpoints of the profile tabs, genealogy, sponsors and announcements.
 * They answer from the seed's "profile_tab_*" records (keyed by username), "tree_members" (each member names its
 * sponsor, for the lineage tree, and its upline and side, for the binary tree) and "announcement_*".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;


class AffiliateProfileEndpoints {

    private static final String[] BANK_FIELDS = {"bank_name", "bank_branch", "account_no", "account_name", "tax_no",
            "tax_name", "tax_no_image", "tax_ownership"};
    private static final String[] COMMUNICATION_FIELDS = {"whatsapp", "facebook", "twitter", "linkedin", "skype",
            "google_plus", "instagram"};

    static void register() {
        StubServer.on("v1/getNPWP", AffiliateProfileEndpoints::npwp);
        StubServer.on("v1/changeBank", (form, user, data) -> sendLink(user, data, "bank", false));
        StubServer.on("v1/changePassword", (form, user, data) -> sendLink(user, data, "password", false));
        StubServer.on("v1/affiliate/username/request/change", (form, user, data) -> sendLink(user, data, "username", true));
        StubServer.on("v1/affiliate/ownership/request/change", (form, user, data) -> sendLink(user, data, "ownership", true));
        StubServer.on("v1/affiliate/communication-profile", AffiliateProfileEndpoints::communicationProfile);
        StubServer.on("v1/affiliate/update-communication-profile", AffiliateProfileEndpoints::updateCommunicationProfile);
        StubServer.on("v1/psb-genealogy", (form, user, data) -> genealogy(form, data, "sponsor"));
        StubServer.on("v1/dpb-genealogy", (form, user, data) -> genealogy(form, data, "upline"));
        StubServer.on("v1/affiliate/dpb-tree", AffiliateProfileEndpoints::binaryTreePage);
        StubServer.on("v1/sponsorlist", AffiliateProfileEndpoints::sponsorList);
        StubServer.on("v1/showAnnouncementCategory", (form, user, data) ->
                new JSONObject().put("category", data.getJSONArray("announcement_categories")));
        StubServer.on("v1/announcementList", AffiliateProfileEndpoints::announcementList);
        StubServer.on("v1/affiliate/showAnnouncementDetail", AffiliateProfileEndpoints::announcementDetail);
        // The NPWP pictures of the seed: one path per picture, v1/getImage/<username>/<tax_no_image>.
        try {
            JSONObject banks = StubServer.data().getJSONObject("profile_tab_bank");
            for (Iterator<String> names = banks.keys(); names.hasNext(); ) {
                String name = names.next();
                String image = banks.getJSONObject(name).getString("tax_no_image");
                StubServer.onOpen("v1/getImage/" + name + "/" + image, (form, user, data) -> {
                    JSONObject record = data.getJSONObject("profile_tab_bank").optJSONObject(name);
                    if (record == null || !image.equals(record.optString("tax_no_image"))) {
                        throw new StubServer.Refusal(404, "No such image");
                    }
                    return StubServer.png(0x2E7D32);
                });
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject known(JSONObject user) {
        if (user == null) {
            throw new StubServer.Refusal(404, "Unknown username");
        }
        return user;
    }

    /** The bank and tax data of the posted username; what was never given is null. */
    static Object npwp(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject record = data.getJSONObject("profile_tab_bank").optJSONObject(known(user).getString("username"));
        JSONObject answer = new JSONObject();
        for (String field : BANK_FIELDS) {
            Object value = record == null ? null : record.opt(field);
            answer.put(field, value == null ? JSONObject.NULL : value);
        }
        return answer;
    }

    /** Stores a request for a change link; username and ownership changes are refused while one is pending. */
    static Object sendLink(JSONObject user, JSONObject data, String kind, boolean once) throws JSONException {
        String username = known(user).getString("username");
        JSONObject requests = data.getJSONObject("profile_tab_link_requests");
        if (!requests.has(username)) {
            requests.put(username, new JSONArray());
        }
        JSONArray mine = requests.getJSONArray(username);
        for (int i = 0; once && i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("kind").equals(kind)) {
                return new JSONObject().put("status", "failed").put("message", "A " + kind + " change is already pending");
            }
        }
        mine.put(new JSONObject().put("kind", kind).put("date", LocalDate.now().toString()));
        return new JSONObject().put("status", "success").put("message", "Link sent to " + user.getString("email"));
    }

    static Object communicationProfile(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject record = data.getJSONObject("profile_tab_communication").optJSONObject(known(user).getString("username"));
        return record != null ? record : new JSONObject().put("message", "No communication profile yet");
    }

    static Object updateCommunicationProfile(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject record = new JSONObject();
        for (String field : COMMUNICATION_FIELDS) {
            record.put(field, form.get(field) == null ? "" : form.get(field));
        }
        data.getJSONObject("profile_tab_communication").put(known(user).getString("username"), record);
        return new JSONObject().put("status", "success").put("message", "Communication profile updated");
    }

    private static JSONObject member(JSONObject data, String username) throws JSONException {
        JSONArray members = data.getJSONArray("tree_members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("username").equals(username)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** The members whose parent (field "sponsor" or "upline") is this member. */
    private static JSONArray children(JSONObject data, JSONObject member, String parent) throws JSONException {
        JSONArray members = data.getJSONArray("tree_members");
        JSONArray children = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString(parent).equals(member.getString("username"))) {
                children.put(members.getJSONObject(i));
            }
        }
        return children;
    }

    /** The sum of a field over a member and everyone under it. */
    private static long total(JSONObject data, JSONObject member, String parent, String field) throws JSONException {
        long sum = member.getLong(field);
        JSONArray children = children(data, member, parent);
        for (int i = 0; i < children.length(); i++) {
            sum += total(data, children.getJSONObject(i), parent, field);
        }
        return sum;
    }

    /** How many parents up to the top of the whole tree (the top is 1); 0 when the member is not under `top`. */
    private static int generation(JSONObject data, JSONObject member, String parent, String top) throws JSONException {
        int depth = 1;
        boolean under = member.getString("username").equals(top);
        for (JSONObject up = member(data, member.getString(parent)); up != null; up = member(data, up.getString(parent))) {
            under |= up.getString("username").equals(top);
            depth++;
        }
        return under ? depth : 0;
    }

    /**
     * The lineage (parent "sponsor") or binary (parent "upline") tree under the posted username, or under
     * usernameSearch when it is in that tree, down to `level` generations below its top, parents first.
     */
    static Object genealogy(Map<String, String> form, JSONObject data, String parent) throws JSONException {
        String search = form.get("usernameSearch");
        JSONObject top = member(data, search == null || search.isEmpty() ? form.get("username") : search);
        JSONObject answer = new JSONObject().put("level", form.get("level"));
        if (top == null || generation(data, top, parent, form.get("username")) == 0) {
            return answer.put("message", "404");
        }
        JSONArray nodes = new JSONArray();
        addNodes(data, top, parent, Integer.parseInt(form.get("level")), nodes);
        return answer.put("message", "200").put("obj", nodes);
    }

    private static void addNodes(JSONObject data, JSONObject member, String parent, int levels, JSONArray nodes) throws JSONException {
        JSONObject up = member(data, member.getString(parent));
        JSONArray children = children(data, member, parent);
        JSONObject node = new JSONObject().put("key", member.getString("key"))
                .put("parent", up == null ? "0" : up.getString("key"))
                .put("generation", String.valueOf(generation(data, member, parent, member.getString("username"))))
                .put("total_children", String.valueOf(children.length()));
        for (String field : new String[]{"username", "full_name", "level", "ranking", "join_date"}) {
            node.put(field, member.getString(field));
        }
        long self = member.getLong("self_sv");
        long total = total(data, member, parent, "self_sv");
        node.put("self_sv", String.valueOf(self)).put("network_sv", String.valueOf(total - self)).put("total_sv", String.valueOf(total));
        if (parent.equals("sponsor")) {
            JSONObject strongest = null;
            long childrenRevenue = 0;
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                childrenRevenue += total(data, child, parent, "self_revenue");
                if (strongest == null || total(data, child, parent, "self_revenue") > total(data, strongest, parent, "self_revenue")) {
                    strongest = child;
                }
            }
            long strongestRevenue = strongest == null ? 0 : total(data, strongest, parent, "self_revenue");
            node.put("self_bv", member.getString("self_bv")).put("self_revenue", member.getString("self_revenue"))
                    .put("total_bv", String.valueOf(total(data, member, parent, "self_bv")))
                    .put("total_revenue", String.valueOf(total(data, member, parent, "self_revenue")))
                    .put("strongest_username", strongest == null ? "-" : strongest.getString("username"))
                    .put("strongest_revenue", String.valueOf(strongestRevenue))
                    .put("support_revenue", String.valueOf(childrenRevenue - strongestRevenue));
        } else {
            node.put("child_left_id", "0").put("child_right_id", "0");
            for (int i = 0; i < children.length(); i++) {
                node.put("child_" + children.getJSONObject(i).getString("side") + "_id", children.getJSONObject(i).getString("key"));
            }
        }
        nodes.put(node);
        for (int i = 0; levels > 0 && i < children.length(); i++) {
            addNodes(data, children.getJSONObject(i), parent, levels - 1, nodes);
        }
    }

    /** The binary tree page under the posted username: each free slot links to a registration at that placement. */
    static Object binaryTreePage(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject top = member(data, form.get("username"));
        if (top == null) {
            throw new StubServer.Refusal(404, "Username not found");
        }
        StringBuilder page = new StringBuilder("<html><body><ul>");
        addPageNode(data, top, page);
        return page.append("</ul></body></html>").toString();
    }

    private static void addPageNode(JSONObject data, JSONObject member, StringBuilder page) throws JSONException {
        String username = member.getString("username");
        page.append("<li>").append(username).append(" - ").append(member.getString("full_name")).append("<ul>");
        String[] sides = {"left", "right"};
        for (int s = 0; s < sides.length; s++) {
            JSONObject child = null;
            JSONArray children = children(data, member, "upline");
            for (int i = 0; i < children.length(); i++) {
                if (children.getJSONObject(i).getString("side").equals(sides[s])) {
                    child = children.getJSONObject(i);
                }
            }
            if (child != null) {
                addPageNode(data, child, page);
            } else {
                page.append("<li><a href=\"register?placement_username=").append(username).append("&placement_position=")
                        .append(s).append("\">Register at ").append(sides[s]).append("</a></li>");
            }
        }
        page.append("</ul></li>");
    }

    /** The members the posted username sponsored; "users" is left out when there are none. */
    static Object sponsorList(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        String username = known(user).getString("username");
        JSONArray users = new JSONArray();
        JSONArray members = data.getJSONArray("tree_members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("sponsor").equals(username)) {
                users.put(new JSONObject().put("username", member.getString("username"))
                        .put("fullname", member.getString("full_name")).put("affiliate_type", member.getString("level"))
                        .put("affiliate_ranking", member.getString("ranking"))
                        .put("placement_username", member.getString("upline"))
                        .put("province_name", member.getString("province_name"))
                        .put("city_name", member.getString("city_name"))
                        .put("confirmed_date", member.getString("join_date")));
            }
        }
        JSONObject answer = new JSONObject().put("user", new JSONObject().put("username", username)
                .put("fullname", user.getString("fullname")));
        return users.length() > 0 ? answer.put("users", users) : answer;
    }

    /** The announcements of the category posted as "id". */
    static Object announcementList(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray items = data.getJSONArray("announcement_items");
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("category_id").equals(form.get("id"))) {
                list.put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name"))
                        .put("published_at", item.getString("published_at")).put("description", item.getString("description")));
            }
        }
        return new JSONObject().put("announcements", list);
    }

    /** The page of the announcement named by the query's id. */
    static Object announcementDetail(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray items = data.getJSONArray("announcement_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("id").equals(form.get("id"))) {
                return "<html><body><h1>" + item.getString("name") + "</h1><p>" + item.getString("published_at") + "</p>"
                        + item.getString("content") + "</body></html>";
            }
        }
        throw new StubServer.Refusal(404, "No such announcement");
    }
}
