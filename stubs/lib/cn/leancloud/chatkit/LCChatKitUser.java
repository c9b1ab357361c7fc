/*
 * Plain stand-in for LeanCloud ChatKit's LCChatKitUser (cn.leancloud.chatkit), part of a chat
 * service that can't be had here: one chat member's id, name and avatar address.
 */
package cn.leancloud.chatkit;

public class LCChatKitUser {

    private final String userId;
    private final String userName;
    private final String avatarUrl;

    public LCChatKitUser(String userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
