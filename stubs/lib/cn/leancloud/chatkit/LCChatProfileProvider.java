/*
 * Plain stand-in for LeanCloud ChatKit's LCChatProfileProvider (cn.leancloud.chatkit), part of a
 * chat service that can't be had here: the app's source of member profiles for given user ids.
 */
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfileProvider {

    void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callBack);
}
