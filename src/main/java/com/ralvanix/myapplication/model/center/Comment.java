package com.ralvanix.myapplication.model.center;

/**
 * One of the user's own comments: the commented item's id and title, the comment text and time.
 */
public class Comment {

    private int contentid;
    private String message;
    private String dateline;
    private String title;

    public Comment(int contentid, String message, String dateline, String title) {
        this.contentid = contentid;
        this.message = message;
        this.dateline = dateline;
        this.title = title;
    }

    /**
     * The id of the commented item (contentid), which the screens open.
     */
    public int getId() {
        return contentid;
    }

    public String getMessage() {
        return message;
    }

    public String getDateline() {
        return dateline;
    }

    public String getTitle() {
        return title;
    }
}
