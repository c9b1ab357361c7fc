/*
 * Serializable record of a message count, the user ID the messages came from and one of four
 * message kinds; the fields hold 0, null and null until set.
 */
package com.android.jcj.breedseller2.entitys;

import java.io.Serializable;

public class RedEntity implements Serializable {
    /**
     * Fixed, so instances serialized earlier still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 17521465289L;

    public enum RED_TYPE {
        RED_NOTICE,
        RED_ORDER,
        RED_CUS_ORDER,
        RED_SILIAO
    }

    //消息数量
    private int msgCount;
    //那个用户发的消息
    private String userID;
    //消息类型
    private RED_TYPE msgType;

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public RED_TYPE getMsgType() {
        return msgType;
    }

    public void setMsgType(RED_TYPE msgType) {
        this.msgType = msgType;
    }
}
