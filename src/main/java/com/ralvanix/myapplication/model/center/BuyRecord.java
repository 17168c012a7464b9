package com.ralvanix.myapplication.model.center;

/**
 * One bought translated article: its id, title and the time of purchase.
 */
public class BuyRecord {

    private int aid;
    private String title;
    private String addTime;

    public BuyRecord(int aid, String title, String addTime) {
        this.aid = aid;
        this.title = title;
        this.addTime = addTime;
    }

    public int getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getAddTime() {
        return addTime;
    }
}
