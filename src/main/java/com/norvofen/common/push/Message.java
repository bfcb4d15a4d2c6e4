package com.norvofen.common.push;

/**
 * Plain field holder with no accessors; nothing reads or writes its fields.
 */
public class Message {
    private String id;
    private String notificationTitle;
    private String notificationBody;
    private String notificationSound;
    private String notificationClickAction;
    private String notificationColor;
    private String data;
    private String type;
    private String userId;
}
