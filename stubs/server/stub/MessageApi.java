/*
 * Stand-in web API (see ApiServer): the user's messages.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageApi {

    static void register(ApiServer s) {
        // Unread counts: post (notices), system, pm and trans, and their total.
        s.userRoute("GET", "/message/newMessageCount", (r, user) -> {
            int uid = user.getInt("uid");
            int post = s.rows("messages", m -> m.optInt("uid") == uid && m.optString("box").equals("notice") && m.optString("new").equals("1")).size();
            int system = s.rows("messages", m -> m.optInt("uid") == uid && m.optString("box").equals("system") && m.optString("new").equals("1")).size();
            int pm = s.rows("pms", p -> p.optString("isnew").equals("1") && talks(p, uid)).size();
            int trans = s.rows("transMessages", m -> m.optInt("uid") == uid && m.optString("status").equals("0")).size();
            return new JSONObject().put("total", post + system + pm + trans).put("post", post).put("system", system).put("pm", pm).put("trans", trans);
        });

        // Notices carry the id of the item they tell of; system messages their own id.
        s.route("GET", "/message/messageList", r -> {
            int uid = r.uid();
            String box = r.param("type");
            JSONArray list = new JSONArray();
            if (box.equals("pm")) {
                for (JSONObject p : ApiServer.page(s.rows("pms", p -> talks(p, uid)), r.intParam("page", 1), ReadingApi.PAGE)) {
                    JSONArray data = p.getJSONArray("data");
                    JSONObject last = data.getJSONObject(data.length() - 1);
                    int from = last.getInt("authorid");
                    list.put(new JSONObject().put("plid", p.getInt("plid")).put("from_username", name(s, from))
                            .put("to_username", name(s, other(p, from))).put("message", last.getString("message"))
                            .put("dateline", last.getString("dateline")).put("isnew", p.getString("isnew")));
                }
                return list;
            }
            for (JSONObject m : ApiServer.page(s.rows("messages", m -> m.optInt("uid") == uid && m.optString("box").equals(box)), r.intParam("page", 1), ReadingApi.PAGE)) {
                list.put(new JSONObject().put("id", m.getInt(box.equals("notice") ? "targetid" : "id")).put("note", m.getString("note"))
                        .put("dateline", ApiServer.date(m.getLong("dateline"))).put("type", m.getString("target"))
                        .put("new", m.getString("new")).put("title", m.getString("title")));
            }
            return list;
        });

        s.route("GET", "/api/restful/center/message", r -> {
            int uid = r.uid();
            JSONArray list = new JSONArray();
            for (JSONObject m : ApiServer.page(s.rows("transMessages", m -> m.optInt("uid") == uid), r.intParam("page", 1), ReadingApi.PAGE)) {
                list.put(new JSONObject().put("id", m.getInt("id")).put("message", m.getString("message"))
                        .put("dateline", m.getString("dateline")).put("status", m.getString("status")));
            }
            return list;
        });

        // One conversation; data is the messages as JSON text, to_username the other user.
        s.route("GET", "/message/pmInfo", r -> {
            int uid = r.uid();
            JSONObject p = s.find("pms", "plid", r.param("plid"));
            if (p == null || !talks(p, uid)) {
                return ApiServer.code("error");
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < p.getJSONArray("data").length(); i++) {
                JSONObject m = p.getJSONArray("data").getJSONObject(i);
                data.put(new JSONObject(m.toString()).put("avator", ApiServer.avatarUrl(m.getInt("authorid"))));
            }
            return new JSONObject().put("to_username", name(s, other(p, uid))).put("data", data.toString());
        });

        // dateline in epoch seconds; type is the message's kind (2 names a comment, 4 an article).
        s.route("GET", "/v1/message/(\\d+)", r -> {
            JSONObject m = s.find("messages", "id", r.group(1));
            if (m == null || m.getInt("uid") != r.uid()) {
                return ApiServer.code("error");
            }
            return new JSONObject().put("message", m.getString("note")).put("dateline", m.getLong("dateline")).put("type", m.getInt("kind"));
        });

        // Where a comment sits: client 1 post, 2 translation, 4 picture, and the item's id.
        s.route("GET", "/redirect", r -> {
            JSONObject c = s.find("comments", "id", r.param("id"));
            if (c == null) {
                return ApiServer.code("error");
            }
            return ApiServer.code("success").put("client", new JSONObject("{wtfy: 1, trans: 2, picture: 4}").optInt(c.getString("type")))
                    .put("contentid", c.getInt("aid"));
        });

        s.userRoute("GET", "/v1/message/setConfig", (r, user) -> user.getJSONObject("config"));
        s.userRoute("POST", "/v1/message/setConfig", (r, user) -> {
            JSONObject config = user.getJSONObject("config");
            if (config.has(r.param("type"))) {
                config.put(r.param("type"), r.intParam("val", 0));
            }
            return config;
        });
    }

    private static boolean talks(JSONObject p, int uid) {
        return p.optJSONArray("uids").toString().matches(".*\\b" + uid + "\\b.*");
    }

    private static int other(JSONObject p, int uid) throws JSONException {
        JSONArray uids = p.getJSONArray("uids");
        return uids.getInt(0) == uid ? uids.getInt(1) : uids.getInt(0);
    }

    private static String name(ApiServer s, int uid) throws JSONException {
        return s.find("users", "uid", uid).getString("username");
    }
}
