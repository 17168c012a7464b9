/*
 * Carries one notice record built in a single constructor call and read through getters. id is the
 * only int; note, dateline, type, isnew and title stay as strings for callers to interpret.
 */
package com.ralvanix.myapplication.model.center;

public class MessageNotice {

    private int id;
    private String note;
    private String dateline;
    private String type;
    private String isnew;
    private String title;

    /**
     * The five string parameters share one type, so arguments passed out of order still compile
     * and land in the wrong fields.
     */
    public MessageNotice(int id, String note, String dateline, String type, String isnew, String title) {

        this.id = id;
        this.note = note;
        this.dateline = dateline;
        this.type = type;
        this.isnew = isnew;
        this.title = title;

    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getDateline() {
        return dateline;
    }

    public String getType() {
        return type;
    }

    public String getIsnew() {
        return isnew;
    }

    public String getTitle() {
        return title;
    }

}
