package com.ralvanix.myapplication.libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking calls to the site's web API. Each returns the response body, or "network_error" when
 * the request fails, so callers always get a String.
 */
public class GetHttpData {

    /**
     * With the system property "server" set (a base such as http://127.0.0.1:8080), the URL keeps
     * its path and query and goes to that base. Unset, the URL stays as written.
     */
    public static String toServer(String url) {
        String server = System.getProperty("server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
    }

    public static String getHtml(String url) {
        return request("GET", url, null, null);
    }

    public static String postHtml(String url, String data) {
        return request("POST", url, data, null);
    }

    public static String putHtml(String url) {
        return request("PUT", url, null, null);
    }

    public static String putHtml(String url, String data) {
        return request("PUT", url, data, null);
    }

    public static String getHtmlWithJwtToken(String url, String token) {
        return request("GET", url, null, token);
    }

    public static String postHtmlWithJwtToken(String url, String data, String token) {
        return request("POST", url, data, token);
    }

    public static String putHtmlWithJwtToken(String url, String data, String token) {
        return request("PUT", url, data, token);
    }

    public static String deleteHtmlWithJwtToken(String url, String token) {
        return request("DELETE", url, null, token);
    }

    /**
     * Spaces and non-ASCII characters go percent-encoded as UTF-8, as Android's own client sends
     * them; every other character, existing %xx escapes among them, stays as written.
     */
    private static String encode(String url) throws IOException {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            if (b < 0 || b == ' ') {
                out.append(String.format("%%%02X", b & 0xff));
            } else {
                out.append((char) b);
            }
        }
        return out.toString();
    }

    /**
     * data is sent as given, as a form body; the token goes in the Authorization header.
     */
    private static String request(String method, String url, String data, String token) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(encode(toServer(url))).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "network_error";
        }
    }
}
