/*
 * Synchronously fetches the payment configuration JSON and copies its "alipay" and "wxpay" strings
 * into a map.
 */
package com.ralvanix.myapplication.service.remote;

import com.ralvanix.myapplication.libs.GetHttpData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * 获取支付配置
     */
    public HashMap getPayConfig(){
        String url = "https://api2.site.example/api/restful/config/payConfig";
        String jsonData = GetHttpData.getHtml(url);
        HashMap payConfig = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // If a key is missing, JSONException is caught and the map keeps only the entries put
            // before the failure, possibly none.
            payConfig.put("alipay",jsonObject.getString("alipay"));
            payConfig.put("wxpay",jsonObject.getString("wxpay"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payConfig;
    }
}
