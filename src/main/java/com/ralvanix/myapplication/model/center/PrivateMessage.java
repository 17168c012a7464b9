/*
 * Carries one message entry: an int authorid plus message, dateline, username and avator strings,
 * all fixed by the constructor and exposed through getters.
 */
package com.ralvanix.myapplication.model.center;

public class PrivateMessage {

    private int authorid;
    private String message;
    private String dateline;
    private String username;
    private String avator;


    /**
     * The spelling avator is kept in the getter getAvator, so callers must use that name.
     */
    public PrivateMessage(int authorid, String message, String dateline,String username,String avator) {

        this.authorid = authorid;
        this.message = message;
        this.dateline = dateline;
        this.username = username;
        this.avator = avator;

    }

    public int getAuthorid() {
        return authorid;
    }

    public String getMessage() {
        return message;
    }

    public String getDateline() {
        return dateline;
    }

    public String getUsername() {
        return username;
    }

    public String getAvator() {
        return avator;
    }
}
