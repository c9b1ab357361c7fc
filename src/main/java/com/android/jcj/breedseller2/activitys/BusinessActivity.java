package com.android.jcj.breedseller2.activitys;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.fragments.FragmentAll;
import com.android.jcj.breedseller2.fragments.FragmentDone;
import com.android.jcj.breedseller2.fragments.FragmentTake;
import com.android.jcj.breedseller2.fragments.FragmentToSend;

/**
 * 业务 (tab "1" of TabMainActivity): the four order lists behind four tab labels, one shown at a
 * time. A list is added the first time its label is chosen and only hidden and shown after that,
 * so showing it again runs its onHiddenChanged reload.
 */
public class BusinessActivity extends BaseActivity {

    private TextView[] tabViews;
    /**
     * Order matches tabViews and the tab index p: 0 全部, 1 待发货, 2 送货中, 3 已送达.
     */
    private Fragment[] fragments = {new FragmentAll(), new FragmentToSend(), new FragmentTake(), new FragmentDone()};
    /**
     * -1 means no list is shown yet, so the first change has nothing to hide.
     */
    private int curTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        tabViews = new TextView[]{(TextView) findViewById(R.id.tv_all), (TextView) findViewById(R.id.tv_to_send),
                (TextView) findViewById(R.id.tv_take), (TextView) findViewById(R.id.tv_done)};
        for (int i = 0; i < tabViews.length; i++) {
            final int position = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabItemChange(position);
                }
            });
        }
        // curTab is still -1 here, so this call is never skipped and 全部 is shown on start.
        setTabItemChange(0);
    }

    /**
     * p is 0 to 3 (全部, 待发货, 送货中, 已送达); choosing the tab already shown does nothing.
     */
    private void setTabItemChange(int p) {
        if (p == curTab) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // On the first call there is no list to hide.
        if (curTab != -1) {
            transaction.hide(fragments[curTab]);
        }
        // isAdded keeps a list from being added to fl_content a second time.
        if (fragments[p].isAdded()) {
            transaction.show(fragments[p]);
        } else {
            transaction.add(R.id.fl_content, fragments[p]);
        }
        transaction.commit();
        // Updated only after the old index has been used for hide.
        curTab = p;
        int t1 = Color.parseColor("#888888"), t2 = Color.parseColor("#42c076");// 非选中字体颜色// 选中字体颜色
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == p ? t2 : t1);
        }
    }
}
