/*
 * Holds app-wide constant strings: two server base URLs, an app id, and the version shown on the
 * center screen.
 */
package com.ralvanix.myapplication.config;

public class AppConfig {
    public static final String SERVER_URL = "https://api.newsapp.example";
    public static final String SERVER_URL2 = "https://api2.newsapp.example/api/restful";
    public static final String WX_APPID = "YOUR_WX_APPID";  // 填应用AppId
    public static final String VERSION = "1.0.2";

}
