/*
 * Stand-in web API (see ApiServer): the version check and the app download, and the reading
 * screens: posts, hktalk, fresh, pictures, searches, and the images they show.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class ReadingApi {

    static final int PAGE = 5;

    static void register(ApiServer s) {
        s.route("GET", "/version", r -> s.data.getJSONObject("version"));
        // The download is a small file named after the current version.
        s.route("GET", "/download/.*", r -> ("app " + s.data.getJSONObject("version").getString("version") + "\n").getBytes(StandardCharsets.UTF_8));

        s.route("GET", "/article/list", r -> posts(s, s.rows("posts", p -> true), r.intParam("page", 1)));
        s.route("GET", "/article/search", r -> posts(s, matching(s, "posts", r.param("key")), r.intParam("page", 1)));
        s.route("GET", "/article/view/id/(\\d+)", r -> {
            JSONObject p = s.find("posts", "id", r.group(1));
            return new JSONObject(p.toString()).put("comments", comments(s, "wtfy", p.getInt("id")))
                    .put("updatetime", ApiServer.date(p.getLong("updatetime")));
        });
        // The v1 search answers dates as epoch seconds.
        s.route("POST", "/v1/search", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : matching(s, "posts", r.param("key"))) {
                list.put(post(s, p).put("updatetime", p.getString("updatetime")));
            }
            return list;
        });

        // Translated articles for the search results' second tab, dates as epoch seconds.
        s.route("GET", "/api/restful/search", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject a : matching(s, "articles", r.param("key"))) {
                list.put(TranslateApi.row(s, a).put("add_time", a.getString("add_time")).put("thumb", a.getJSONArray("images").getString(0)));
            }
            return list;
        });

        for (String type : new String[]{"hktalk", "fresh", "picture"}) {
            String table = type.equals("picture") ? "pictures" : type;
            s.route("GET", "/" + type + "/list", r -> {
                JSONArray list = new JSONArray();
                for (JSONObject row : ApiServer.page(s.rows(table, x -> true), r.intParam("page", 1), PAGE)) {
                    list.put(item(s, type, row).put("id", row.getInt("id")));
                }
                return list;
            });
            s.route("GET", "/" + type + "/view/id/(\\d+)", r -> item(s, type, s.find(table, "id", r.group(1))));
        }

        // Images named in the data (thumbs, picture pages, article images), flags and avatars.
        s.route("GET", "/(uploads|full|data/flag)/.*", r -> Images.png(r.group(0)));
        s.route("GET", "/uc_server/data/avatar/(\\d+)/(\\d+)/(\\d+)/(\\d+)_avatar_big.jpg", r -> {
            JSONObject user = s.find("users", "uid", Integer.parseInt(r.group(1) + r.group(2) + r.group(3) + r.group(4)));
            return user != null && user.has("avatarImage") ? Images.decode(user.getString("avatarImage")) : Images.png(r.group(0));
        });
    }

    /** Rows whose title contains the keyword; none for an empty keyword. */
    static List<JSONObject> matching(ApiServer s, String table, String key) throws JSONException {
        return s.rows(table, row -> key != null && !key.isEmpty() && row.optString("title").toLowerCase().contains(key.toLowerCase()));
    }

    static int comments(ApiServer s, String type, int aid) throws JSONException {
        return s.rows("comments", c -> c.optString("type").equals(type) && c.optInt("aid") == aid).size();
    }

    private static JSONArray posts(ApiServer s, List<JSONObject> rows, int page) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : ApiServer.page(rows, page, PAGE)) {
            list.put(post(s, p));
        }
        return list;
    }

    private static JSONObject post(ApiServer s, JSONObject p) throws JSONException {
        return new JSONObject().put("contentid", p.getInt("id")).put("author", p.getString("author"))
                .put("hits", p.getInt("hits")).put("comments", comments(s, "wtfy", p.getInt("id")))
                .put("title", p.getString("title")).put("updatetime", ApiServer.date(p.getLong("updatetime")))
                .put("thumb", p.getString("thumb")).put("typeid", p.getInt("typeid"));
    }

    private static JSONObject item(ApiServer s, String type, JSONObject row) throws JSONException {
        return new JSONObject(row.toString()).put("comments", comments(s, type, row.getInt("id")));
    }
}
