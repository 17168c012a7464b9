package com.ralvanix.myapplication.utils;

import com.ralvanix.myapplication.libs.GetHttpData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadUtil {

    /**
     * Opens a GET of the URL; null when it fails.
     */
    public static InputStream getImageInputStream(String url) {
        try {
            return new URL(GetHttpData.toServer(url)).openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
