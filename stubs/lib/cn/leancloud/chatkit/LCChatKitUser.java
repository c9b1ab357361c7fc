/*
 * Plain stand-in for LeanCloud ChatKit's LCChatKitUser (cn.leancloud.chatkit), part of a chat
 * service that can't be had here: one chat member. Only its id is read; the name and avatar
 * address it is made with are not kept.
 */
package cn.leancloud.chatkit;

public class LCChatKitUser {

    private final String userId;

    public LCChatKitUser(String userId, String userName, String avatarUrl) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
