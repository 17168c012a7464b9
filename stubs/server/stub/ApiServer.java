/*
 * Stand-in for the site's web API (the real servers can't be had here). It runs in-process on
 * 127.0.0.1 at a free port, keeps its state in memory, seeded from stubs/server/seed.json, and
 * computes every answer from that state and the request. Hosts are ignored: dispatch is on method
 * and path. The *Api classes beside it add the routes of each part of the app.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public interface Handler {
        /** Returns a String (sent as the bare text), a JSONObject or JSONArray, or byte[]. */
        Object handle(Request r) throws Exception;
    }

    public interface UserHandler {
        Object handle(Request r, JSONObject user) throws Exception;
    }

    /** The whole state: the seed file's tables, changed by the requests. */
    public final JSONObject data;
    /** token -> {uid, expire in epoch seconds} */
    public final Map<String, int[]> sessions = new HashMap<>();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();

    /**
     * Starts a server and points the app's requests at it (system property "server"), and every
     * other plain-http request, such as Glide's images, through it as the JVM's proxy.
     */
    public static ApiServer start() throws IOException, JSONException {
        ApiServer server = new ApiServer();
        System.setProperty("server", server.base());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());

        route("POST", "/user/session/?", r -> {
            JSONObject user = find("users", "username", r.param("username"));
            if (user == null || !user.getString("password").equals(r.param("password"))) {
                return code("error");
            }
            return login(user);
        });
        route("GET", "/user/sessionStatus", r -> r.user() != null ? "online" : "offline");

        ReadingApi.register(this);
        CommentApi.register(this);
        AccountApi.register(this);
        TranslateApi.register(this);
        WalletApi.register(this);
        MessageApi.register(this);
        FeedbackApi.register(this);
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("server");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** pattern is a regular expression for the whole path; its groups are read with r.group(n). */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pattern), handler});
    }

    /** A route for a logged-in user; without a live token it answers {code: logout}. */
    public void userRoute(String method, String pattern, UserHandler handler) {
        route(method, pattern, r -> {
            JSONObject user = r.user();
            return user == null ? code("logout") : handler.handle(r, user);
        });
    }

    /** Opens a session for the user: {code: success, uid, username, token, expire, avatar}. */
    public JSONObject login(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        int expire = now() + 7 * 86400;
        sessions.put(token, new int[]{user.getInt("uid"), expire});
        return code("success").put("uid", user.getInt("uid"))
                .put("username", user.getString("username")).put("token", token)
                .put("expire", expire).put("avatar", avatarUrl(user.getInt("uid")));
    }

    /** A reply {code: word}, to which more fields may be put. */
    public static JSONObject code(String word) throws JSONException {
        return new JSONObject().put("code", word);
    }

    /** The avatar address the app builds from a uid (CommonUtil.getAvatarUrlByUid). */
    public static String avatarUrl(int uid) {
        String s = String.format("%09d", uid);
        return "http://uc.site.example/uc_server/data/avatar/" + s.substring(0, 3) + "/" + s.substring(3, 5) + "/" + s.substring(5, 7) + "/" + s.substring(7, 9) + "_avatar_big.jpg";
    }

    public JSONArray table(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    public List<JSONObject> rows(String table, Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (filter.test(rows.getJSONObject(i))) {
                list.add(rows.getJSONObject(i));
            }
        }
        return list;
    }

    public JSONObject find(String table, String key, Object value) throws JSONException {
        List<JSONObject> found = rows(table, row -> String.valueOf(row.opt(key)).equals(String.valueOf(value)));
        return found.isEmpty() ? null : found.get(0);
    }

    public int nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table, row -> true)) {
            max = Math.max(max, row.optInt(key));
        }
        return max + 1;
    }

    /** Rows of one page, numbered from 1. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** Changes a user's balance and records the movement in the cash log. */
    public void moveMoney(JSONObject user, int amount, String cashClass, String remark) throws JSONException {
        user.put("money", user.getInt("money") + amount);
        if (amount < 0) {
            user.put("used_money", user.getInt("used_money") - amount);
        }
        table("cash").put(new JSONObject().put("uid", user.getInt("uid")).put("cash_class", cashClass)
                .put("cash", (amount > 0 ? "+" : "") + amount).put("cash_end", String.valueOf(user.getInt("money")))
                .put("time", now()).put("remark", remark));
    }

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Formatted in GMT+8, as the app's TimeUtil shows times. */
    public static String date(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return format.format(new Date(seconds * 1000));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Object result = null;
        int status = 404;
        try {
            String path = exchange.getRequestURI().getPath();
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(exchange.getRequestMethod()) && m.matches()) {
                    result = ((Handler) route[2]).handle(new Request(this, exchange, m));
                    status = 200;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        byte[] body = result == null ? new byte[0] : result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
