/*
 * Stand-in web API (see ApiServer): comments of posts (wtfy), hktalk, fresh, pictures and
 * translated articles (trans), with one level of replies and up/down votes.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CommentApi {

    /** The table of the commented items of each type. */
    static final Map<String, String> ITEMS = new HashMap<>();

    static {
        ITEMS.put("wtfy", "posts");
        ITEMS.put("hktalk", "hktalk");
        ITEMS.put("fresh", "fresh");
        ITEMS.put("picture", "pictures");
        ITEMS.put("trans", "articles");
    }

    static void register(ApiServer s) {
        s.route("GET", "/comment/comment", r -> list(s, r.param("type"), r.intParam("id", 0)));
        s.route("GET", "/api/restful/comment", r -> list(s, "trans", r.intParam("id", 0)));
        s.route("POST", "/comment/comment/?", r -> post(s, r, String.valueOf(r.param("type"))));
        s.route("POST", "/api/restful/center/comment/?", r -> post(s, r, "trans"));
        s.route("PUT", "/comment/commentPraise", r -> vote(s, r, r.intParam("id", 0)));
        s.route("PUT", "/api/restful/commentAttitude/(\\d+)", r -> vote(s, r, Integer.parseInt(r.group(1))));
    }

    /** Top-level comments, newest first, each with its replies (oldest first) as JSON text. */
    private static JSONArray list(ApiServer s, String type, int aid) throws JSONException {
        List<JSONObject> top = s.rows("comments", c -> c.optString("type").equals(type) && c.optInt("aid") == aid && c.optInt("parentid") == 0);
        top.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        JSONArray list = new JSONArray();
        for (JSONObject c : top) {
            JSONArray child = new JSONArray();
            for (JSONObject reply : s.rows("comments", x -> x.optInt("parentid") == c.optInt("id"))) {
                child.put(row(s, reply));
            }
            list.put(row(s, c).put("childCount", child.length()).put("child", child.toString()));
        }
        return list;
    }

    /** A deleted user's comments stay, with an empty name. */
    private static JSONObject row(ApiServer s, JSONObject c) throws JSONException {
        JSONObject user = s.find("users", "uid", c.getInt("uid"));
        return new JSONObject().put("id", c.getInt("id")).put("avatar", ApiServer.avatarUrl(c.getInt("uid")))
                .put("username", user == null ? "" : user.getString("username"))
                .put("contentid", c.getInt("aid")).put("parentid", c.getInt("parentid"))
                .put("message", c.getString("message")).put("dateline", c.getString("dateline"))
                .put("yes", c.getInt("yes")).put("no", c.getInt("no"));
    }

    /** A new comment, or a reply to a top-level comment of the same item. */
    private static JSONObject post(ApiServer s, Request r, String type) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.code("logout");
        }
        int uid = user.getInt("uid");
        int aid = r.intParam("aid", 0);
        int parentid = r.intParam("parentid", 0);
        String message = r.param("message");
        JSONObject item = ITEMS.containsKey(type) ? s.find(ITEMS.get(type), "id", aid) : null;
        JSONObject parent = s.find("comments", "id", parentid);
        if (item == null || message == null || message.trim().isEmpty() || parentid != 0
                && (parent == null || parent.getInt("parentid") != 0 || !parent.getString("type").equals(type) || parent.getInt("aid") != aid)) {
            return ApiServer.code("failed");
        }
        if (type.equals("trans") && item.getInt("price") != 0
                && !TranslateApi.bought(s, uid, aid)) {
            return ApiServer.code("not_pay");
        }
        if (!s.rows("comments", c -> c.optInt("uid") == uid && c.optString("type").equals(type) && c.optInt("aid") == aid && c.optString("message").equals(message)).isEmpty()) {
            return ApiServer.code("exist");
        }
        JSONObject c = new JSONObject().put("id", s.nextId("comments", "id")).put("type", type).put("aid", aid)
                .put("parentid", parentid).put("uid", uid).put("message", message)
                .put("dateline", ApiServer.date(ApiServer.now())).put("yes", 0).put("no", 0);
        s.table("comments").put(c);
        return ApiServer.code("success").put("redata", new JSONArray().put(row(s, c)).toString());
    }

    /** ac 1 is up, 0 is down; one vote per comment and direction from one client address. */
    private static String vote(ApiServer s, Request r, int id) throws JSONException {
        JSONObject c = s.find("comments", "id", id);
        String ac = r.param("ac");
        if (c == null || !"1".equals(ac) && !"0".equals(ac)) {
            return "failed";
        }
        if (!s.rows("commentVotes", v -> v.optInt("cid") == id && v.optString("ac").equals(ac) && v.optString("address").equals(r.address)).isEmpty()) {
            return "voted";
        }
        s.table("commentVotes").put(new JSONObject().put("cid", id).put("ac", ac).put("address", r.address));
        String count = ac.equals("1") ? "yes" : "no";
        c.put(count, c.getInt(count) + 1);
        return "success";
    }
}
