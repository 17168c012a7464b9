/*
 * Holds one entry with an int uid and an int total plus username and avatar strings, fixed at
 * construction. Unlike Author, total is an int here, so it compares directly.
 */
package com.ralvanix.myapplication.model.translate;

public class Rank {

    private int uid;
    private int total;
    private String username;
    private String avatar;

    public Rank(int uid, int total, String username, String avatar) {

        this.uid = uid;
        this.total = total;
        this.username = username;
        this.avatar = avatar;

    }

    public int getUid() {
        return uid;
    }

    public int getTotal() {
        return total;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

}
