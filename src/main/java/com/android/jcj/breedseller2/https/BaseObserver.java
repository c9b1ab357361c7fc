/*
 * Turns each RxJava emission from a Retrofit call into one of three callback outcomes, and can
 * show a blocking spinner while the call runs. The constructor shows the dialog at once.
 * onSubscribe stores the Disposable so that cancelling the dialog can stop the request. onNext or
 * onError later dismisses the dialog and reports to the HttpCallBack.
 */
package com.android.jcj.breedseller2.https;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.jcj.breedseller2.utils.StringUtil;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObserver<T> implements Observer<T> {

    private HttpCallBack httpCallBack;
    private Disposable mDisposable;
    private ProgressDialog mDialog;

    /**
     * The dialog is shown as soon as the observer is built, before subscription; with showDialog
     * false, mDialog stays null and every dismiss check below is skipped.
     */
    public BaseObserver(Context context, HttpCallBack httpCallBack, String loadingMsg, boolean showDialog) {
        this.httpCallBack = httpCallBack;
        if (showDialog) {
            mDialog = new ProgressDialog(context);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCanceledOnTouchOutside(false);
            if (!StringUtil.isEmpty(loadingMsg))
                mDialog.setMessage(loadingMsg);
            mDialog.show();
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    // Disposing stops further events for this request, and clearing mDialog makes
                    // the later dismiss checks skip the cancelled dialog.
                    mDisposable.dispose();
                    mDialog = null;
                }
            });
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void onNext(T t) {
        try {
            Gson gson = new Gson();
            // The emission is serialized again and parsed as a JSONObject so its STATUS, RESULT
            // and ERRMSG keys can be read whatever T is; a JSONException, for example when t
            // serializes to a JSON array, skips every callback but still reaches the dismissal
            // below.
            String json = gson.toJson(t);//使用Gson可进行转换
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when STATUS is missing or not numeric, which routes the reply to
            // Failure; a value of 1.0 still reads as 1.
            int status = jsonObject.optInt("STATUS");
            String result = jsonObject.optString("RESULT");
            String errmsg = jsonObject.optString("ERRMSG");

            switch (status) {
                case 0://API提交错误

                    if (httpCallBack != null) {
                        // RESULT is passed as both the data and the message argument.
                        httpCallBack.Failure(result, result);
                    }
                    break;
                case 1://成功
                    if (httpCallBack != null) {
                        httpCallBack.Success(result, result);
                    }
                    break;
                case 2://内部错误
                    if (httpCallBack != null) {
                        httpCallBack.Error("网络异常");
                    }
                    new Throwable("服务器返回异常  " + t.toString()).printStackTrace();
                    break;
                // Any other status calls nothing, leaving only the dialog dismissal below.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onError(Throwable e) {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        Log.e("lp", "=========" + e);
        Log.e("lp", "--------------");
        Log.e("lp", "===getMessage======" + e.getMessage());

        if (httpCallBack != null) {
            httpCallBack.Error("网络异常");
        }
    }

    @Override
    public void onComplete() {

    }

    public interface HttpCallBack {//定义接口对象
        void Success(Object data, String msg);

        void Failure(Object data, String msg);

        void Error(String msg);
    }
}
