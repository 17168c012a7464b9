/*
 * Holds one picture-list entry as six values set once in the constructor and read back through
 * getters, with nothing validated or changed afterwards.
 */
package com.ralvanix.myapplication.model;

/**
 * One entry of the picture list. The thumb comes last in the constructor.
 */
public class Picture {

    private int id;
    private String view;
    private String comments;
    private String title;
    private String dateline;
    private String thumb;

    /**
     * Five of the six parameters are strings in a fixed order, so passing title and dateline
     * swapped would compile and show each in the other's place.
     */
    public Picture(int id, String view, String comments, String title, String dateline, String thumb) {
        this.id = id;
        this.view = view;
        this.comments = comments;
        this.title = title;
        this.dateline = dateline;
        this.thumb = thumb;
    }

    public int getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getComments() {
        return comments;
    }

    public String getTitle() {
        return title;
    }

    public String getDateline() {
        return dateline;
    }

    public String getThumb() {
        return thumb;
    }
}
