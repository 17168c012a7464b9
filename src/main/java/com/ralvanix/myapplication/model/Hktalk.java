/*
 * Holds one hktalk entry: id, author, view and comment counts, title and dateline, all set once by
 * the constructor and only read afterwards.
 */
package com.ralvanix.myapplication.model;

/**
 * One entry of the hktalk list: text only, no thumb and no flag.
 */
public class Hktalk {

    private int id;
    private String author;
    /**
     * As Strings, view and comments go straight to TextView.setText in HktalkAdapter as text.
     */
    private String view;
    private String comments;
    private String title;
    private String dateline;

    public Hktalk(int id, String author, String view, String comments, String title, String dateline) {
        this.id = id;
        this.author = author;
        this.view = view;
        this.comments = comments;
        this.title = title;
        this.dateline = dateline;
    }

    public int getId() {
        return id;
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
