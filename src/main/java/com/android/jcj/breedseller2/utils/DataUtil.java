/*
 * Fills a CustomEntity with feed lists parsed from flat JSON strings, one SiLiaoEntitys per animal
 * and time slot. setNiuData and setYangData each read three key pairs, an n- or y-prefixed FeedNum
 * string plus a sibling count key. Each result goes to the matching setter for Qian, Zhong or Hou.
 * A missing, null or empty FeedNum key skips only that slot and leaves whatever the entity already
 * holds there.
 */
package com.android.jcj.breedseller2.utils;

import com.bellevio.CustomEntity;
import com.bellevio.SiLiaoEntitys;
import com.views.SiWeiView;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataUtil {
    /**
     * Maps nfattenTop to Qian, nfattenIn to Zhong and nfattenAfter to Hou, in that order.
     */
    public static void setNiuData(JSONObject jsonObject,
            CustomEntity entity) {
        // isNull is true for both a missing key and JSON null; the empty check then rejects an
        // empty string.
        if(!jsonObject.isNull("nfattenTopFeedNum") && !StringUtil.isEmpty(jsonObject.optString("nfattenTopFeedNum"))){
            SiLiaoEntitys niuSfEntity = new SiLiaoEntitys();
            niuSfEntity.setAnimalType(SiWeiView.TYPE_Animal.Niu);
            niuSfEntity.setTimeType(SiWeiView.TYPE_Time.Qian);
            // The count comes from the sibling key without the FeedNum suffix, and optString
            // yields an empty string when it is absent.
            niuSfEntity.setCount(jsonObject.optString("nfattenTop"));
            // Entries are separated by commas, and the fields inside each entry by underscores.
            String [] strs = jsonObject.optString("nfattenTopFeedNum").split(",");
            ArrayList<SiLiaoEntitys.SiLiao> datas = new ArrayList<SiLiaoEntitys.SiLiao>();
            for(int i=0;i<strs.length;i++){
                // Example: "7_corn_20_3_kg" gives id 7, content corn, count 20, unit id 3 and unit
                // content kg. An entry needs exactly five fields or at least eight; any other
                // count throws ArrayIndexOutOfBoundsException out of the method. split drops
                // trailing empties, so "7_corn_20_3_" has four fields and throws.
                String [] str = strs[i].split("_");
                SiLiaoEntitys.SiLiao sl = niuSfEntity.createSiLiao();
                sl.setId(str[0]);
                sl.setContent(str[1]);
                sl.setSiLiaoCount(str[2]);
                sl.setUnitId(str[3]);
                sl.setUnitContent(str[4]);
                // Fields 5 to 7 fill the animal id, content and count, and any fields after index
                // 7 are ignored.
                if(str.length>5){
                    sl.setAnimalID(str[5]);
                    sl.setAnimalContent(str[6]);
                    sl.setAnimalCount(str[7]);
                }
                datas.add(sl);
            }
            niuSfEntity.setSiLiaoList(datas);
            // The slot is set only after the whole list parses, so a failing entry leaves it
            // untouched while slots set earlier in the call remain.
            entity.setnQianEntity(niuSfEntity);
        }

        // Zhong slot, parsed the same way, with nfattenIn as the count key.
        if(!jsonObject.isNull("nfattenInFeedNum") && !StringUtil.isEmpty(jsonObject.optString("nfattenInFeedNum"))) {
            SiLiaoEntitys niuSfEntity = new SiLiaoEntitys();
            niuSfEntity.setAnimalType(SiWeiView.TYPE_Animal.Niu);
            niuSfEntity.setTimeType(SiWeiView.TYPE_Time.Zhong);
            niuSfEntity.setCount(jsonObject.optString("nfattenIn"));
            String[] strs = jsonObject.optString("nfattenInFeedNum").split(",");
            ArrayList<SiLiaoEntitys.SiLiao> datas = new ArrayList<SiLiaoEntitys.SiLiao>();
            for (int i = 0; i < strs.length; i++) {
                String[] str = strs[i].split("_");
                SiLiaoEntitys.SiLiao sl = niuSfEntity.createSiLiao();
                sl.setId(str[0]);
                sl.setContent(str[1]);
                sl.setSiLiaoCount(str[2]);
                sl.setUnitId(str[3]);
                sl.setUnitContent(str[4]);
                if (str.length > 5) {
                    sl.setAnimalID(str[5]);
                    sl.setAnimalContent(str[6]);
                    sl.setAnimalCount(str[7]);
                }
                datas.add(sl);
            }
            niuSfEntity.setSiLiaoList(datas);
            entity.setnZhongEntity(niuSfEntity);
        }

        // Hou slot from nfattenAfterFeedNum and nfattenAfter; being last, it is never reached if
        // an earlier block threw.
        if(!jsonObject.isNull("nfattenAfterFeedNum") && !StringUtil.isEmpty(jsonObject.optString("nfattenAfterFeedNum"))) {
            SiLiaoEntitys niuSfEntity = new SiLiaoEntitys();
            niuSfEntity.setAnimalType(SiWeiView.TYPE_Animal.Niu);
            niuSfEntity.setTimeType(SiWeiView.TYPE_Time.Hou);
            niuSfEntity.setCount(jsonObject.optString("nfattenAfter"));
            String[] strs = jsonObject.optString("nfattenAfterFeedNum").split(",");
            ArrayList<SiLiaoEntitys.SiLiao> datas = new ArrayList<SiLiaoEntitys.SiLiao>();
            for (int i = 0; i < strs.length; i++) {
                String[] str = strs[i].split("_");
                SiLiaoEntitys.SiLiao sl = niuSfEntity.createSiLiao();
                sl.setId(str[0]);
                sl.setContent(str[1]);
                sl.setSiLiaoCount(str[2]);
                sl.setUnitId(str[3]);
                sl.setUnitContent(str[4]);
                if (str.length > 5) {
                    sl.setAnimalID(str[5]);
                    sl.setAnimalContent(str[6]);
                    sl.setAnimalCount(str[7]);
                }
                datas.add(sl);
            }
            niuSfEntity.setSiLiaoList(datas);
            entity.setnHouEntity(niuSfEntity);
        }
    }

    /**
     * Mirrors setNiuData for the Yang slots with y-prefixed keys; the parsing rules and failure
     * behaviour are the same.
     */
    public static void setYangData(JSONObject jsonObject,
            CustomEntity entity) {
        // Qian slot from yfattenTopFeedNum, with the count from yfattenTop.
        if(!jsonObject.isNull("yfattenTopFeedNum") && !StringUtil.isEmpty(jsonObject.optString("yfattenTopFeedNum"))){
            SiLiaoEntitys yangSfEntity = new SiLiaoEntitys();
            yangSfEntity.setAnimalType(SiWeiView.TYPE_Animal.Yang);
            yangSfEntity.setTimeType(SiWeiView.TYPE_Time.Qian);
            yangSfEntity.setCount(jsonObject.optString("yfattenTop"));
            String [] strs = jsonObject.optString("yfattenTopFeedNum").split(",");
            ArrayList<SiLiaoEntitys.SiLiao> datas = new ArrayList<SiLiaoEntitys.SiLiao>();
            for(int i=0;i<strs.length;i++){
                // Same layout: "3_hay_5_2_bale_9_pen_40" sets the five feed fields, then animal id
                // 9, content pen and count 40.
                String [] str = strs[i].split("_");
                SiLiaoEntitys.SiLiao sl = yangSfEntity.createSiLiao();
                sl.setId(str[0]);
                sl.setContent(str[1]);
                sl.setSiLiaoCount(str[2]);
                sl.setUnitId(str[3]);
                sl.setUnitContent(str[4]);
                if(str.length>5){
                    sl.setAnimalID(str[5]);
                    sl.setAnimalContent(str[6]);
                    sl.setAnimalCount(str[7]);
                }
                datas.add(sl);
            }
            yangSfEntity.setSiLiaoList(datas);
            entity.setyQianEntity(yangSfEntity);
        }

        // Zhong slot from yfattenInFeedNum, with the count from yfattenIn.
        if(!jsonObject.isNull("yfattenInFeedNum") && !StringUtil.isEmpty(jsonObject.optString("yfattenInFeedNum"))) {
            SiLiaoEntitys yangSfEntity = new SiLiaoEntitys();
            yangSfEntity.setAnimalType(SiWeiView.TYPE_Animal.Yang);
            yangSfEntity.setTimeType(SiWeiView.TYPE_Time.Zhong);
            yangSfEntity.setCount(jsonObject.optString("yfattenIn"));
            String[] strs = jsonObject.optString("yfattenInFeedNum").split(",");
            ArrayList<SiLiaoEntitys.SiLiao> datas = new ArrayList<SiLiaoEntitys.SiLiao>();
            for (int i = 0; i < strs.length; i++) {
                String[] str = strs[i].split("_");
                SiLiaoEntitys.SiLiao sl = yangSfEntity.createSiLiao();
                sl.setId(str[0]);
                sl.setContent(str[1]);
                sl.setSiLiaoCount(str[2]);
                sl.setUnitId(str[3]);
                sl.setUnitContent(str[4]);
                if (str.length > 5) {
                    sl.setAnimalID(str[5]);
                    sl.setAnimalContent(str[6]);
                    sl.setAnimalCount(str[7]);
                }
                datas.add(sl);
            }
            yangSfEntity.setSiLiaoList(datas);
            entity.setyZhongEntity(yangSfEntity);
        }

        // Hou slot from yfattenAfterFeedNum, with the count from yfattenAfter.
        if(!jsonObject.isNull("yfattenAfterFeedNum") && !StringUtil.isEmpty(jsonObject.optString("yfattenAfterFeedNum"))) {
            SiLiaoEntitys yangSfEntity = new SiLiaoEntitys();
            yangSfEntity.setAnimalType(SiWeiView.TYPE_Animal.Yang);
            yangSfEntity.setTimeType(SiWeiView.TYPE_Time.Hou);
            yangSfEntity.setCount(jsonObject.optString("yfattenAfter"));
            String[] strs = jsonObject.optString("yfattenAfterFeedNum").split(",");
            ArrayList<SiLiaoEntitys.SiLiao> datas = new ArrayList<SiLiaoEntitys.SiLiao>();
            for (int i = 0; i < strs.length; i++) {
                String[] str = strs[i].split("_");
                SiLiaoEntitys.SiLiao sl = yangSfEntity.createSiLiao();
                sl.setId(str[0]);
                sl.setContent(str[1]);
                sl.setSiLiaoCount(str[2]);
                sl.setUnitId(str[3]);
                sl.setUnitContent(str[4]);
                if (str.length > 5) {
                    sl.setAnimalID(str[5]);
                    sl.setAnimalContent(str[6]);
                    sl.setAnimalCount(str[7]);
                }
                datas.add(sl);
            }
            yangSfEntity.setSiLiaoList(datas);
            // Written last, so an exception in any earlier Yang block prevents this slot from
            // being set.
            entity.setyHouEntity(yangSfEntity);
        }
    }
}
