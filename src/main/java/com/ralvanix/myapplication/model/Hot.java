/*
 * Holds one feed entry as nine values fixed at construction. It has getters only and no setters,
 * so an entry cannot change once built.
 */
package com.ralvanix.myapplication.model;

/**
 * One entry of the mixed hot feed. client tells the source: 2 is a translated article, 4 a
 * picture, anything else a post.
 */
public class Hot {

    private int id;
    private int client;
    private String author;
    private String view;
    private String comments;
    private String title;
    private String dateline;
    private String thumb;
    private int typeid;

    /**
     * Arguments are stored in the order given with no checks, so nulls reach the getters
     * unchanged. The two ints, client second and typeid last, and the run of seven strings could
     * be swapped with a same-typed neighbour and still compile.
     */
    public Hot(int id, int client, String author, String view, String comments, String title, String dateline, String thumb, int typeid) {
        this.id = id;
        this.client = client;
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

    public int getClient() {
        return client;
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
