package com.ralvanix.myapplication.model;

/**
 * One entry of the fresh list. Unlike Article and Hot, the constructor takes the thumb before the
 * dateline, in the order FreshFragment passes them.
 */
public class Fresh {

    private int id;
    private String author;
    private String view;
    private String comments;
    private String title;
    private String thumb;
    private String dateline;
    private int classid;

    public Fresh(int id, String author, String view, String comments, String title, String thumb, String dateline, int classid) {
        this.id = id;
        this.author = author;
        this.view = view;
        this.comments = comments;
        this.title = title;
        this.thumb = thumb;
        this.dateline = dateline;
        this.classid = classid;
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

    public String getThumb() {
        return thumb;
    }

    public String getDateline() {
        return dateline;
    }

    public int getClassid() {
        return classid;
    }
}
