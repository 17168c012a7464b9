/*
 * Stand-in web API (see ApiServer): the account, the centre's summary and the wallet view.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

final class AccountApi {

    /** Seconds before a new code may be sent to the same user (VerifyActivity counts 120). */
    static final int RESEND = 120;

    static void register(ApiServer s) {
        s.userRoute("GET", "/api/restful/center/index", (r, user) -> {
            return new JSONObject().put("money", user.getInt("money"))
                    .put("favorite", s.rows("favorites", f -> f.optInt("uid") == user.optInt("uid")).size());
        });
        s.userRoute("GET", "/api/restful/center/bank", (r, user) -> {
            return new JSONObject().put("username", user.getString("username")).put("money", user.getInt("money"))
                    .put("used_money", user.getInt("used_money")).put("freeze_money", user.getInt("freeze_money"));
        });

        // A taken name is refused; an email may register one account a day.
        s.route("POST", "/v1/user/register/?", r -> {
            if (s.find("users", "username", r.param("username")) != null) {
                return ApiServer.code("username_exist");
            }
            if (!s.rows("users", u -> u.optString("email").equals(r.param("email")) && u.optInt("regtime") > ApiServer.now() - 86400).isEmpty()) {
                return ApiServer.code("time_limit");
            }
            JSONObject user = new JSONObject().put("uid", s.nextId("users", "uid")).put("username", r.param("username"))
                    .put("password", r.param("password")).put("email", r.param("email")).put("regtime", ApiServer.now())
                    .put("money", 0).put("used_money", 0).put("freeze_money", 0).put("phone", "").put("level", 1)
                    .put("translator", false).put("config", new JSONObject().put("interactive", 1).put("like", 1).put("send", 1))
                    .put("blacklist", new JSONArray());
            s.table("users").put(user);
            return s.login(user);
        });
        s.userRoute("PUT", "/v1/password", (r, user) -> {
            if (!user.getString("password").equals(r.param("password"))) {
                return ApiServer.code("old_error");
            }
            user.put("password", r.param("new_password"));
            return ApiServer.code("success");
        });

        // Phone verification: the issued code is kept in the user's row under "verify".
        s.userRoute("GET", "/v1/verify/?", (r, user) -> {
            if (!user.getString("phone").isEmpty()) {
                return ApiServer.code("is_verify");
            }
            JSONObject verify = user.optJSONObject("verify");
            int wait = verify == null ? 0 : Math.max(0, verify.getInt("time") + RESEND - ApiServer.now());
            return ApiServer.code("not_verify").put("wait", wait);
        });
        s.userRoute("POST", "/v1/verify/send", (r, user) -> {
            if (phoneUsed(s, user, r.param("phone"))) {
                return ApiServer.code("phone_used");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            user.put("verify", new JSONObject().put("phone", r.param("phone")).put("code", code).put("time", ApiServer.now()));
            return ApiServer.code("success");
        });
        s.userRoute("POST", "/v1/verify/?", (r, user) -> {
            if (phoneUsed(s, user, r.param("phone"))) {
                return ApiServer.code("phone_used");
            }
            JSONObject verify = user.optJSONObject("verify");
            if (verify == null || !verify.getString("phone").equals(r.param("phone")) || !verify.getString("code").equals(r.param("code"))) {
                return ApiServer.code("failed");
            }
            user.remove("verify");
            user.put("phone", r.param("phone"));
            return ApiServer.code("success");
        });

        // The uploaded image becomes the one served at the user's avatar address.
        s.userRoute("POST", "/upload-avatar.html", (r, user) -> {
            byte[] image = r.files.get("upload");
            if (image == null || image.length == 0) {
                return ApiServer.code("failed");
            }
            user.put("avatarImage", Images.encode(image));
            return ApiServer.code("success");
        });
        s.userRoute("POST", "/v1/user/destory", (r, user) -> {
            JSONArray users = s.table("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i) == user) {
                    users.remove(i);
                    break;
                }
            }
            return ApiServer.code("success");
        });
    }

    private static boolean phoneUsed(ApiServer s, JSONObject user, String phone) throws Exception {
        return !s.rows("users", u -> u != user && u.optString("phone").equals(phone)).isEmpty();
    }
}
