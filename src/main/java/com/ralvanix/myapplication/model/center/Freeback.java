package com.ralvanix.myapplication.model.center;

/**
 * One feedback entry. dateline is a ten-digit timestamp; status 0 is unanswered, 1 replied,
 * 9 and others closed.
 */
public class Freeback {

    private int id;
    private String content;
    private int dateline;
    private int status;

    public Freeback(int id, String content, int dateline, int status) {
        this.id = id;
        this.content = content;
        this.dateline = dateline;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getDateline() {
        return dateline;
    }

    public int getStatus() {
        return status;
    }
}
