/*
 * Stand-in web API (see ApiServer): the user's feedback and its replies, the blacklist of blocked
 * users, and the penalty records.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class FeedbackApi {

    static void register(ApiServer s) {
        s.userRoute("GET", "/v1/freeback", (r, user) -> {
            JSONArray list = new JSONArray();
            for (JSONObject f : s.rows("feedback", f -> f.optInt("uid") == user.optInt("uid"))) {
                list.put(new JSONObject().put("id", f.getInt("id")).put("content", f.getString("content"))
                        .put("dateline", f.getInt("dateline")).put("status", f.getInt("status")));
            }
            return ApiServer.code("success").put("data", list.toString());
        });
        s.userRoute("POST", "/v1/freeback", (r, user) -> {
            s.table("feedback").put(new JSONObject().put("id", s.nextId("feedback", "id")).put("uid", user.getInt("uid"))
                    .put("content", r.param("content")).put("cls", r.intParam("cls", 0))
                    .put("dateline", ApiServer.now()).put("status", 0).put("replies", new JSONArray()));
            return ApiServer.code("success");
        });
        // Only the user's own item; anything else answers "error".
        s.route("GET", "/v1/freeback/(\\d+)", r -> {
            JSONObject f = own(s, r);
            if (f == null) {
                return ApiServer.code("error");
            }
            JSONObject info = new JSONObject().put("dateline", f.getInt("dateline")).put("content", f.getString("content"))
                    .put("status", f.getInt("status"));
            return ApiServer.code("success").put("data", info.toString()).put("list", f.getJSONArray("replies").toString());
        });
        // The user's reply waits for an answer again.
        s.route("PUT", "/v1/freeback/(\\d+)", r -> {
            JSONObject f = own(s, r);
            if (f == null) {
                return ApiServer.code("error");
            }
            f.getJSONArray("replies").put(new JSONObject().put("username", r.user().getString("username"))
                    .put("message", r.param("content")).put("dateline", String.valueOf(ApiServer.now())));
            f.put("status", 0);
            return ApiServer.code("success");
        });

        // The blocked uids, "uid,uid", or "_" when there are none.
        s.userRoute("GET", "/blacklist", (r, user) -> {
            String uids = user.getJSONArray("blacklist").join(",");
            return ApiServer.code("success").put("data", uids.isEmpty() ? "_" : uids);
        });
        s.route("POST", "/v1/user/getNameByUid", r -> {
            JSONArray list = new JSONArray();
            for (String uid : r.param("uids").split(",")) {
                JSONObject u = s.find("users", "uid", uid.trim());
                if (u != null) {
                    list.put(new JSONObject().put("uid", String.valueOf(u.getInt("uid"))).put("username", u.getString("username")));
                }
            }
            return list;
        });
        s.userRoute("DELETE", "/blacklist/(\\d+)", (r, user) -> {
            JSONArray blocked = user.getJSONArray("blacklist");
            for (int i = 0; i < blocked.length(); i++) {
                if (blocked.getInt(i) == Integer.parseInt(r.group(1))) {
                    blocked.remove(i);
                    return ApiServer.code("success");
                }
            }
            return ApiServer.code("error");
        });

        s.userRoute("GET", "/user/punish", (r, user) -> {
            List<JSONObject> rows = s.rows("punish", p -> p.optInt("uid") == user.optInt("uid"));
            JSONArray list = new JSONArray();
            for (JSONObject p : ApiServer.page(rows, r.intParam("page", 1), ReadingApi.PAGE)) {
                list.put(new JSONObject().put("dateline", p.getInt("dateline")).put("message", p.getString("message"))
                        .put("punish_type", p.getInt("punish_type")).put("reason", p.getString("reason")));
            }
            return new JSONObject().put("data", list.toString());
        });
    }

    /** The user's own feedback item named by the path, or null. */
    private static JSONObject own(ApiServer s, Request r) throws Exception {
        JSONObject user = r.user();
        JSONObject f = s.find("feedback", "id", r.group(1));
        return user == null || f == null || f.getInt("uid") != user.getInt("uid") ? null : f;
    }
}
