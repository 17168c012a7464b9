/*
 * Wraps four GET requests made through GetHttpData.getHtml, each with the token appended to the
 * URL as a query parameter. isOnlineLogined and getMessageNumber use the raw response text.
 * getTranslateCenterData and getBank parse the text as a JSON object and copy named string fields
 * into a HashMap.
 */
package com.ralvanix.myapplication.service.remote;

import com.ralvanix.myapplication.libs.GetHttpData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理与用户相关的请求类
 */
public class UserRemote {

    /**
     * 检测是否登录在线
     */
    public boolean isOnlineLogined(String token) {

        String html = GetHttpData.getHtml("https://api.forum-site.example/user/sessionStatus?token=" + token);
        // Only a body of exactly online counts as logged in; a failed request gives network_error.
        return html.equals("online");
    }

    /**
     * 获取翻译中心的个人信息
     */
    public HashMap getTranslateCenterData(String token) {

        String url = "https://api2.forum-site.example/api/restful" + "/center/index?token=" + token;

        String html = GetHttpData.getHtml(url);

        // A body that is not JSON, or one missing a key, throws JSONException. The error is
        // printed, and the map comes back empty or with only the keys read before the failure,
        // such as money alone when favorite is absent.
        HashMap map = new HashMap();
        try {
            JSONObject obj = new JSONObject(html);
            map.put("money", obj.getString("money"));
            map.put("favorite", obj.getString("favorite"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;

    }

    /**
     * 获取未读消息的个数
     */
    public String getMessageNumber(String token) {

        // The count arrives as unparsed text, and the caller converts it.
        String html = GetHttpData.getHtml("https://api.forum-site.example/message/newMessageCount?token=" + token);
        return html;

    }

    /**
     * 获取钱包中的余额
     */
    public HashMap getBank(String token) {

        String url = "https://api2.forum-site.example/api/restful" + "/center/bank?token=" + token;

        String html = GetHttpData.getHtml(url);

        // Keys are read in order, so a missing used_money leaves only username and money in the
        // returned map.
        HashMap map = new HashMap();
        try {
            JSONObject obj = new JSONObject(html);
            map.put("username", obj.getString("username"));
            map.put("money", obj.getString("money"));
            map.put("used_money", obj.getString("used_money"));
            map.put("freeze_money", obj.getString("freeze_money"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

}
