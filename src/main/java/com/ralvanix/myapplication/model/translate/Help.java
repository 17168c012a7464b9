package com.ralvanix.myapplication.model.translate;

/**
 * One help entry: a title and its answer text.
 */
public class Help {

    private String title;
    private String content;

    public Help(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
