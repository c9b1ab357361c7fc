/*
 * Builds one shared OkHttp client and Retrofit service on first use, runs Retrofit observables
 * with thread switching, lifecycle binding and a BaseObserver, and loads images into ImageViews
 * through Glide. getInstance creates the object lazily, and its constructor fills the static
 * client and service that getRetrofitService returns, so callers must go through getInstance
 * before using the service. The base address comes from requestUrl, chosen by the debug flag or a
 * system property. Every request overload delivers results on the main thread to an HttpCallBack,
 * and the image methods fall back to one shared default drawable.
 */
package com.android.jcj.breedseller2.https;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bellevio.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyHttps {

    private static OkHttpClient okHttpClient;
    private static RetrofitService retrofitService;

    /**
     * 地址
     */
    private static String requestUrl() {
        // In debug builds the fixed test server wins and the dealer.url system property is
        // ignored; otherwise the property, when set, replaces the default production address.
        if (Constants.DEBUG) {
            return "http://192.168.1.103:8082";// 测试
        }
        // 系统属性 dealer.url 可指向别的服务器(如本机), 默认正式地址
        return System.getProperty("dealer.url", "http://www.dealer-app.example");// 正式
    }

    private static String getRequestUrl() {
        // Retrofit rejects a base URL whose path does not end in a slash, so one is appended here;
        // getImgUrl returns the form without it.
        return requestUrl() + "/";
    }


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MyHttps myHttpsInstance;

    private MyHttps() {
        initConfig();
    }

    public static MyHttps getInstance() {
        if (myHttpsInstance == null) {
            synchronized (MyHttps.class) {
                // Checked again under the lock so two threads that both saw null build only one
                // instance.
                if (myHttpsInstance == null) {
                    myHttpsInstance = new MyHttps();
                }
            }
        }

        return myHttpsInstance;
    }

    private void initConfig() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Body-level logging of every request and response is added only in debug builds.
        if (Constants.DEBUG) {
            builder.addInterceptor(getHttpLoggingInterceptor());
        }

        // The HTTP cache lives in the folder FileUtil returns for Constants.FILE_FLAG and holds up
        // to 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.cache(new Cache(new File(FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG), Constants.IMAGE_CACHE), 50 * 1024 * 1024))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request);
                    }

                })
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS);

        okHttpClient = builder.build();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getRequestUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        // The service is built once here and reused by every caller of getRetrofitService.
        retrofitService = retrofit.create(RetrofitService.class);
    }

    public RetrofitService getRetrofitService() {
        return retrofitService;
    }

    public String getImgUrl() {
        return requestUrl();
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("lp", "日志============:" + message);
            }
        });

        httpLoggingInterceptor.setLevel(level);

        return httpLoggingInterceptor;
    }


    /**
     * observable runs first on an io thread; flatMap ignores each value it emits and subscribes to
     * observable1, so only observable1's results reach the BaseObserver, once per item of the
     * first. Both stages are bound to the activity lifecycle, and the final observeOn moves
     * delivery to the main thread where the dialog and callbacks run.
     */
    public void request(RxActivity rxActivity, Observable observable, Observable observable1,
                        BaseObserver.HttpCallBack httpCallBack, String loadingMsg, boolean showDialog) {

        observable.subscribeOn(Schedulers.io())
                .compose(rxActivity.bindToLifecycle())
                .observeOn(Schedulers.io())
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object value) throws Exception {
                        return observable1;
                    }

                })
                .subscribeOn(Schedulers.io())
                .compose(rxActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(rxActivity, httpCallBack, loadingMsg, showDialog));
    }

    /**
     * Runs one call on an io thread, ends it at the activity's matching lifecycle event through
     * bindToLifecycle, and delivers results on the main thread.
     */
    public void request(RxActivity rxActivity, Observable observable, BaseObserver.HttpCallBack httpCallBack, String loadingMsg, boolean showDialog) {
        observable.subscribeOn(Schedulers.io())
                .compose(rxActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(rxActivity, httpCallBack, loadingMsg, showDialog));
    }

    /**
     * Works like the activity form but is bound to the fragment lifecycle; the dialog uses the
     * fragment's host activity as its context.
     */
    public void request(RxFragment rxFragment, Observable observable, BaseObserver.HttpCallBack httpCallBack, String loadingMsg, boolean showDialog) {
        observable.subscribeOn(Schedulers.io())
                .compose(rxFragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(rxFragment.getActivity(), httpCallBack, loadingMsg, showDialog));
    }

    /**
     * Has no lifecycle binding, so the call runs until it finishes, fails or its dialog is
     * cancelled.
     */
    public void request(Context context, Observable observable, BaseObserver.HttpCallBack httpCallBack, String loadingMsg, boolean showDialog) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, httpCallBack, loadingMsg, showDialog));
    }

    //用Glide加载网络上的bitmap
    public void loadBitmap(ImageView imageView, String url) {
        realyLoadBitmap(imageView, url, -1, -1, -1, null, null);
    }

    //用Glide加载网络上的bitmap,异常时加载默认图
    public void loadBitmap(ImageView imageView, String url, int error) {
        realyLoadBitmap(imageView, url, error, -1, -1, null, null);
    }

    //用Glide加载网络上的bitmap,异常时加载默认图,加载时候的默认图
    public void loadBitmap(ImageView imageView, String url, int error, int loading) {
        realyLoadBitmap(imageView, url, error, loading, -1, null, null);
    }


    public void loadBitmap(ImageView imageView, int resId) {
        realyLoadBitmap(imageView, null, -1, -1, resId, null, null);
    }

    public void loadResizeBitmap(ImageView imageView, String url, int width, int height) {

    }

    /**
     * -1 is the sentinel for each int argument: error and loading fall back to icon_default, and a
     * res of -1 loads url instead of a resource, so loadBitmap(view, url) shows icon_default while
     * loading and on failure.
     */
    private void realyLoadBitmap(ImageView imageView, String url, int error, int loading, int res, Drawable errorDrawable, Drawable loadDrawable) {
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        if (error == -1) {
            options.error(R.mipmap.icon_default);
        } else {
            options.error(error);
        }

        // The loading image also serves as the fallback, which Glide shows when the model is null,
        // for example a null url.
        if (loading == -1) {
            options.fallback(R.mipmap.icon_default);
            options.placeholder(R.mipmap.icon_default);
        } else {
            options.fallback(loading);
            options.placeholder(loading);
        }

        // Requests go through the application context, so they follow the application lifecycle
        // rather than any screen's.
        RequestManager manager = Glide.with(MyApplication.getAppInstance());
        (res == -1 ? manager.load(url) : manager.load(res))
                .apply(options)
                .into(imageView);
    }

    public void loadNativeBitmap(ImageView imageView, File file) {
        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .error(R.mipmap.icon_default)
                .placeholder(R.mipmap.icon_default)
                .fallback(R.mipmap.icon_default);
        // Uri.fromFile gives a file URI for the local file; a file that cannot be read shows the
        // error image.
        Glide.with(MyApplication.getAppInstance()).load(Uri.fromFile(file))
                .apply(options)
                .into(imageView);
    }

    public void loadResBitmap(ImageView imageView, int resId) {
        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .error(R.mipmap.icon_default)
                .placeholder(R.mipmap.icon_default)
                .fallback(R.mipmap.icon_default);
        Glide.with(MyApplication.getAppInstance()).load(resId)
                .apply(options)
                .into(imageView);
    }

}
