/*
 * Part of the stand-in API server (see StubServer): the endpoints of the transactions, payments, orders.
 * Orders live in data "transactions": {username: [order, ...]}. An order holds at least transaction_id, username,
 * product_name, price, payment_type, payment_charge (the fee, an amount), status ("waiting", "va_pending", "paid",
 * "expired", "canceled"), date and due_date; its grand total is price + payment_charge. Fields other writers may
 * leave out are given defaults when read.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;

class TransactionEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String INVOICE_PAGE = "affiliate/transaction/invoice/";
    /** The statuses of an order not yet paid, closed or expired. */
    private static final String[] OPEN = {"waiting", "pending", "va_pending", "cashlez_pending"};

    static void register() {
        StubServer.on("v1/TransactionHistory", TransactionEndpoints::history);
        StubServer.on("v1/transactionDetails", TransactionEndpoints::details);
        StubServer.onOpen("v1/getTransactionStatus", TransactionEndpoints::status);
        StubServer.on("v1/transaction/cancel", TransactionEndpoints::cancel);
        StubServer.on("v1/updateTransactionStatusVA", TransactionEndpoints::updateStatusVA);
        StubServer.on("v1/cashlezCharge", TransactionEndpoints::cashlezCharge);
        StubServer.on("v1/getRepeatOrder", TransactionEndpoints::repeatOrder);
        StubServer.on("v1/createRepeatOrder", TransactionEndpoints::createRepeatOrder);
        StubServer.on("v1/getUpgradeOrder", TransactionEndpoints::upgradeOrder);
        StubServer.on("v1/createUpgradeOrder", TransactionEndpoints::createUpgradeOrder);
        StubServer.on("v1/getAdditionalOrder", TransactionEndpoints::additionalOrder);
        StubServer.on("v1/checkPPOBUsername", TransactionEndpoints::checkPpobUsername);
        StubServer.on("v1/activateOrder", TransactionEndpoints::activateOrder);
        StubServer.on("v1/getRegisterClsData", TransactionEndpoints::clsData);
        StubServer.on("v1/checkGsuiteDomain", TransactionEndpoints::checkGsuite);
        StubServer.on("v1/submitRegisterCls", TransactionEndpoints::submitCls);
        StubServer.on("v1/getClsUsers", TransactionEndpoints::clsUsers);
        JSONObject all = StubServer.data().optJSONObject("transactions");
        for (Iterator<String> users = all == null ? null : all.keys(); users != null && users.hasNext(); ) {
            JSONArray orders = all.optJSONArray(users.next());
            for (int i = 0; orders != null && i < orders.length(); i++) {
                invoicePage(orders.optJSONObject(i).optString("transaction_id"));
            }
        }
    }

    /** The user's orders, newest first, as the history rows the app reads; today_date from the clock. */
    static Object history(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        member(user);
        JSONArray orders = orders(data, user.getString("username"));
        JSONArray rows = new JSONArray();
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            invoicePage(order.getString("transaction_id"));
            rows.put(row(order, data));
        }
        return new JSONObject().put("today_date", LocalDateTime.now().format(TIME))
                .put("show_invoice_button", config(data).getString("show_invoice_button")).put("transactions", rows);
    }

    /** The buyer of the order posted as "code", for the payment forms. */
    static Object details(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject order = order(data, form.get("code"));
        JSONObject buyer = member(StubServer.user(order.getString("username")));
        JSONObject billing = billing(data, buyer);
        return new JSONObject().put("email", buyer.optString("email")).put("phone_no", billing.optString("phone_no"))
                .put("full_name", buyer.optString("fullname")).put("user_id", buyer.optString("userid"))
                .put("address", billing.optString("address")).put("city", buyer.optString("city"))
                .put("country", billing.optString("country")).put("zip_code", billing.optString("zip_code"));
    }

    /** The status of the order posted as "invoice" (the app asks without a token). */
    static Object status(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        return new JSONObject().put("status", shownStatus(order(data, form.get("invoice"))));
    }

    /** Cancels an open order of the posted username. */
    static Object cancel(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject order = order(data, form.get("trans_code"));
        if (!order.getString("username").equals(form.get("username"))) {
            throw new StubServer.Refusal(403, "This transaction belongs to another member");
        }
        if (!isOpen(order)) {
            throw new StubServer.Refusal(409, "Transaction " + order.getString("transaction_id") + " can no longer be canceled");
        }
        order.put("status", "canceled");
        return new JSONObject().put("status", "success")
                .put("message", "Transaction " + order.getString("transaction_id") + " has been canceled");
    }

    /** Midtrans reported the order pending: it now waits for the virtual account payment. */
    static Object updateStatusVA(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject order = order(data, form.get("invoice"));
        if (isOpen(order)) {
            order.put("status", "va_pending");
        }
        return new JSONObject().put("status", shownStatus(order)).put("message", "Status updated");
    }

    /** Cashlez approved the card payment of the order posted as "code": it is paid. */
    static Object cashlezCharge(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject order = order(data, form.get("code"));
        if (!isOpen(order)) {
            throw new StubServer.Refusal(409, "Transaction " + order.getString("transaction_id") + " is not waiting for payment");
        }
        order.put("status", "paid").put("confirmed_date", LocalDateTime.now().format(TIME))
                .put("cashlez_transaction_id", form.get("CASHLEZ_TRANSACTION_ID"));
        return new JSONObject().put("message", "success").put("code", order.getString("transaction_id"));
    }

    /** The user's apps, the add-ons, the charges and the payments of the "Extend Feature" screen. */
    static Object repeatOrder(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject repeat = repeat(data, member(user));
        JSONObject addons = data.getJSONObject("transaction_addons");
        JSONObject answer = charges(data).put("group_code", repeat.getString("group_code"))
                .put("products", repeat.getJSONArray("products")).put("payments", payments(data, "repeat"));
        for (String addon : new String[]{"product_unlimited", "CDS-01", "CDS-02"}) {
            answer.put(addon, addons.getJSONObject(addon));
        }
        return answer;
    }

    /** Orders maintenance (option_value "maintenance") or an add-on for one of the user's apps. */
    static Object createRepeatOrder(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray products = repeat(data, member(user)).getJSONArray("products");
        JSONObject product = find(products, "id", form.get("productid"), "No such app");
        String option = String.valueOf(form.get("option_value"));
        String name = product.getString("name") + " - Maintenance";
        long price = product.getLong("maintenance_price");
        long sv = product.optLong("product_sv");
        String addon = option.equals("unlimited_update") ? "product_unlimited"
                : option.equals("app_design_service_1") ? "CDS-01" : option.equals("app_design_service_2") ? "CDS-02" : null;
        if (addon != null) {
            JSONObject item = data.getJSONObject("transaction_addons").getJSONObject(addon);
            name = product.getString("name") + " - " + item.getString("name");
            price = item.getLong("member_price");
            sv = item.optLong("product_sv");
        } else if (!option.equals("maintenance")) {
            throw new StubServer.Refusal(400, "Unknown option " + option);
        }
        JSONObject order = newOrder(data, user, name, "Repeat Order", price, form.get("paymentid"), sv, 0);
        return created(order).put("id", order.getString("id")).put("code", order.getString("transaction_id"))
                .put("grand_total", total(order));
    }

    /** The user's level and the higher levels to upgrade to (none at the highest level), with the charges. */
    static Object upgradeOrder(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray levels = data.getJSONArray("transaction_levels");
        int current = levelIndex(levels, member(user));
        if (current < 0) {
            return new JSONObject().put("msg", "404").put("message", "No level found");
        }
        JSONObject level = levels.getJSONObject(current);
        JSONObject config = config(data);
        JSONArray higher = new JSONArray();
        for (int i = current + 1; i < levels.length(); i++) {
            higher.put(levels.getJSONObject(i));
        }
        JSONObject userlevel = new JSONObject().put("id", level.getString("id")).put("name", level.getString("name"))
                .put("current_product_price", level.getLong("member_price")).put("current_product_revenue", level.getLong("revenue"))
                .put("current_product_sv", level.getLong("product_sv")).put("current_product_bv", level.getLong("product_bv"))
                .put("admin_fee", config.getLong("admin_fee"));
        return charges(data).put("msg", "100").put("userlevel", userlevel).put("currency", config.getString("currency"))
                .put("conversion", config.getString("conversion")).put("show_invoice_button", config.getString("show_invoice_button"))
                .put("product", higher).put("payment", payments(data, "upgrade"));
    }

    /** Orders the upgrade to a higher level: the price difference plus the admin fee, plus the payment's charge. */
    static Object createUpgradeOrder(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONArray levels = data.getJSONArray("transaction_levels");
        int current = levelIndex(levels, member(user));
        JSONObject target = find(levels, "id", form.get("productid"), "No such level");
        if (current < 0 || indexOf(levels, target) <= current) {
            throw new StubServer.Refusal(400, "Only a higher level can be ordered");
        }
        JSONObject level = levels.getJSONObject(current);
        long price = target.getLong("member_price") - level.getLong("member_price") + config(data).getLong("admin_fee");
        JSONObject order = newOrder(data, user, "Upgrade to " + target.getString("name"), "Upgrade Order", price,
                form.get("paymentid"), target.getLong("product_sv") - level.getLong("product_sv"),
                target.getLong("product_bv") - level.getLong("product_bv"));
        JSONObject row = row(order, data);
        JSONObject answer = created(order).put("id", order.getString("id")).put("code", order.getString("transaction_id"))
                .put("grand_total", total(order));
        for (String field : new String[]{"payment_redirect_link", "hashed_value", "first_name", "last_name", "company_name",
                "email", "phone_no", "vt_client_key", "notes", "invoice_url"}) {
            answer.put(field, row.get(field));
        }
        return answer;
    }

    /** The additional products the user has not activated yet, the CLS dates, the charges and payments. */
    static Object additionalOrder(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject mine = additionalOf(data, member(user));
        JSONArray ids = new JSONArray();
        JSONArray names = new JSONArray();
        JSONArray prices = new JSONArray();
        JSONArray active = new JSONArray();
        JSONArray items = data.getJSONArray("transaction_additional");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (contains(mine.getJSONArray("active"), item.getString("id"))) {
                active.put(item);
            } else {
                ids.put(item.getString("id"));
                names.put(item.getString("name"));
                prices.put(item.getLong("price"));
            }
        }
        return charges(data).put("products", active).put("additional_id", ids).put("additional_name", names)
                .put("additional_price", prices).put("activation_date_cls", mine.optString("activation_date_cls", "-"))
                .put("expired_date_cls", mine.optString("expired_date_cls", "-")).put("payments", payments(data, "additional"));
    }

    /** A PPOB username is free unless a member or another PPOB account already has it. */
    static Object checkPpobUsername(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        boolean free = ppobFree(data, form.get("username"));
        return new JSONObject().put("status", free ? "valid" : "invalid")
                .put("message", free ? "Username PPOB is available" : "Username PPOB already exists");
    }

    /** Orders the additional products posted as "11#19#"; PPOB (11) also takes its username and password. */
    static Object activateOrder(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        JSONObject mine = additionalOf(data, member(user));
        JSONArray items = data.getJSONArray("transaction_additional");
        StringBuilder names = new StringBuilder();
        long price = 0;
        boolean ppob = false;
        for (String id : String.valueOf(form.get("additional_order")).split("#")) {
            if (id.isEmpty()) {
                continue;
            }
            JSONObject item = find(items, "id", id, "No such additional product");
            if (contains(mine.getJSONArray("active"), id)) {
                return new JSONObject().put("message", item.getString("name") + " is already active");
            }
            names.append(names.length() == 0 ? "" : ", ").append(item.getString("name"));
            price += item.getLong("price");
            ppob |= id.equals("11");
        }
        if (names.length() == 0) {
            return new JSONObject().put("message", "Choose a product");
        }
        if (ppob && !ppobFree(data, form.get("ppob_username"))) {
            return new JSONObject().put("message", "Username PPOB already exists");
        }
        if (ppob && String.valueOf(form.get("password")).length() < 6) {
            return new JSONObject().put("message", "The PPOB password needs at least 6 characters");
        }
        if (ppob) {
            data.getJSONObject("transaction_ppob_accounts").put(user.getString("username"), form.get("ppob_username"));
        }
        JSONObject order = newOrder(data, user, names.toString(), "Additional Order", price, form.get("payment_id"), 0, 0);
        return created(order).put("transactionid", order.getString("id")).put("invoiceno", order.getString("transaction_id"));
    }

    /** The CLS product, its note and terms, the charges and the payments. */
    static Object clsData(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        member(user);
        JSONObject config = config(data);
        return charges(data).put("currency", config.getString("currency")).put("conversion", config.getString("conversion"))
                .put("show_invoice_button", config.getString("show_invoice_button"))
                .put("cls_additional_note", config.getString("cls_additional_note")).put("cls_tos_url", config.getString("cls_tos_url"))
                .put("products", data.getJSONObject("transaction_cls_product")).put("payments", payments(data, "cls"));
    }

    /** A G-Suite address (name + domain) is available unless a CLS user already has it. */
    static Object checkGsuite(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        String taken = gsuiteTaken(data, form.get("gsuite_email"), form.get("gsuite_domain"));
        return new JSONObject().put("status", taken == null ? "available" : "unavailable")
                .put("message", taken == null ? "Email G-Suite is available" : taken);
    }

    /** Registers a CLS user for the member, who pays for it with a new order. */
    static Object submitCls(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        member(user);
        String taken = gsuiteTaken(data, form.get("gsuite_email"), form.get("gsuite_domain"));
        if (taken != null) {
            return new JSONObject().put("message", taken);
        }
        JSONObject product = data.getJSONObject("transaction_cls_product");
        if (!product.getString("id").equals(form.get("product_id"))) {
            throw new StubServer.Refusal(400, "No such product");
        }
        LocalDateTime now = LocalDateTime.now();
        JSONObject clsUser = new JSONObject().put("first_name", form.get("first_name")).put("last_name", form.get("last_name"))
                .put("email", form.get("email")).put("phone_no", form.get("phone_no"))
                .put("gsuite_email", form.get("gsuite_email") + "@" + form.get("gsuite_domain"))
                .put("activation_date", now.format(DAY))
                .put("expired_date", now.plusMonths(config(data).getInt("cls_months")).format(DAY)).put("status", "pending");
        listOf(data.getJSONObject("transaction_cls_users"), user.getString("username")).put(clsUser);
        JSONObject order = newOrder(data, user, product.getString("name"), "CLS Order", product.getLong("member_price"),
                form.get("payment_id"), 0, product.getLong("product_bv"));
        JSONObject row = row(order, data);
        JSONObject answer = created(order).put("transactionid", order.getString("id"))
                .put("invoiceno", order.getString("transaction_id"));
        for (String field : new String[]{"payment_redirect_link", "hashed_value", "email", "phone_no", "first_name",
                "last_name", "company_name", "vt_client_key", "notes", "invoice_url"}) {
            answer.put(field, row.get(field));
        }
        return answer;
    }

    /** The CLS users the member registered. */
    static Object clsUsers(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException {
        member(user);
        return new JSONObject().put("cls_users", listOf(data.getJSONObject("transaction_cls_users"), user.getString("username")));
    }

    /** Serves the invoice page of an order at the address the app's WebView loads. */
    private static void invoicePage(String code) {
        StubServer.onOpen(INVOICE_PAGE + code, (form, user, data) -> {
            JSONObject order = order(data, code);
            return "<!DOCTYPE html><html><head><title>Invoice " + code + "</title></head><body><h1>Invoice " + code
                    + "</h1><p>" + order.getString("product_name") + "</p><p>" + order.getString("payment_type")
                    + "</p><p>Total: IDR " + total(order) + "</p><p>Status: " + shownStatus(order) + "</p></body></html>";
        });
    }

    /** An order as a row of the history, with the defaults of the fields a writer may leave out. */
    private static JSONObject row(JSONObject order, JSONObject data) throws JSONException {
        JSONObject config = config(data);
        JSONObject buyer = StubServer.user(order.getString("username"));
        JSONObject billing = billing(data, buyer);
        String[] names = buyer == null ? new String[]{order.getString("username")} : buyer.optString("fullname").split(" ", 2);
        boolean transfer = order.getString("payment_type").equals("BANK TRANSFER");
        return new JSONObject().put("code", order.getString("transaction_id")).put("username", order.getString("username"))
                .put("date", order.getString("date")).put("due_date", order.getString("due_date"))
                .put("payment_type", order.getString("payment_type")).put("status", shownStatus(order))
                .put("currency", order.optString("currency", config.getString("currency")))
                .put("conversion", order.optString("conversion", config.getString("conversion")))
                .put("grand_total", total(order)).put("product_name", order.getString("product_name"))
                .put("first_name", names[0]).put("last_name", names.length > 1 ? names[1] : "")
                .put("company_name", billing.optString("company_name")).put("email", buyer == null ? "" : buyer.optString("email"))
                .put("phone_no", billing.optString("phone_no")).put("total_sv", order.optLong("total_sv"))
                .put("total_bv", order.optLong("total_bv")).put("order_type", order.optString("order_type", "-"))
                .put("confirmed_date", order.optString("confirmed_date", "-"))
                .put("vt_client_key", config.getString("vt_client_key"))
                .put("notes", order.optString("notes", transfer ? config.getString("bank_transfer_notes") : ""))
                .put("payment_redirect_link", config.getString("payment_redirect_link"))
                .put("hashed_value", order.optString("hashed_value"))
                .put("invoice_url", order.has("invoice_url") ? order.get("invoice_url") : JSONObject.NULL);
    }

    /** Stores a new waiting order, its charge the payment's percent of the price (whole rupiah, truncated). */
    private static JSONObject newOrder(JSONObject data, JSONObject user, String product, String type, long price,
                                       String paymentId, long sv, long bv) throws JSONException {
        JSONObject payment = find(data.getJSONArray("transaction_payments"), "id", paymentId, "No such payment");
        long charge = price * data.getJSONObject("transaction_charges").optLong(payment.getString("code")) / 100;
        int next = 1001;
        while (find(data, "TRX" + next) != null) {
            next++;
        }
        LocalDateTime now = LocalDateTime.now();
        JSONObject order = new JSONObject().put("id", String.valueOf(next)).put("transaction_id", "TRX" + next)
                .put("username", user.getString("username")).put("product_name", product).put("order_type", type)
                .put("price", price).put("payment_type", payment.getString("name")).put("payment_charge", charge)
                .put("status", "waiting").put("total_sv", sv).put("total_bv", bv).put("date", now.format(TIME))
                .put("due_date", now.plusDays(config(data).getInt("due_days")).format(TIME))
                .put("invoice_url", INVOICE_PAGE + "TRX" + next);
        orders(data, user.getString("username")).put(order);
        invoicePage("TRX" + next);
        return order;
    }

    /** The fields every order reply carries. */
    private static JSONObject created(JSONObject order) throws JSONException {
        return new JSONObject().put("message", "success").put("date", order.getString("date"))
                .put("due_date", order.getString("due_date"));
    }

    /** The charge percents under the names the order screens read. */
    private static JSONObject charges(JSONObject data) throws JSONException {
        JSONObject charges = data.getJSONObject("transaction_charges");
        return new JSONObject().put("credit_card_charge", charges.optLong("credit_card"))
                .put("bca_klikpay", charges.optLong("bca_klikpay")).put("cashlez_charge", charges.optLong("cashlez"))
                .put("senangpay_charge", charges.optLong("senangpay"));
    }

    /** The payments a screen offers, in their seed order. */
    private static JSONArray payments(JSONObject data, String screen) throws JSONException {
        JSONArray ids = data.getJSONObject("transaction_payment_options").getJSONArray(screen);
        JSONArray payments = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            payments.put(find(data.getJSONArray("transaction_payments"), "id", ids.getString(i), "No such payment"));
        }
        return payments;
    }

    private static long total(JSONObject order) {
        return order.optLong("price") + order.optLong("payment_charge");
    }

    /** The status the app is told: a paid order is "completed" there. */
    private static String shownStatus(JSONObject order) throws JSONException {
        String status = order.getString("status");
        return status.equals("paid") ? "completed" : status;
    }

    private static boolean isOpen(JSONObject order) throws JSONException {
        return contains(new JSONArray(OPEN), order.getString("status"));
    }

    private static JSONObject member(JSONObject user) {
        if (user == null) {
            throw new StubServer.Refusal(404, "Unknown member");
        }
        return user;
    }

    private static JSONObject config(JSONObject data) throws JSONException {
        return data.getJSONObject("transaction_config");
    }

    private static JSONObject billing(JSONObject data, JSONObject user) throws JSONException {
        JSONObject billing = user == null ? null : data.getJSONObject("transaction_billing").optJSONObject(user.getString("username"));
        return billing == null ? new JSONObject() : billing;
    }

    private static JSONObject repeat(JSONObject data, JSONObject user) throws JSONException {
        JSONObject repeat = data.getJSONObject("transaction_repeat").optJSONObject(user.getString("username"));
        return repeat != null ? repeat : new JSONObject().put("group_code", "").put("products", new JSONArray());
    }

    private static JSONObject additionalOf(JSONObject data, JSONObject user) throws JSONException {
        JSONObject all = data.getJSONObject("transaction_additional_users");
        if (!all.has(user.getString("username"))) {
            all.put(user.getString("username"), new JSONObject().put("active", new JSONArray()));
        }
        return all.getJSONObject(user.getString("username"));
    }

    private static int levelIndex(JSONArray levels, JSONObject user) throws JSONException {
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("name").equals(user.optString("level"))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean ppobFree(JSONObject data, String name) throws JSONException {
        JSONObject accounts = data.getJSONObject("transaction_ppob_accounts");
        for (Iterator<String> owners = accounts.keys(); owners.hasNext(); ) {
            if (accounts.getString(owners.next()).equalsIgnoreCase(name)) {
                return false;
            }
        }
        return name != null && !name.isEmpty() && StubServer.user(name) == null;
    }

    /** Why the G-Suite address can't be had, or null when it is available. */
    private static String gsuiteTaken(JSONObject data, String name, String domain) throws JSONException {
        if (name == null || !name.matches("[A-Za-z0-9._-]+")
                || !contains(config(data).getJSONArray("cls_domains"), String.valueOf(domain))) {
            return "Email G-Suite is not valid";
        }
        JSONObject all = data.getJSONObject("transaction_cls_users");
        for (Iterator<String> owners = all.keys(); owners.hasNext(); ) {
            JSONArray users = all.getJSONArray(owners.next());
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("gsuite_email").equalsIgnoreCase(name + "@" + domain)) {
                    return "Email G-Suite is already taken";
                }
            }
        }
        return null;
    }

    /** The orders of a user, stored as an empty list at first. */
    private static JSONArray orders(JSONObject data, String username) throws JSONException {
        if (!data.has("transactions")) {
            data.put("transactions", new JSONObject());
        }
        return listOf(data.getJSONObject("transactions"), username);
    }

    private static JSONArray listOf(JSONObject byUser, String username) throws JSONException {
        if (!byUser.has(username)) {
            byUser.put(username, new JSONArray());
        }
        return byUser.getJSONArray(username);
    }

    /** The order with this code, whoever bought it. */
    private static JSONObject order(JSONObject data, String code) throws JSONException {
        JSONObject order = find(data, code);
        if (order == null) {
            throw new StubServer.Refusal(404, "Transaction not found");
        }
        return order;
    }

    private static JSONObject find(JSONObject data, String code) throws JSONException {
        JSONObject all = data.optJSONObject("transactions");
        for (Iterator<String> users = all == null ? null : all.keys(); users != null && users.hasNext(); ) {
            JSONArray orders = all.getJSONArray(users.next());
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("transaction_id").equals(code)) {
                    return orders.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String field, String value, String refusal) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(field).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        throw new StubServer.Refusal(404, refusal);
    }

    private static int indexOf(JSONArray list, JSONObject item) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
