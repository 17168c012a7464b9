/*
 * Carries one record keyed by the int plid, with from_username, to_username, message, dateline and
 * isnew kept as strings. All values are set once in the constructor and only read afterwards.
 */
package com.ralvanix.myapplication.model.center;

public class MessagePm {

    private int plid;
    private String from_username;
    private String to_username;
    private String message;
    private String dateline;
    private String isnew;

    /**
     * Parameter names match the fields one to one, while the getters use camel case, such as
     * getFromUsername for from_username.
     */
    public MessagePm(int plid, String from_username, String to_username, String message, String dateline, String isnew) {

        this.plid = plid;
        this.from_username = from_username;
        this.to_username = to_username;
        this.message = message;
        this.dateline = dateline;
        this.isnew = isnew;
    }

    public int getPlid() {
        return plid;
    }

    public String getFromUsername() {
        return from_username;
    }

    public String getToUsername() {
        return to_username;
    }

    public String getMessage() {
        return message;
    }

    public String getDateline() {
        return dateline;
    }

    public String getIsnew() {
        return isnew;
    }

}
