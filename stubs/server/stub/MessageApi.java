/*
 * Stand-in web API (see ApiServer): the user's messages.
 */
package stub;

import org.json.JSONObject;

final class MessageApi {

    static void register(ApiServer s) {
        // Unread counts: post (notices), system, pm and trans, and their total.
        s.route("GET", "/message/newMessageCount", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return new JSONObject().put("code", "logout");
            }
            int uid = user.getInt("uid");
            int post = s.rows("messages", m -> m.optInt("uid") == uid && m.optString("box").equals("notice") && m.optString("new").equals("1")).size();
            int system = s.rows("messages", m -> m.optInt("uid") == uid && m.optString("box").equals("system") && m.optString("new").equals("1")).size();
            int pm = s.rows("pms", p -> p.optString("isnew").equals("1") && p.optJSONArray("uids").toString().matches(".*\\b" + uid + "\\b.*")).size();
            int trans = s.rows("transMessages", m -> m.optInt("uid") == uid && m.optString("status").equals("0")).size();
            return new JSONObject().put("total", post + system + pm + trans).put("post", post).put("system", system).put("pm", pm).put("trans", trans);
        });
    }
}
