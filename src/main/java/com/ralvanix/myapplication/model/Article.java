/*
 * Holds one article entry in fields that the constructor sets once and that are only read
 * afterwards; the view and comment counts are kept as the Strings received.
 */
package com.ralvanix.myapplication.model;

/**
 * One post entry of the article list and the search results.
 */
public class Article {

    private int id;
    private String author;
    /**
     * As Strings, the counts can go straight to TextView.setText as text; an int there would be
     * read as a resource id.
     */
    private String view;
    private String comments;
    private String title;
    private String dateline;
    private String thumb;
    private int typeid;

    /**
     * Takes the dateline before the thumb; Fresh takes them the other way round.
     */
    public Article(int id, String author, String view, String comments, String title, String dateline, String thumb, int typeid) {
        this.id = id;
        this.author = author;
        this.view = view;
        this.comments = comments;
        this.title = title;
        this.dateline = dateline;
        this.thumb = thumb;
        this.typeid = typeid;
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

    public String getThumb() {
        return thumb;
    }

    public int getTypeid() {
        return typeid;
    }
}
