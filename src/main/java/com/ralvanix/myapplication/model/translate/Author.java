/*
 * Packs three parallel entries into one object, each with an avatar, username, total, lv and money
 * value, told apart only by the suffix 1, 2 or 3 on the field and getter names. All fifteen values
 * are strings fixed by the constructor.
 */
package com.ralvanix.myapplication.model.translate;

public class Author {

    private String avatar1;
    private String avatar2;
    private String avatar3;
    private String username1;
    private String username2;
    private String username3;
    private String total1;
    private String total2;
    private String total3;
    private String lv1;
    private String lv2;
    private String lv3;
    private String money1;
    private String money2;
    private String money3;

    /**
     * Arguments are grouped by attribute, not by entry: the three avatars first, then the three
     * usernames, totals, lv values and money values. So the fourth argument is username1 and the
     * seventh is total1. Because every parameter is a String, a misplaced argument still compiles.
     */
    public Author(String avatar1, String avatar2, String avatar3, String username1, String username2, String username3, String total1, String total2, String total3, String lv1, String lv2, String lv3, String money1, String money2, String money3) {

        this.avatar1 = avatar1;
        this.avatar2 = avatar2;
        this.avatar3 = avatar3;
        this.username1 = username1;
        this.username2 = username2;
        this.username3 = username3;
        this.total1 = total1;
        this.total2 = total2;
        this.total3 = total3;
        this.lv1 = lv1;
        this.lv2 = lv2;
        this.lv3 = lv3;
        this.money1 = money1;
        this.money2 = money2;
        this.money3 = money3;
    }

    /**
     * Reading entry n means calling the five getters whose names end in n.
     */
    public String getAvatar1() {
        return avatar1;
    }

    public String getAvatar2() {
        return avatar2;
    }

    public String getAvatar3() {
        return avatar3;
    }

    public String getUsername1() {
        return username1;
    }

    public String getUsername2() {
        return username2;
    }

    public String getUsername3() {
        return username3;
    }

    public String getTotal1() {
        return total1;
    }

    public String getTotal2() {
        return total2;
    }

    public String getTotal3() {
        return total3;
    }

    public String getLv1() {
        return lv1;
    }

    public String getLv2() {
        return lv2;
    }

    public String getLv3() {
        return lv3;
    }

    public String getMoney1() {
        return money1;
    }

    public String getMoney2() {
        return money2;
    }

    public String getMoney3() {
        return money3;
    }
}
