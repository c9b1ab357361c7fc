/*
 * Plain holder for one notice or message: text fields, read state and badge count, plus a Badge
 * object kept with it; there are no checks.
 */
package com.android.jcj.breedseller2.entitys;

import q.rorbin.badgeview.Badge;

/**
 * 通知 / 消息
 */
public class NoticeEntity {

    private String id;
    private String title;
    private String date;
    private String content;
    //0 未读, 1 已读
    private int state;
    //角标数 (-1 小红点, 0 不显示)
    private int badgeCount;
    /**
     * A view object stored with the data; nothing in this class updates it when badgeCount
     * changes.
     */
    private Badge badge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * No range check; any int is stored, and the field comment gives the meaning of -1 and 0.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }
}
