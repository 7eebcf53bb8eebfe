/*
 * Holds a single message text, set once in the constructor and read through getMsg.
 */
package com.taltator.ancistech.vts.models;

/**
 * One saved push message.
 */
public class NotificationItem {
    String msg;

    public NotificationItem(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
