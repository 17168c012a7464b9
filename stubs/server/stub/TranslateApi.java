/*
 * Stand-in web API (see ApiServer): the translation section: articles, paying, attitude votes,
 * favourites, follows, awards, authors, ranks and help.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TranslateApi {

    /** Authors per page: the screen shows three a row and drops an incomplete last row. */
    static final int AUTHORS = 6;

    static void register(ApiServer s) {
        // special "" or "0" lists all articles, newest first.
        s.route("GET", "/api/restful/article", r -> {
            String special = r.param("special") == null ? "" : r.param("special");
            List<JSONObject> rows = s.rows("articles", a -> special.isEmpty() || special.equals("0") || special.equals(a.optString("special")));
            rows.sort(Comparator.comparingLong(a -> -a.optLong("add_time")));
            JSONArray list = new JSONArray();
            for (JSONObject a : ApiServer.page(rows, r.intParam("page", 1), ReadingApi.PAGE)) {
                list.put(row(s, a));
            }
            return list;
        });
        // The preview is in content; the full text (images) only goes to readers who may read it.
        s.route("GET", "/api/restful/article/(\\d+)", r -> {
            JSONObject a = s.find("articles", "id", r.group(1));
            JSONObject user = r.user();
            int id = a.getInt("id");
            boolean paid = user != null && bought(s, user.getInt("uid"), id);
            JSONObject article = row(s, a).put("price", a.getInt("price")).put("content_len", a.getInt("content_len"))
                    .put("remark", a.getString("remark")).put("content", a.getString("content"))
                    .put("join_num", s.rows("purchases", p -> p.optInt("aid") == id).size())
                    .put("viewStatus", user == null ? "logout" : paid ? "payoff" : "unpaid");
            if (paid || a.getInt("price") == 0) {
                JSONArray images = new JSONArray();
                for (int i = 0; i < a.getJSONArray("images").length(); i++) {
                    images.put(new JSONObject().put("url", a.getJSONArray("images").getString(i)));
                }
                article.put("images", images);
            }
            JSONObject attitude = new JSONObject();
            for (int i = 1; i <= 4; i++) {
                int att = i;
                attitude.put("att_" + i + "_num", a.getJSONArray("att").getInt(i - 1)
                        + s.rows("attitudes", v -> v.optInt("aid") == id && v.optInt("att") == att).size());
            }
            return new JSONObject().put("article", article).put("attitude", attitude);
        });
        // Paying: the reader pays the price to the article's author, once.
        s.route("PUT", "/api/restful/article/(\\d+)", r -> {
            JSONObject user = r.user();
            JSONObject a = s.find("articles", "id", r.group(1));
            String code = "success";
            if (user == null) {
                code = "logout";
            } else if (a == null || a.getInt("price") == 0) {
                code = "failed";
            } else if (bought(s, user.getInt("uid"), a.getInt("id"))) {
                code = "payoff";
            } else if (user.getInt("money") < a.getInt("price")) {
                code = "cash_not_enough";
            } else {
                toAuthor(s, user, a, a.getInt("price"), "付费阅读");
                s.table("purchases").put(new JSONObject().put("uid", user.getInt("uid")).put("aid", a.getInt("id")).put("time", ApiServer.now()));
            }
            return ApiServer.code(code);
        });
        for (String[] kind : new String[][]{{"favorite", "favorites", "favorited"}, {"follow", "follows", "followed"}}) {
            s.route("PUT", "/api/restful/center/" + kind[0] + "/(\\d+)", r -> {
                JSONObject user = r.user();
                if (user == null) {
                    return "logout";
                }
                int uid = user.getInt("uid");
                int aid = Integer.parseInt(r.group(1));
                if (s.find("articles", "id", aid) == null) {
                    return "failed";
                }
                if (!s.rows(kind[1], f -> f.optInt("uid") == uid && f.optInt("aid") == aid).isEmpty()) {
                    return kind[2];
                }
                s.table(kind[1]).put(new JSONObject().put("uid", uid).put("aid", aid).put("time", ApiServer.now()));
                return "success";
            });
        }
        // One vote (1 to 4) per reader and article, for readers who bought it.
        s.route("POST", "/api/restful/center/articleAttitude", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return "logout";
            }
            int uid = user.getInt("uid");
            int aid = r.intParam("aid", 0);
            int att = r.intParam("att_id", 0);
            if (att < 1 || att > 4 || !bought(s, uid, aid)) {
                return "failed";
            }
            if (!s.rows("attitudes", v -> v.optInt("uid") == uid && v.optInt("aid") == aid).isEmpty()) {
                return "joined";
            }
            s.table("attitudes").put(new JSONObject().put("uid", uid).put("aid", aid).put("att", att));
            return "success";
        });
        // An award moves a positive amount from the reader to the article's author.
        s.route("POST", "/api/restful/award", r -> {
            JSONObject user = r.user();
            JSONObject a = s.find("articles", "id", r.param("id"));
            int money = r.intParam("money", 0);
            if (user == null) {
                return "logout";
            }
            if (a == null || money <= 0) {
                return "failed";
            }
            if (a.getInt("author_uid") == user.getInt("uid")) {
                return "is_author";
            }
            if (user.getInt("money") < money) {
                return "cash_not_enough";
            }
            toAuthor(s, user, a, money, "打赏");
            s.table("awards").put(new JSONObject().put("uid", user.getInt("uid")).put("aid", a.getInt("id")).put("money", money).put("time", ApiServer.now()));
            return "success";
        });
        s.route("GET", "/api/restful/author", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject u : ApiServer.page(s.rows("users", u -> u.optBoolean("translator")), r.intParam("page", 1), AUTHORS)) {
                int uid = u.getInt("uid");
                list.put(new JSONObject().put("avatar", ApiServer.avatarUrl(uid)).put("username", u.getString("username"))
                        .put("total", s.rows("articles", a -> a.optInt("author_uid") == uid).size())
                        .put("level", u.getInt("level")).put("money", u.getInt("money")));
            }
            return list;
        });
        // Users by comments written, articles bought, balance or awards given; the top ten above 0.
        s.route("GET", "/api/restful/rank", r -> {
            String type = String.valueOf(r.param("type"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : s.rows("users", u -> true)) {
                int uid = u.getInt("uid");
                int total = 0;
                switch (type) {
                    case "comment": total = s.rows("comments", c -> c.optInt("uid") == uid).size(); break;
                    case "deal": total = s.rows("purchases", p -> p.optInt("uid") == uid).size(); break;
                    case "money": total = u.getInt("money"); break;
                    case "award":
                        for (JSONObject w : s.rows("awards", x -> x.optInt("uid") == uid)) {
                            total += w.getInt("money");
                        }
                        break;
                    default: break;
                }
                if (total > 0) {
                    rows.add(new JSONObject().put("uid", uid).put("total", total).put("username", u.getString("username")).put("avatar", ApiServer.avatarUrl(uid)));
                }
            }
            rows.sort(Comparator.comparingInt(row -> -row.optInt("total")));
            return new JSONArray(ApiServer.page(rows, 1, 10));
        });
        s.route("GET", "/api/restful/help", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject h : s.rows("help", h -> h.optInt("type") == r.intParam("type", 0))) {
                list.put(new JSONObject().put("title", h.getString("title")).put("content", h.getString("content")));
            }
            return list;
        });
    }

    /** Moves the amount from the reader to the article's author. */
    private static void toAuthor(ApiServer s, JSONObject user, JSONObject a, int amount, String cashClass) throws JSONException {
        s.moveMoney(user, -amount, cashClass, a.getString("title"));
        s.moveMoney(s.find("users", "uid", a.getInt("author_uid")), amount, cashClass, a.getString("title"));
    }

    static boolean bought(ApiServer s, int uid, int aid) throws JSONException {
        return !s.rows("purchases", p -> p.optInt("uid") == uid && p.optInt("aid") == aid).isEmpty();
    }

    /** An article as the lists show it. */
    static JSONObject row(ApiServer s, JSONObject a) throws JSONException {
        return new JSONObject().put("id", a.getInt("id")).put("classid", a.getInt("classid"))
                .put("author", s.find("users", "uid", a.getInt("author_uid")).getString("username"))
                .put("views", a.getInt("views")).put("comments", ReadingApi.comments(s, "trans", a.getInt("id")))
                .put("title", a.getString("title")).put("add_time", ApiServer.date(a.getLong("add_time")))
                .put("freeStatus", a.getInt("price") == 0 ? "free" : "charge");
    }
}
