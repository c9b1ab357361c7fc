/*
 * Declares the Retrofit endpoints the app calls, each returning an Observable<Object> of the kind
 * MyHttps.request runs and BaseObserver reads as a STATUS, RESULT and ERRMSG envelope. Paths are
 * relative to the base URL MyHttps gives Retrofit, and most are built from TAG, a version segment,
 * the name and JSON. Form-encoded posts send maps or single fields, multipart posts send
 * RequestBody parts and files, and GET calls add query values. Because Gson maps an Object return
 * type to plain maps, lists, strings and doubles, callers get untyped data rather than model
 * classes.
 */
package com.android.jcj.breedseller2.https;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Two names are overloaded on one path: cusInsert posts either form fields or multipart fields
 * with one file, and uploadAndroid sends its param_type part with either one file part or a list
 * of them; Java picks the overload by argument types.
 */
public interface RetrofitService {
    /**
     * Joined with the base URL, TAG + "1/dealer_login" + JSON resolves to the path
     * app/dealer/1/dealer_login.json; kh_area_list skips TAG and uses an npay path, and addlsBase
     * has no version segment.
     */
    String TAG = "app/dealer/";
    /**
     * Every path here ends in this suffix, so changing it alters every endpoint at once.
     */
    String JSON = ".json";

    /**
     * 经销商登入
     */
    @POST(TAG + "1/dealer_login" + JSON)
    @FormUrlEncoded
    Observable<Object> dealer_login(@FieldMap Map<String, String> params);

    /**
     * 市县区查询
     */
    @GET("npay/kh_area_list" + JSON)
    Observable<Object> kh_area_list();

    /**
     * 经营品种查询
     */
    @GET(TAG + "1/pinzhList" + JSON)
    Observable<Object> typeList();

    /**
     * 首页
     */
    @GET(TAG + "1/indexByIdProduct" + JSON)
    Observable<Object> indexByIdProduct(@Query("majorId") String parentId);

    /**
     * 新增客户
     */
    @POST(TAG + "1/cusInsert" + JSON)
    @FormUrlEncoded
    Observable<Object> cusInsert(@FieldMap Map<String, String> params);

    /**
     * 更新客户
     */
    @Multipart
    @POST(TAG + "1/cusInsert" + JSON)
    Observable<Object> cusInsert(@PartMap Map<String, RequestBody> params,
                                 @Part MultipartBody.Part file);


    /**
     * 品种根据用户id查询分类
     */
    @POST(TAG + "1/recCateMajorList" + JSON)
    @FormUrlEncoded
    Observable<Object> recCateMajorList(@Field("userId") String params);

    /**
     * 根据订单id 查询订单详情
     */
    @POST(TAG + "1/findOrdDetail" + JSON)
    @FormUrlEncoded
    Observable<Object> findOrdDetail(@Field("ordId") String id);

    /**
     * 全部订单
     */
    @POST(TAG + "1/dealerOrderList" + JSON)
    @FormUrlEncoded
    Observable<Object> dealerOrderList(@FieldMap Map<String, String> params);

    /**
     * 配送人(经销商)列表
     */
    @POST(TAG + "1/dealerList" + JSON)
    @FormUrlEncoded
    Observable<Object> dealerList(@Field("userId") String userId);

    /**
     * 配送区域
     */
    @POST(TAG + "1/salesareaList" + JSON)
    @FormUrlEncoded
    Observable<Object> salesareaList(@Field("userId") String params);

    /**
     * 通知查询
     */
    @POST(TAG + "1/comMessList" + JSON)
    @FormUrlEncoded
    Observable<Object> comMessList(@FieldMap Map<String, String> params);


    /**
     * 客户列表
     */
    @POST(TAG + "1/cusList" + JSON)
    @FormUrlEncoded
    Observable<Object> cusList(@FieldMap Map<String, String> params);

    /**
     * 新增流失客户
     */
    @Multipart
    @POST(TAG + "1/saveVisit" + JSON)
    Observable<Object> saveVisit(@PartMap Map<String, RequestBody> params,
                                 @Part List<MultipartBody.Part> partList);

    /**
     * 拜访列表
     */
    @POST(TAG + "1/salesVisitList" + JSON)
    @FormUrlEncoded
    Observable<Object> salesVisitList(@FieldMap Map<String, String> params);

    /**
     * 经销商数据添加和修改
     *
     * @param params  查询参数
     * @param params2 表单数据
     */
    @Multipart
    @POST(TAG + "addlsBase" + JSON)
    Observable<Object> addlsBase(@QueryMap Map<String, String> params,
                                 @PartMap Map<String, RequestBody> params2);

    /**
     * 上传文件
     */
    @Multipart
    @POST(TAG + "1/uploadAndroid" + JSON)
    Observable<Object> uploadAndroid(@Part("param_type") RequestBody flag,
                                     @Part List<MultipartBody.Part> partList);

    /**
     * 上传文件
     */
    @Multipart
    @POST(TAG + "1/uploadAndroid" + JSON)
    Observable<Object> uploadAndroid(@Part("param_type") RequestBody flag,
                                     @Part MultipartBody.Part partList);

    /**
     * 互动文章列表
     */
    @POST(TAG + "1/cmsArticleList" + JSON)
    @FormUrlEncoded
    Observable<Object> cmsArticleList(@FieldMap Map<String, String> params);

    /**
     * 互动文章发布
     */
    @POST(TAG + "1/cmsArticleUpdate" + JSON)
    @FormUrlEncoded
    Observable<Object> cmsArticleUpdate(@FieldMap Map<String, String> params);

    /**
     * 客户流失原因列表
     */
    @POST(TAG + "1/cusLossList" + JSON)
    @FormUrlEncoded
    Observable<Object> cusLossList(@FieldMap Map<String, String> params);

    /**
     * 客户流失详情
     */
    @POST(TAG + "1/cusLossDetail" + JSON)
    @FormUrlEncoded
    Observable<Object> cusLossDetail(@FieldMap Map<String, String> params);


    /**
     * 客户流失状态
     */
    @POST(TAG + "1/cusLossStatus" + JSON)
    @FormUrlEncoded
    Observable<Object> cusLossStatus(@FieldMap Map<String, String> params);

    /**
     * 配送方式列表
     */
    @GET(TAG + "1/wayList" + JSON)
    Observable<Object> wayList();

    /**
     * 修改密码
     */
    @POST(TAG + "1/userModificationPass" + JSON)
    @FormUrlEncoded
    Observable<Object> userModificationPass(@FieldMap Map<String, String> params);
}
