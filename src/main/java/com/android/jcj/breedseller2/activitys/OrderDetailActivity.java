/*
 * Shows an order in two passes. onCreate first fills the views from the serialized OrderEntity the
 * caller passed. getData then asks findOrdDetail for the same ordId and, on success, runs the
 * reply through setData again and rebuilds the goods rows. setData is the only place that maps the
 * numeric status to a label, so both passes label it the same way. On failure or error only the
 * server message is shown in a toast, and the first pass stays on screen.
 */
package com.android.jcj.breedseller2.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.OrderEntity;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.views.TitleView;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情: shows the OrderEntity "data" extra from the order lists, then the order that
 * findOrdDetail returns for its ordId.
 */
public class OrderDetailActivity extends BaseActivity {

    private TitleView titleView;
    private TextView tvOrderNumber;
    private TextView tvStatus;
    private TextView tvDate;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private LinearLayout llGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        llGoods = (LinearLayout) findViewById(R.id.ll_goods);

        // The caller must put an OrderEntity under "data"; it is used at once by setData and
        // getData, so without it both fail.
        OrderEntity orderEntity = (OrderEntity) getIntent().getSerializableExtra("data");
        setData(orderEntity);
        getData(orderEntity.getOrderID());
    }

    private void setData(OrderEntity entity) {
        tvOrderNumber.setText(entity.getOrderNum());
        tvDate.setText(entity.getTime());
        tvName.setText(entity.getDeliverName());
        tvPhone.setText(entity.getPhone());
        tvAddress.setText(entity.getAddress());
        // Starts empty, so a status outside 1 to 4 clears the label instead of leaving the text
        // from the first pass.
        String status = "";
        switch (entity.getStatus()) {
            case 1:
                status = "待发货";
                break;
            case 2:
                status = "送货中";
                break;
            case 3:
                status = "已关闭";
                break;
            case 4:
                status = "已送达";
                break;
        }
        tvStatus.setText(status);
    }

    /**
     * RESULT is one order object with the fields the order lists read (ordId, ordCode, ordStatus,
     * ordTime in epoch milliseconds, recipients, iphone, addr, ordShippId) plus "goods", an array
     * of lines each with goodsName, goodsNum and goodsPrice (strings).
     */
    private void getData(String ordId) {
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().findOrdDetail(ordId);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object data, String msg) {
                try {
                    // The reply is turned back into text and parsed as one object. The opt getters
                    // give 0 or "" for missing fields, so only a missing or non-array "goods" ends
                    // in the catch below.
                    JSONObject mObj = new JSONObject(data.toString());
                    OrderEntity entity = new OrderEntity();
                    entity.setStatus(mObj.optInt("ordStatus"));
                    entity.setDeliverName(mObj.optString("recipients"));
                    Date date = new Date();
                    // ordTime is epoch milliseconds and is formatted in the device's default time
                    // zone; for example 0 becomes 1970-01-01 00:00:00 on a UTC device.
                    date.setTime(mObj.optLong("ordTime"));
                    entity.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                    entity.setOrderID(mObj.optString("ordId"));
                    entity.setPhone(mObj.optString("iphone"));
                    entity.setOrdShippId(mObj.optString("ordShippId"));
                    entity.setOrderNum(mObj.optString("ordCode"));
                    entity.setAddress(mObj.optString("addr"));
                    // The header fields are refreshed before "goods" is read, so a reply without
                    // goods still updates them.
                    setData(entity);
                    // Clears the rows first so the list holds only this reply's goods lines.
                    llGoods.removeAllViews();
                    JSONArray array = mObj.getJSONArray("goods");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject goods = array.getJSONObject(i);
                        // Inflated against llGoods but not attached, so the row keeps the layout
                        // params from its XML and is added explicitly below.
                        View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.view_order_goods_item, llGoods, false);
                        ((TextView) view.findViewById(R.id.tv_goods_name)).setText(goods.optString("goodsName"));
                        ((TextView) view.findViewById(R.id.tv_goods_num)).setText(goods.optString("goodsNum"));
                        ((TextView) view.findViewById(R.id.tv_goods_price)).setText(goods.optString("goodsPrice"));
                        llGoods.addView(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object data, String msg) {
                UIHelper.showToastAsCenter(OrderDetailActivity.this, msg);
            }

            @Override
            public void Error(String msg) {
                UIHelper.showToastAsCenter(OrderDetailActivity.this, msg);
            }
        }, MyApplication.getLoadingContent(this), true);
    }
}
