/*
 * Stores strings in the private "common" preferences file, each with a companion "<key>_expire"
 * seconds timestamp. A read returns "" after that time has passed.
 */
package com.ralvanix.myapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    /**
     * 向sp中写入一个键值对
     * @param mContext   要执行的类的context
     * @param key   键名
     * @param value 键值
     * @param expire 过期时间（秒级时间戳）
     */
    public static void set(Context mContext, String key, String value, int expire)
    {
        SharedPreferences sp = mContext.getSharedPreferences("common", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // The expiry lives under a derived key, so set, get and remove must all use the same
        // suffix; pass TimeUtil.forever() for an entry that should not expire.
        editor.putInt(key+"_expire", expire);
        // commit writes synchronously, so the value can be read back as soon as set returns.
        editor.commit();
    }


    /**
     * 从sp中获取一个值
     * @param mContext  要执行的类的context
     * @param key   键名
     * @return 与键名key对应的值
     */
    public static String get(Context mContext, String key)
    {
        SharedPreferences sp = mContext.getSharedPreferences("common", Context.MODE_PRIVATE);
        int now = TimeUtil.now();
        int exp = sp.getInt(key+"_expire",0);
        // A key with no stored expiry reads 0 and so always returns "", even if a value was saved.
        if(now > exp){
            // 超过过期时间
            return "";
        }else{
            return sp.getString(key, "");
        }
    }

    public static void remove(Context mContext, String key){
        SharedPreferences sp = mContext.getSharedPreferences("common", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.remove(key+"_expire");
        editor.commit();
    }
}
