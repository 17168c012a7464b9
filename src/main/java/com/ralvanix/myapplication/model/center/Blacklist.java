/*
 * Holds one blocked user's three values, set once by the constructor and read only through
 * getters; no field is checked, so nulls pass straight through.
 */
package com.ralvanix.myapplication.model.center;

/**
 * One blocked user: uid, name and avatar URL.
 */
public class Blacklist {

    private int uid;
    private String username;
    private String avatar;

    public Blacklist(int uid, String username, String avatar) {
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
