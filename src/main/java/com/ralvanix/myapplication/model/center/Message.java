package com.ralvanix.myapplication.model.center;

/**
 * One message row for MessageAdapter. status 1 means read.
 */
public class Message {

    private String message;
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
