/*
 * One request to the stand-in web API (see ApiServer): its path groups, query, form or multipart
 * fields, and the user its token names.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class Request {

    private final ApiServer server;
    private final Matcher match;
    private final String authorization;
    /** The client's IP address. */
    public final String address;
    private final Map<String, String> params = new HashMap<>();
    /** Multipart file parts: name -> bytes. */
    public final Map<String, byte[]> files = new HashMap<>();

    Request(ApiServer server, HttpExchange exchange, Matcher match) throws IOException {
        this.server = server;
        this.match = match;
        this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        this.address = exchange.getRemoteAddress().getAddress().getHostAddress();
        parseForm(exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), type.replaceFirst(".*boundary=", ""));
        } else {
            parseForm(body.toString("UTF-8"));
        }
    }

    public String group(int n) {
        return match.group(n);
    }

    /** A query or body field; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The token from the query, the form, multipart lt_token or the Authorization header. */
    public String token() {
        if (params.containsKey("token")) {
            return params.get("token");
        }
        if (params.containsKey("lt_token")) {
            return params.get("lt_token");
        }
        return authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
    }

    /** The user of a live token, or null. */
    public JSONObject user() throws JSONException {
        int[] session = server.sessions.get(token());
        if (session == null || session[1] < ApiServer.now()) {
            return null;
        }
        return server.find("users", "uid", session[0]);
    }

    /** The uid of a live token, or 0, which owns nothing. */
    public int uid() throws JSONException {
        JSONObject user = user();
        return user == null ? 0 : user.getInt("uid");
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a raw value with a lone '%' stays as sent
            }
            params.put(name, value);
        }
    }

    /** body holds the bytes as ISO-8859-1 characters, one per byte. */
    private void parseMultipart(String body, String boundary) {
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
