/*
 * Holds one favourite's seven values. The constructor fixes them with no checks, and they are read
 * back only through getters.
 */
package com.ralvanix.myapplication.model.center;

/**
 * One favourited translated article.
 */
public class Favorite {

    private int aid;
    private int classid;
    private String author;
    private String view;
    private String comments;
    private String title;
    private String dateline;

    /**
     * aid comes first and classid second, and both are ints, so swapping them would still compile;
     * getId returns the value passed first here, so that order matters to callers.
     */
    public Favorite(int aid, int classid, String author, String view, String comments, String title, String dateline) {
        this.aid = aid;
        this.classid = classid;
        this.author = author;
        this.view = view;
        this.comments = comments;
        this.title = title;
        this.dateline = dateline;
    }

    /**
     * The article id (aid).
     */
    public int getId() {
        return aid;
    }

    public int getClassid() {
        return classid;
    }

    public String getAuthor() {
        return author;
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
}
