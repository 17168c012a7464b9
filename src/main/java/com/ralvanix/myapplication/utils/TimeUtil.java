/*
 * Time helpers that work in whole seconds: the current Unix time, formatters for a seconds
 * timestamp in GMT+8, and a relative "time ago" label in Chinese.
 */
package com.ralvanix.myapplication.utils;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class TimeUtil {

    public static int now(){
        // Seconds since the epoch as an int, the unit SharedUtil expiries are compared in.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int forever(){
        return Integer.MAX_VALUE;
    }

    public static String TenTimestampToDate(String timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Appending "000" turns a seconds string into milliseconds, e.g. "1" becomes 1000 ms; a
        // non-numeric input throws NumberFormatException.
        return df.format(Long.parseLong(timestamp+"000"));
    }

    public static String TenTimestampToDateForMinute(String timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return df.format(Long.parseLong(timestamp+"000"));
    }

    public static String TenTimestampToDateForSecond(String timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return df.format(Long.parseLong(timestamp+"000"));
    }

    public static String TimeDiff(int timestamp) {
        int t = TimeUtil.now() - timestamp;
        String p = "";
        Map<Integer, String> map = new LinkedHashMap<>();
        // Anything older than 30 days is shown as a yyyy/MM/dd date instead of a relative label.
        if(t <= 86400 * 30){
            map.put(86400 * 7,"星期");
            map.put(86400,"天");
            map.put(3600,"小时");
            map.put(60,"分钟");
            map.put(1,"秒");
            // LinkedHashMap keeps insertion order, so units are tried from week down to second and
            // the first non-zero count wins, e.g. t = 90000 gives 0 weeks and then "1天前".
            for(Integer k:map.keySet()){
                // t/k is integer division, so the count is already truncated.
                int v = (int)Math.floor(t/k);
                if( v > 0){
                    p = v + map.get(k) + "前";
                    break;
                }
            }
            // No unit gave a positive count, so t is zero or negative, as with a timestamp in the
            // future.
            if(p.equals("")){
                p = "刚刚";
            }
            return p;
        }else{
            return TenTimestampToDate(String.valueOf(timestamp));
        }
    }
}
