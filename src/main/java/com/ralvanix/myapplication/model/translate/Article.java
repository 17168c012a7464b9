/*
 * Holds one article entry: the ints id and classid and the strings author, view, comments, title,
 * dateline and freeStatus. All are set by the constructor, and there are no setters to change
 * them.
 */
package com.ralvanix.myapplication.model.translate;

public class Article {

    private int id;
    private int classid;
    private String author;
    private String view;
    private String comments;
    private String title;
    private String dateline;
    private String freeStatus;

    /**
     * view and comments are stored as strings, not ints, so numeric sorting or arithmetic on them
     * needs a parse. freeStatus comes last in the argument list.
     */
    public Article(int id, int classid, String author, String view, String comments, String title, String dateline,String freeStatus) {

        this.id = id;
        this.classid = classid;
        this.author = author;
        this.view = view;
        this.comments = comments;
        this.title = title;
        this.dateline = dateline;
        this.freeStatus = freeStatus;

    }

    public int getId() {
        return id;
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

    public String getFreeStatus() {
        return freeStatus;
    }


}
