/*
 * Receives push broadcasts and branches on the intent action. For a custom message, it updates the
 * stored conversation badge for the current user. It then sends a local broadcast when the main
 * tab screen is on top, or parks the type in the application's tmpPushType, and records the type
 * in pushMaps under the message id. Opening a notification looks that id up in pushMaps to choose
 * between the login screen, switching the main screen's tab and starting the notice screen. Other
 * actions are only logged, and any exception during handling is caught and logged.
 */
package com.android.jcj.breedseller2.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.jcj.breedseller2.activitys.LoginActivity;
import com.android.jcj.breedseller2.activitys.NoticeActivity;
import com.android.jcj.breedseller2.activitys.TabMainActivity;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.db.PushDao;
import com.android.jcj.breedseller2.entitys.ConversationEntity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.bellevio.Constants;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{
    private static final String TAG = "lp";
    @Override
    public void onReceive(Context context, Intent intent) {
        // One try surrounds all handling, so a null extras bundle reaching printBundle or a
        // non-numeric content type is logged instead of escaping onReceive.
        try{
            Bundle bundle = intent.getExtras();
            Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                //处理自定义消息
                processCustomMessage(context, bundle);
                // A missing or non-numeric content type throws here before the put, leaving no
                // entry for this message id.
                int type = Integer.parseInt(bundle.getString("cn.jpush.android.CONTENT_TYPE")) ;
                // Keying the type by message id lets the NOTIFICATION_OPENED branch recover it
                // from the message id alone.
                MyApplication.getAppInstance().pushMaps.put(bundle.getString("cn.jpush.android.MSG_ID"),type);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 接收到推送下来的通知");

                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 用户点击打开了通知");
                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                Integer type = MyApplication.getAppInstance().pushMaps.get(msgId);

                // A null static tabInstance means the main screen is not available, so login is
                // started with the push extras. NEW_TASK is needed because a receiver context is
                // not an activity.
                if(TabMainActivity.tabInstance == null){
                    //打开登录页
                    Intent i = new Intent(context, LoginActivity.class);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                }else {
                    // Only PUSH_MSG_8 is routed while the main screen exists, and every other type
                    // does nothing on open. The null check avoids unboxing an id that pushMaps
                    // never recorded.
                    if (type != null && type == Constants.PUSH_MSG_8){
                        // In the foreground the main screen switches to tab index 3 in place;
                        // otherwise NoticeActivity is launched with the same extras.
                        if(TabMainActivity.isForeground){
                            TabMainActivity.tabInstance.setTabItemChange(3);
                        }else{
                            Intent i = new Intent(context, NoticeActivity.class);
                            i.putExtras(bundle);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
            } else {
                Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }catch (Exception e){
            Log.e(TAG, "[MyReceiver] " + intent.getAction(), e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // NOTIFICATION_ID is read as an int and CONNECTION_CHANGE as a boolean. EXTRA is expanded
        // into one line per JSON key, and every other key goes through the generic get.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds no line, and invalid JSON logs an error and also adds no
                // line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
    private void processCustomMessage(Context context, Bundle bundle) {

        int type = Integer.parseInt(bundle.getString("cn.jpush.android.CONTENT_TYPE")) ;
        // Looks up the conversation for this push type and the current user id. Either branch
        // writes the entity with badge number -1, inserting a new row or updating the existing
        // one.
        ConversationEntity entity = PushDao.getInstance().queryByPushType(type, UserInfo.getInstance().getId());
        if(entity == null){
            entity = new ConversationEntity();
            entity.setUserID(UserInfo.getInstance().getId());
            entity.setPushType(type);
            entity.setBadgeNumber(-1);
            PushDao.getInstance().insert(entity);
        }else{
            entity.setBadgeNumber(-1);
            PushDao.getInstance().update(entity);
        }
        PushDao.getInstance().close();

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is requested, and its top activity's class name decides whether the
        // main tab screen is showing.
        List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo currentTaskInfo = runningTask.get(0);
        ComponentName currentActivity = currentTaskInfo.topActivity;
        String activityName = currentActivity.getClassName();
        Log.e(TAG, "activityName "+activityName);
        // tmpPushType in the else branch holds a single value, so only the latest type received
        // while another screen is on top is kept.
        if (activityName.equals(Constants.ACTIVITY_NAME_TABMAINACTIVITY)){

            String messge = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent(TabMainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra("pushType", type);
            msgIntent.putExtra(TabMainActivity.KEY_MESSAGE, messge);
            // Extras are attached only when they parse as a JSON object with at least one key;
            // empty, invalid or {} extras are silently left off.
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra(TabMainActivity.KEY_EXTRAS, extras);
                    }
                } catch (JSONException e) {

                }

            }
            // The result is true only if a registered local receiver matched the action.
            boolean b = LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

            Log.e(TAG, "广播? "+b);
        }else{
            MyApplication.getAppInstance().tmpPushType =type;
        }

    }

}
