/*
 * Holds process-wide startup and shared state. onCreate stores the instance for getAppInstance,
 * registers the chat profile provider, installs a Picasso singleton that downloads through OkHttp,
 * and initializes JPush. It also tracks the open activities through addActivity and
 * removeActivity, so clearAllActivity can finish them all at once. Public fields hold the chat
 * users and push data that the other parts of the app share.
 */
package com.android.jcj.breedseller2.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.https.OkHttp3Downloader;
import com.android.jcj.breedseller2.utils.CustomUserProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Set in onCreate; until then getAppInstance returns null.
     */
    private static MyApplication appInstance;

    //聊天用户列表(CustomUserProvider 从这里取)
    public List<LCChatKitUser> partUsers = new ArrayList<>();
    //推送消息ID -> 推送类型
    public Map<String, Integer> pushMaps = new HashMap<>();
    //不在主页时收到的推送类型, -1 表示没有
    public int tmpPushType = -1;

    //打开着的页面
    private List<Activity> activityList = new LinkedList<>();

    public static MyApplication getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        //聊天的用户信息
        LCChatKit.getInstance().setProfileProvider(CustomUserProvider.getInstance());
        //图片下载用 OkHttp
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(new OkHttpClient())).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            //同一进程里已设置过(如 Robolectric 每个测试重建 Application)
            picasso.shutdown();
        }
        JPushInterface.init(this);
    }

    /**
     * 极光推送别名设为用户ID
     */
    public void setJpushAlias(String id) {
        // The alias is passed with the fixed sequence number 1.
        JPushInterface.setAlias(this, 1, id);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public void clearAllActivity() {
        // Walks a copy, so a removeActivity call during the loop cannot break the iteration.
        // Activities already finishing are skipped, and the list is emptied at the end in every
        // case.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 加载框的文字
     */
    public static String getLoadingContent(Context context) {
        // Screens pass this text to MyHttps.request along with their callbacks.
        return context.getString(R.string.loading_content);
    }
}
