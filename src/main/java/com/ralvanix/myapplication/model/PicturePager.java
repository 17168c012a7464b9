package com.ralvanix.myapplication.model;

/**
 * One page of a picture gallery: its caption and image URL. PictureActivity reads entries of the
 * form "thumb|text" and passes them reversed, as (text, thumb).
 */
public class PicturePager {

    private String text;
    private String thumb;

    public PicturePager(String text, String thumb) {
        this.text = text;
        this.thumb = thumb;
    }

    public String getText() {
        return text;
    }

    public String getThumb() {
        return thumb;
    }
}
