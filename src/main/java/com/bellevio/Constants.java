/*
 * Holds app-wide constant values and static lookups that turn integer codes into display labels
 * for customer scale, customer type, status and payment method. Each lookup is a self-contained
 * switch with no shared state, so they can be called in any order.
 */
package com.bellevio;

import java.io.Serializable;

public class Constants implements Serializable {

    public static final int PUSH_MSG_8		= 8;

    public static final String ACTIVITY_NAME_TABMAINACTIVITY = "com.android.jcj.breedseller2.activitys.TabMainActivity";
    /**
     * These file and key names are not final, so an assignment anywhere changes them for every
     * reader.
     */
    public static String FILE_FLAG = "BreedSeller2";
    public static String FILE_USER = "users";//用户保存的文件名称
    public static String FILE_INFO = "infos";
    public static String IMAGE_CACHE = "cache";
    public static String LOGIN_ID = "login_id";
    public static String LOGIN_PWD = "login_pwd";
    public static boolean DEBUG = false;

    /**
     * Codes 1 to 3 map to labels; any other code, such as 0 or 4, matches no case and yields the
     * empty string.
     */
    public static String getCusScale(int cusScale) {
        String scale = "";
        switch (cusScale) {
            case 1:
                scale = "牛";
                break;
            case 2:
                scale = "羊";
                break;
            case 3:
                scale = "牛和羊";
                break;
        }
        return scale;
    }

    public static String getType(int type) {
        String cusType = "";
        switch (type) {
            case 1:
                cusType = "直供";
                break;
            case 2:
                cusType = "普通";
                break;
        }
        return cusType;
    }

    /**
     * Codes 1 to 6 each pick one label; an unmatched code such as 7 returns the empty string set
     * before the switch, never null.
     */
    public static String getStatus(int cusStatus) {
        String status = "";
        switch (cusStatus) {
            case 1:
                status = "新增";
                break;
            case 2:
                status = "流失";
                break;
            case 3:
                status = "一个月";
                break;
            case 4:
                status = "三个月";
                break;
            case 5:
                status = "一年";
                break;
            case 6:
                status = "稳定客户";
                break;

        }
        return status;
    }


    /**
     * Codes 1 to 4 are known here; unknown codes get the same empty-string fallback.
     */
    public static String getPay(int payType) {
        String pay = "";
        switch (payType) {
            case 1:
                pay = "现金";
                break;
            case 2:
                pay = "刷卡";
                break;
            case 3:
                pay = "银行转账";
                break;
            case 4:
                pay = "欠款";
                break;
        }
        return pay;

    }

    public static enum QUERY {CUSTOM, ORDER, CUSTOM_VISIT}
}
