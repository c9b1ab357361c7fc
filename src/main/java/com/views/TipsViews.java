/*
 * Shows a tip panel with an icon and a message in place of a list that has no data or no network
 * connection, and hides itself otherwise. The public doTipsView overloads turn a list, an adapter
 * or a bare status into an emptiness flag. They pass it to one private method, which stores the
 * status and chooses between hiding the panel, the no-data tip and the no-network tip. A click on
 * the inner root is forwarded to whichever listener is set at that moment.
 */
package com.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.utils.StringUtil;

import java.util.List;

public class TipsViews extends RelativeLayout {

    private RelativeLayout mRoot;
    private ImageView tipImage;
    private TextView tipText;
    public TipsOnClickListener tipsOnClickListener;

    public interface TipsOnClickListener {
        public void OnClick();
    }

    public TipsViews(Context context) {
        super(context);
        init(context);
    }

    public TipsViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TipsViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true places the tip layout inside this view, so lookups
        // through view and through this view search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tips, this, true);
        mRoot = (RelativeLayout) view.findViewById(R.id.rooot);
        tipImage = (ImageView) findViewById(R.id.tipImage);
        tipText = (TextView) findViewById(R.id.tipText);
        // The listener is read at click time, so it may be set or replaced after construction;
        // with none set, the click is ignored.
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsOnClickListener != null) {
                    tipsOnClickListener.OnClick();
                }
            }
        });
    }

    /**
     * 设置提示布局的点击事件
     */
    public void setTipsClickListener(TipsOnClickListener tipsOnClickListener) {
        this.tipsOnClickListener = tipsOnClickListener;
    }

    /**
     * 设置布局文字
     */
    public void setText(String value) {
        tipText.setText(value);
    }

    /**
     * 设置布局图片
     */
    public void setImageDrawable(Drawable drawable) {
        tipImage.setImageDrawable(drawable);
    }

    /**
     * 设置布局图片
     */
    public void setImageRes(int id) {
        tipImage.setImageResource(id);
    }

    /**
     * 根据数据是否为空，处理提示布局
     */
    public void doTipsView(TIPS_STATUS tip_status, List datas, String tipMsg) {
        // Null or empty data shows the tip for tip_status, while non-empty data hides the view
        // whatever the status.
        boolean isEmpty = isEmpty(datas);
        doTipsView(tip_status, isEmpty, tipMsg);
    }

    public void doTipsView(List datas, String tipMsg) {
        boolean isEmpty = isEmpty(datas);
        doTipsView(TIPS_STATUS.TASK_NODATA, isEmpty, tipMsg);
    }

    public void doTipsView(Adapter adapter, String tipMsg) {
        boolean isEmpty = isEmpty(adapter);
        doTipsView(TIPS_STATUS.TASK_NODATA, isEmpty, tipMsg);
    }

    public void doTipsView(TIPS_STATUS tip_status, Adapter adapter, String tipMsg) {
        boolean isEmpty = isEmpty(adapter);
        doTipsView(tip_status, isEmpty, tipMsg);
    }

    /**
     * The data is treated as empty, so the status alone decides: TASK_SUCCESS hides the view, and
     * the other statuses show their tip with tipMsg.
     */
    public void doTipsView(TIPS_STATUS tip_status, String tipMsg) {
        //认为列表没数据
        doTipsView(tip_status, true, tipMsg);
    }

    /**
     * Same as above with a null message, so the shown tip falls back to its default text.
     */
    public void doTipsView(TIPS_STATUS tip_status) {
        doTipsView(tip_status, true, null);
    }

    /**
     * curStatus is updated even when data exists and the view is hidden, so getStatus reports the
     * last request rather than what is visible. A null status with an empty list throws at the
     * switch. The overloads without a status show the no-data tip on empty data.
     */
    private void doTipsView(TIPS_STATUS tip_status, boolean isEmpty, String tipMsg) {
        curStatus = tip_status;
        if (!isEmpty) {
            setVisibility(GONE);
            return;
        }
        // TASK_SUCCESS hides the view even for empty data, so an empty result shows no tip unless
        // TASK_NODATA is passed.
        switch (tip_status) {
            case TASK_SUCCESS:
                this.setVisibility(GONE);
                break;
            case TASK_NODATA:
                showTip_noData(tipMsg);
                break;
            case TASK_NONETWORK:
                showTip_noConnect(tipMsg);
                break;
        }
    }

    public TIPS_STATUS getStatus() {
        return curStatus;
    }


    /**
     * Starts as TASK_SUCCESS, so getStatus reports success before any doTipsView call.
     */
    private TIPS_STATUS curStatus = TIPS_STATUS.TASK_SUCCESS;

    public enum TIPS_STATUS {
        TASK_SUCCESS, TASK_NODATA, TASK_NONETWORK
    }

    /**
     * A null adapter counts as empty, as does a null list below.
     */
    private boolean isEmpty(Adapter adapter) {
        if (adapter == null) {
            return true;
        }
        return adapter.isEmpty();
    }

    private boolean isEmpty(List list) {
        if (list == null) {
            return true;
        }
        return list.isEmpty();
    }


    /**
     * A null or blank msg falls back to the default no-data text. The icon is reset on each call,
     * so an image set earlier through setImageRes or setImageDrawable is replaced.
     */
    public void showTip_noData(String msg) {
        tipImage.setImageResource(R.mipmap.icon_tips);
        if (StringUtil.isEmpty(msg)) {
            tipText.setText("无任何数据");
        } else {
            tipText.setText(msg);
        }
        setVisibility(VISIBLE);
    }

    public void showTip_noConnect(String msg) {
        tipImage.setImageResource(R.mipmap.icon_tips);
        if (StringUtil.isEmpty(msg)) {
            tipText.setText("无网络连接");
        } else {
            tipText.setText(msg);
        }
        setVisibility(VISIBLE);
    }

    /**
     * No status leads doTipsView here, so this tip is shown only when a caller invokes it
     * directly.
     */
    public void showTip_noServer(String msg) {
        tipImage.setImageResource(R.mipmap.icon_tips);
        if (StringUtil.isEmpty(msg)) {
            tipText.setText("暂时无法连接服务器，请稍后再试");
        } else {
            tipText.setText(msg);
        }
        setVisibility(VISIBLE);
    }
}
