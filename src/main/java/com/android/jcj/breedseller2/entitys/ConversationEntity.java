/*
 * Plain mutable record of one conversation entry: a boxed row id, a user ID, a push type, a badge
 * count and a login account. Either build it empty and fill it through the setters, or pass all
 * five values to the full constructor; nothing is validated or derived.
 */
package com.android.jcj.breedseller2.entitys;

public class ConversationEntity {

    /**
     * Boxed, so it can be null; the no-arg constructor leaves it null until set_id is called.
     */
    private Long _id;
    private String userID;
    //消息类型
    private int pushType;
    //badge
    private int badgeNumber;
    //用户ID
    private String loginAccount;

    public ConversationEntity(Long _id, String userID, int pushType, int badgeNumber, String loginAccount) {
        this._id = _id;
        this.userID = userID;
        this.pushType = pushType;
        this.badgeNumber = badgeNumber;
        this.loginAccount = loginAccount;
    }

    public ConversationEntity() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long id) {
        this._id = id;
    }

    public String getUserID() {
        return this.userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getPushType() {
        return this.pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getBadgeNumber() {
        return this.badgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    public String getLoginAccount() {
        return this.loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
}
