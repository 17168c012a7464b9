package com.ralvanix.myapplication.model;

/**
 * One comment with its vote counts and its replies. child holds the JSON text of the reply array.
 * The two click flags are local only (1 after this user voted) and start at 0.
 */
public class Comment {

    private int id;
    private String avatar;
    private String username;
    private String message;
    private String dateline;
    private String yes;
    private String no;
    private int childCount;
    private String child;
    private int isYesClick = 0;
    private int isNoClick = 0;

    public Comment(int id, String avatar, String username, String message, String dateline, String yes, String no, int childCount, String child) {
        this.id = id;
        this.avatar = avatar;
        this.username = username;
        this.message = message;
        this.dateline = dateline;
        this.yes = yes;
        this.no = no;
        this.childCount = childCount;
        this.child = child;
    }

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getDateline() {
        return dateline;
    }

    public String getYes() {
        return yes;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    public int getIsYesClick() {
        return isYesClick;
    }

    public void setIsYesClick(int isYesClick) {
        this.isYesClick = isYesClick;
    }

    // Spelled with a capital L, as CommentAdapter calls it.
    public int getIsNoCLick() {
        return isNoClick;
    }

    public void setIsNoCLick(int isNoClick) {
        this.isNoClick = isNoClick;
    }
}
