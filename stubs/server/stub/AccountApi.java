/*
 * Stand-in web API (see ApiServer): the account, the centre's summary and the wallet view.
 */
package stub;

import org.json.JSONObject;

final class AccountApi {

    static void register(ApiServer s) {
        s.route("GET", "/api/restful/center/index", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return new JSONObject().put("code", "logout");
            }
            return new JSONObject().put("money", user.getInt("money"))
                    .put("favorite", s.rows("favorites", f -> f.optInt("uid") == user.optInt("uid")).size());
        });
        s.route("GET", "/api/restful/center/bank", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return new JSONObject().put("code", "logout");
            }
            return new JSONObject().put("username", user.getString("username")).put("money", user.getInt("money"))
                    .put("used_money", user.getInt("used_money")).put("freeze_money", user.getInt("freeze_money"));
        });
    }
}
