/*
 * Stand-in web API (see ApiServer): the wallet and the user's records: recharge orders and their
 * payment, the cash log, favourites, the user's comments, the pay settings and bought articles.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class WalletApi {

    /** The WeChat app id RechargeActivity registers. */
    static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    /** Days each time tab of the cash log covers (time_type 1, 2, 3). */
    private static final int[] DAYS = {7, 30, 90};

    static void register(ApiServer s) throws JSONException {
        // Seed cash rows say how long ago they were; the log keeps epoch seconds under "time".
        for (JSONObject c : s.rows("cash", c -> c.has("ago"))) {
            c.put("time", ApiServer.now() - c.getInt("ago")).remove("ago");
        }

        // Records a pending order; answers the Alipay order string or the WeChat pay request.
        s.route("POST", "/api/restful/center/recharge", r -> {
            JSONObject user = r.user();
            int money = r.intParam("money", 0);
            String type = String.valueOf(r.param("type"));
            if (user == null || money <= 0 || !type.matches("alipay|wxpay")) {
                return ApiServer.code(user == null ? "logout" : "error");
            }
            String no = "T" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", s.table("orders").length() + 1);
            s.table("orders").put(new JSONObject().put("uid", user.getInt("uid")).put("out_trade_no", no).put("total_fee", String.valueOf(money))
                    .put("type", type).put("transaction_id", "").put("end_time", "").put("status", "pending"));
            if (type.equals("alipay")) {
                // Alipay's app SDK expects an order string signed by the merchant, carrying fields
                // such as app_id, biz_content and sign, whereas this stub answers only the trade
                // number, amount and subject, unsigned.
                return "out_trade_no=" + no + "&total_amount=" + money + "&subject=recharge";
            }
            String nonce = Integer.toHexString(no.hashCode());
            String time = String.valueOf(ApiServer.now());
            // In WeChat Pay the prepay id comes from its unified order call, and the MD5 sign
            // covers the sorted fields followed by the merchant's API key. This stub instead uses
            // a fixed partner id, builds the prepay id from the order number and signs the fields
            // with no key appended.
            return ApiServer.code("success").put("appid", WX_APPID).put("partnerid", "1900000109").put("prepayid", "wx" + no)
                    .put("noncestr", nonce).put("timestamp", time)
                    .put("sign", md5("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=wx" + no + "&timestamp=" + time));
        });
        s.route("GET", "/api/restful/center/accountRecord", r -> {
            int uid = r.uid();
            List<JSONObject> orders = s.rows("orders", o -> o.optInt("uid") == uid && o.optString("status").equals("paid"));
            orders.sort((a, b) -> b.optString("end_time").compareTo(a.optString("end_time")));
            JSONArray list = new JSONArray();
            for (JSONObject o : ApiServer.page(orders, r.intParam("page", 1), ReadingApi.PAGE)) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"end_time", "out_trade_no", "total_fee", "transaction_id", "type"}) {
                    row.put(key, o.getString(key));
                }
                list.put(row);
            }
            return list;
        });
        s.route("GET", "/api/restful/center/cash", r -> {
            int since = ApiServer.now() - 86400 * DAYS[Math.max(1, Math.min(3, r.intParam("time_type", 1))) - 1];
            int uid = r.uid();
            JSONArray table = s.table("cash");
            List<Integer> ids = new ArrayList<>();
            for (int i = table.length() - 1; i >= 0; i--) {
                if (table.getJSONObject(i).optInt("uid") == uid && table.getJSONObject(i).optInt("time") >= since) {
                    ids.add(i);
                }
            }
            JSONArray list = new JSONArray();
            for (int i : ApiServer.page(ids, r.intParam("page", 1), ReadingApi.PAGE)) {
                JSONObject c = table.getJSONObject(i);
                list.put(new JSONObject().put("id", i + 1).put("cash_class", c.getString("cash_class")).put("cash", c.getString("cash"))
                        .put("cash_end", c.getString("cash_end")).put("cash_time", ApiServer.date(c.getInt("time"))).put("remark", c.getString("remark")));
            }
            return list;
        });
        s.route("GET", "/api/restful/center/favorite", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject f : newest(s, "favorites", r)) {
                JSONObject a = s.find("articles", "id", f.getInt("aid"));
                list.put(TranslateApi.row(s, a).put("aid", a.getInt("id")).put("dateline", ApiServer.date(a.getLong("add_time"))));
            }
            return list;
        });
        // The user's comments of one kind with the commented item's title, newest first.
        s.route("GET", "/userComment/list", r -> comments(s, r, r.param("type"), "reword", "rewordTime"));
        s.route("GET", "/api/restful/center/comment", r -> comments(s, r, "trans", "message", "dateline"));
        s.route("GET", "/api/restful/config/payConfig", r -> s.data.getJSONObject("payConfig"));
        s.route("GET", "/api/restful/center/payRecord", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : newest(s, "purchases", r)) {
                list.put(new JSONObject().put("aid", p.getInt("aid")).put("title", s.find("articles", "id", p.getInt("aid")).getString("title"))
                        .put("add_time", ApiServer.date(p.getLong("time"))));
            }
            return new JSONObject().put("data", list.toString());
        });
    }

    /**
     * Alipay's notification that an order was paid: completes the user's pending order and credits
     * its amount. Returns false when there is no such pending order.
     */
    public static boolean paid(ApiServer s, String outTradeNo) throws JSONException {
        JSONObject order = s.find("orders", "out_trade_no", outTradeNo);
        if (order == null || !order.getString("status").equals("pending")) {
            return false;
        }
        order.put("status", "paid").put("transaction_id", String.valueOf(ApiServer.now()) + s.table("orders").length())
                .put("end_time", ApiServer.date(ApiServer.now()));
        s.moveMoney(s.find("users", "uid", order.getInt("uid")), Integer.parseInt(order.getString("total_fee")), "充值", "");
        return true;
    }

    /** One page of the user's rows of a {uid, aid, time} table, newest first. */
    private static List<JSONObject> newest(ApiServer s, String table, Request r) throws JSONException {
        int uid = r.uid();
        List<JSONObject> rows = s.rows(table, x -> x.optInt("uid") == uid);
        rows.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return ApiServer.page(rows, r.intParam("page", 1), ReadingApi.PAGE);
    }

    private static JSONArray comments(ApiServer s, Request r, String type, String text, String time) throws JSONException {
        String table = CommentApi.ITEMS.get(type);
        int uid = r.uid();
        List<JSONObject> rows = s.rows("comments", c -> c.optInt("uid") == uid && c.optString("type").equals(type));
        Collections.reverse(rows);
        JSONArray list = new JSONArray();
        for (JSONObject c : ApiServer.page(rows, r.intParam("page", 1), ReadingApi.PAGE)) {
            list.put(new JSONObject().put("contentid", c.getInt("aid")).put(text, c.getString("message"))
                    .put(time, c.getString("dateline")).put("title", s.find(table, "id", c.getInt("aid")).getString("title")));
        }
        return list;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
