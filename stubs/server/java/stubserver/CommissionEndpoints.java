/*
 * Part of the stand-in API server (see StubServer): the endpoints of the commission and bonus lists.
 * Each list answers the posted user's record (seed keys "commission_*", stubs/server/seed/commission.json) with
 * today's date from the clock; each detail answers one row of that record, found by the posted id.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

class CommissionEndpoints {

    static void register() {
        list("v1/productCommision", "commission_product");
        list("v1/CommisionReport", "commission_report");
        list("v1/dailyPairingBonus", "commission_daily_pairing");
        list("v1/DirectorInvestmentFund", "commission_director_fund");
        list("v1/founderBonus", "commission_founder");
        list("v1/leadershipBonus", "commission_leadership");
        list("v1/personalSponsorBonus", "commission_personal_sponsor");
        list("v1/TripBonus", "commission_trip");
        list("v1/commission/bv-group-performance", "commission_bv_group");
        list("v1/commission/bv-leadership", "commission_bv_leadership");
        list("v1/commission/bv-retail", "commission_bv_retail");
        StubServer.on("v1/getCommisionDetail", (form, user, data) -> new JSONObject().put("status", "success")
                .put("commission", row(data, "commission_report", "commissions", user, form.get("id"))));
        StubServer.on("v1/trip-campaign-detail", (form, user, data) -> new JSONObject().put("status", "success")
                .put("trip_detail", row(data, "commission_trip", "camps", user, form.get("id")).getJSONObject("trip_detail")));
        StubServer.on("v1/commission/bv-group-performance-detail", (form, user, data) -> {
            JSONObject row = row(data, "commission_bv_group", "commissions", user, form.get("commission_id"));
            return new JSONObject().put("status", "success").put("total", row.getString("amount"))
                    .put("details", row.getJSONArray("details"));
        });
    }

    /** A list: the user's stored record and status "success", or "failed" with no rows when the user has none. */
    private static void list(String path, String key) {
        StubServer.on(path, (form, user, data) -> {
            JSONObject record = record(data, key, user);
            JSONObject answer = record == null
                    ? new JSONObject().put("status", "failed").put("message", "No data").put("total", "Rp 0")
                    : new JSONObject(record.toString()).put("status", "success");
            return answer.put("today_date", LocalDate.now().toString());
        });
    }

    private static JSONObject record(JSONObject data, String key, JSONObject user) throws JSONException {
        if (user == null) {
            throw new StubServer.Refusal(404, "Unknown user");
        }
        return data.getJSONObject(key).optJSONObject(user.getString("username"));
    }

    /** The row of the user's record (its array named rows) whose id is the posted one. */
    private static JSONObject row(JSONObject data, String key, String rows, JSONObject user, String id) throws JSONException {
        JSONObject record = record(data, key, user);
        for (int i = 0; record != null && i < record.getJSONArray(rows).length(); i++) {
            JSONObject row = record.getJSONArray(rows).getJSONObject(i);
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        throw new StubServer.Refusal(404, "No such record: " + id);
    }
}
