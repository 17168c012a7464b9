/*
 * Keeps uid, username, token, expire and avatar in SharedHelper under those key names, with ints
 * written as decimal text and parsed back on read. isLocalLogined judges login from token and
 * expire alone, without a network call, and setLocalLogout removes just those two keys.
 */
package com.ralvanix.myapplication.service.shared;

import android.content.Context;

import com.ralvanix.myapplication.libs.SharedHelper;

/**
 * 存储用户信息
 */
public class UserShared {

    private Context mContent;
    private SharedHelper sh;

    public UserShared(Context c) {
        this.mContent = c;
        this.sh = new SharedHelper(mContent);
    }

    /**
     * 存储本地的SharedPreferences
     */
    public void store(int uid, String username, String token, int expire, String avatar) {

        sh.set("uid", Integer.toString(uid));
        sh.set("username", username);
        sh.set("token", token);
        sh.set("expire", Integer.toString(expire));
        sh.set("avatar", avatar);

    }

    /**
     * 判断本地用户是否是登录状态 不联网
     *
     * @return boolean
     */
    public boolean isLocalLogined() {

        String token = sh.get("token");
        if (token == null || token.isEmpty()) {
            return false;
        }
        String expire = sh.get("expire");
        if (expire == null || expire.isEmpty()) {
            return false;
        }

        // expire is in seconds, so the clock is divided down from milliseconds, and equality still
        // counts as logged in. For example, expire 1700000000 against 1700000000999 ms gives
        // 1700000000 and returns true. Non-numeric expire text makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(expire) >= System.currentTimeMillis()/1000) {
            return true;
        }

        return false;

    }

    /**
     * 获取本地的token
     *
     * @return token
     */
    public String getLocalToken() {
        return sh.get("token");
    }

    /**
     * 获取本地的avatar
     *
     * @return avatar
     */
    public String getLocalAvatar() {
        return sh.get("avatar");
    }

    /**
     * 获取本地的username
     *
     * @return username
     */
    public String getLocalUsername() {
        return sh.get("username");
    }

    /**
     * 获取本地的uid
     *
     * @return uid
     */
    public int getLocalUid() {
        // Throws NumberFormatException if the stored uid text is not a decimal int.
        return Integer.parseInt(sh.get("uid"));
    }

    /**
     * 设置本地登出状态 即：本地token为空
     */
    public void setLocalLogout() {
        // uid, username and avatar stay stored, so their getters still return the last user after
        // logout.
        sh.remove("token");
        sh.remove("expire");
    }

}
