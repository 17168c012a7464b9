/*
 * Holds one penalty record as four values set once by the constructor. dateline stays a raw int
 * and punishType a raw code, so nothing here formats or maps them.
 */
package com.ralvanix.myapplication.model.center;

/**
 * One penalty record. dateline is a ten-digit timestamp.
 */
public class Punish {

    private int dateline;
    private String message;
    private int punishType;
    private String reason;

    public Punish(int dateline, String message, int punishType, String reason) {
        this.dateline = dateline;
        this.message = message;
        this.punishType = punishType;
        this.reason = reason;
    }

    public int getDateline() {
        return dateline;
    }

    public String getMessage() {
        return message;
    }

    public int getPunishType() {
        return punishType;
    }

    public String getReason() {
        return reason;
    }
}
