/*
 * Plain stand-in for LeanCloud ChatKit's LCChatProfilesCallBack (cn.leancloud.chatkit), part of a
 * chat service that can't be had here: receives the profiles a provider found, or its error.
 */
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfilesCallBack {

    void done(List<LCChatKitUser> userList, Exception exception);
}
