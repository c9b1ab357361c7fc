/*
 * Singleton profile provider for the chat kit that answers profile requests by matching ids
 * against the application's partUsers list.
 */
package com.android.jcj.breedseller2.utils;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;

import com.android.jcj.breedseller2.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据应用的用户列表提供对应的用户信息，用于 UI 显示，SDK 内部逻辑也需要用户信息来正常工作
 */
public class CustomUserProvider implements LCChatProfileProvider {

  private CustomUserProvider() {}

  private static CustomUserProvider customUserProvider;

  /**
   * Created lazily and synchronized, so concurrent first calls share one instance.
   */
  public static synchronized CustomUserProvider getInstance() {
    if (null == customUserProvider) {
      customUserProvider = new CustomUserProvider();
    }
    return customUserProvider;
  }

  @Override
  public void fetchProfiles(List<String> list, LCChatProfilesCallBack profileCallBack) {
    // 这里 list 参数只会包括会话成员的 id，根据这些去读取用户信息
    List<LCChatKitUser> userList = new ArrayList<LCChatKitUser>();
    // Keeps request order and adds the first match per id. Ids with no match are dropped, so the
    // result can be shorter than list.
    for(String userId:list){
      for(LCChatKitUser kitUser:MyApplication.getAppInstance().partUsers){
        if(kitUser.getUserId().equals(userId)){
          userList.add(kitUser);
          break;
        }
      }
    }

    // Success is reported with a null error even when nothing matched.
    profileCallBack.done(userList, null);
  }

  // 返回应用当前的用户列表
  public List<LCChatKitUser> getAllUsers() {


    return MyApplication.getAppInstance().partUsers;
  }
}
