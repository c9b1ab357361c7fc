/*
 * Hosts four tab activities in a TabHost behind a custom bottom bar of image and text pairs, and
 * keeps a number badge on the fourth bar item. setTabItemChange highlights one bar item and
 * switches to the tab with the matching tag from "0" to "3". The badge is fed from three places:
 * the stored count read in onStart, push broadcasts caught by MessageReceiver, and a push type
 * left in MyApplication's tmpPushType, which onResume reads once and clears. For PUSH_MSG_8
 * pushes, a visible NoticeActivity refreshes itself; otherwise the badge shows a dot. The static
 * tabInstance and isForeground let other screens reach this activity and tell whether it is
 * visible.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseTabActivity;
import com.android.jcj.breedseller2.db.PushDao;
import com.android.jcj.breedseller2.entitys.ConversationEntity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.interfaces.BadgeListener;
import com.bellevio.Constants;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class TabMainActivity extends BaseTabActivity implements BadgeListener {

    /**
     * True only between onResume and onPause.
     */
    public static boolean isForeground = false;
    private LinearLayout bLayout;
    private Badge bBadge;
    /**
     * Set in onCreate so other screens can switch tabs or clear the badge on this activity.
     */
    public static TabMainActivity tabInstance;
    ImageView aImageView, bImageView, cImageView, dImageView;
    TextView aTextView, bTextView, cTextView, dTextView;
    /**
     * The only badge type that noticeBadge and setBadgeData act on; any other type is ignored.
     */
    public static final int TYPE_NOTICE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabmain_activity);
        // The receiver is registered here and unregistered in onDestroy, so broadcasts still
        // arrive while this screen is paused.
        registerMessageReceiver();
        tabInstance = this;
        bLayout = findViewById(R.id.dLinearLayout);
        // bLayout must already be found, because the badge binds to it.
        initBadge();
        aImageView = (ImageView) findViewById(R.id.aImageView);
        bImageView = (ImageView) findViewById(R.id.bImageView);
        cImageView = (ImageView) findViewById(R.id.cImageView);
        dImageView = (ImageView) findViewById(R.id.dImageView);
        aTextView = (TextView) findViewById(R.id.aTextView);
        bTextView = (TextView) findViewById(R.id.bTextView);
        cTextView = (TextView) findViewById(R.id.cTextView);
        dTextView = (TextView) findViewById(R.id.dTextView);

        findViewById(R.id.aLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabItemChange(0);
            }
        });
        findViewById(R.id.bLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabItemChange(1);
            }
        });
        findViewById(R.id.cLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTabItemChange(2);
            }
        });
        findViewById(R.id.dLinearLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTabItemChange(3);

            }
        });

        // The tags "0" to "3" must match the tags setTabItemChange switches to; the indicators are
        // null because the custom bar draws the tabs.
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(null,
                null).setContent(new Intent(this, CustomActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null, null)
                .setContent(new Intent(this, BusinessActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator(null, null)
                .setContent(new Intent(this, PersonalActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator(null, null)
                .setContent(new Intent(this, NoticeActivity.class)));


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start, including a return from another screen, goes back to the first tab.
        setTabItemChange(0);
        checkBadgeData();
    }


    private void initBadge() {
        bBadge = new QBadgeView(this);
        bBadge.bindTarget(bLayout);
        setBadge(bBadge);
    }

    /**
     * A count of 0 makes QBadgeView hide the badge; only TYPE_NOTICE has any effect.
     */
    public void clearBadge(int type) {

        noticeBadge(type, 0);
    }

    private void setBadge(Badge badge) {

        // Puts the badge at the top-left of the message bar item, moved 60 by 10 dp; the text size
        // below is in sp.
        badge.setBadgeGravity(Gravity.START | Gravity.TOP);
        badge.setBadgeTextSize(14, true);
        badge.setGravityOffset(60, 10, true);
    }

    /**
     * Switches to the message tab, the fourth one.
     */
    public void setNoticeChecked() {
        setTabItemChange(3);
    }


    /******************************************************** 极光推送******************************************************************/

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Time of the back press that last showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    long exitTime;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // -1 means no push is waiting; any other value is handled at most once and then reset to
        // -1.
        if (MyApplication.getAppInstance().tmpPushType != -1) {
            if (MyApplication.getAppInstance().tmpPushType == Constants.PUSH_MSG_8) {
                setBadgeData(TYPE_NOTICE);
            }
            MyApplication.getAppInstance().tmpPushType = -1;
        }
    }

    private void checkBadgeData() {
        // Reads the stored badge count of the current user's PUSH_MSG_8 conversation; if there is
        // no entry, the badge is left as it is.
        ConversationEntity entity = PushDao.getInstance().queryByPushType(Constants.PUSH_MSG_8, UserInfo.getInstance().getId());
        if (entity != null) {
            noticeBadge(TYPE_NOTICE, entity.getBadgeNumber());
        }
    }

    @Override
    public void noticeBadge(int type, int count) {
        if (type == TYPE_NOTICE) {
            bBadge.setBadgeNumber(count);
        }
    }


    /**
     * For a notice push, a NoticeActivity that exists and is in front reloads its own list.
     * Otherwise the badge gets -1, which QBadgeView draws as a dot with no number.
     */
    private void setBadgeData(int type) {
        if (type == TYPE_NOTICE) {
            if (NoticeActivity.noticeInstance != null) {
                if (NoticeActivity.isForeground)
                    NoticeActivity.noticeInstance.refreshData();
                else
                    bBadge.setBadgeNumber(-1);
            } else {
                bBadge.setBadgeNumber(-1);
            }
        }

    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * 自定义消息接收
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a pushType extra reads as -1 and changes nothing.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                int pushType = intent.getIntExtra("pushType", -1);
                if (pushType == Constants.PUSH_MSG_8) {
                    setBadgeData(TYPE_NOTICE);
                }
            }
        }
    }

    public void setTabItemChange(int p) {
        // All four labels are reset to grey first, so only the chosen one ends up green.
        int t1 = Color.parseColor("#888888"), t2 = Color.parseColor("#42c076");// 非选中字体颜色// 选中字体颜色
        aTextView.setTextColor(t1);
        bTextView.setTextColor(t1);
        cTextView.setTextColor(t1);
        dTextView.setTextColor(t1);
        TabHost tabHost = getTabHost();
        switch (p) {
            case 0:
                aImageView.setSelected(true);
                bImageView.setSelected(false);
                cImageView.setSelected(false);
                dImageView.setSelected(false);
                aTextView.setTextColor(t2);
                tabHost.setCurrentTabByTag("0");
                break;
            case 1:
                bImageView.setSelected(true);
                aImageView.setSelected(false);
                cImageView.setSelected(false);
                dImageView.setSelected(false);
                bTextView.setTextColor(t2);
                tabHost.setCurrentTabByTag("1");
                break;
            case 2:
                // 个人中心
                cImageView.setSelected(true);
                bImageView.setSelected(false);
                aImageView.setSelected(false);
                dImageView.setSelected(false);
                cTextView.setTextColor(t2);
                tabHost.setCurrentTabByTag("2");
                break;
            case 3:
                // 消息
                dImageView.setSelected(true);
                cImageView.setSelected(false);
                bImageView.setSelected(false);
                aImageView.setSelected(false);
                dTextView.setTextColor(t2);
                tabHost.setCurrentTabByTag("3");
                break;
            // Any other index leaves every label grey and keeps the current tab and icon states.
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10,000 ms shows the toast. A second press at 11,500 ms (1,500 ms
            // later) exits, but one at 12,500 ms (2,500 ms later) shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();// 将系统当前的时间赋值给exitTime
                exitTime = System.currentTimeMillis();
            } else {
                // Exit closes every activity tracked by MyApplication, then closes the push
                // database.
                MyApplication.getAppInstance().clearAllActivity();
                PushDao.getInstance().close();
            }
            // Both branches consume the back press, so the default finish never runs; the back
            // key's ACTION_UP still goes to super.
            return true;// 拦截事件
        }
        // Other key events are dispatched as usual, to the focused view and the current tab.
        return super.dispatchKeyEvent(event);
    }

}
