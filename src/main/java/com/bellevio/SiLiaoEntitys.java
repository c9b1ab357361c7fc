/*
 * Serializable data holder for a group of feed entries: it keeps an animal type and a time type as
 * SiWeiView enum values, a count kept as text, and a list of SiLiao entries. Entries are made
 * through createSiLiao and added to the list by the caller. Each entry holds ids and display text
 * for its feed, animal and unit, a data type, separate temporary ids, and a reference to an input
 * view.
 */
package com.bellevio;

import android.widget.EditText;

import com.views.SiWeiView;

import java.io.Serializable;
import java.util.ArrayList;

public class SiLiaoEntitys implements Serializable {

    private SiWeiView.TYPE_Animal animalType;//牛还是羊
    /**
     * The count is kept as raw text; nothing here checks that it is numeric.
     */
    private String count;
    /**
     * The list starts null and nothing in this class creates it, so a caller must set it before
     * adding entries or iterating.
     */
    private ArrayList<SiLiao> siLiaoList;
    private SiWeiView.TYPE_Time timeType;//周还是月

    /**
     * SiLiao is an inner class, so an entry can only be built with an enclosing instance; this
     * method supplies this object as that instance, and serializing an entry also writes out this
     * outer object.
     */
    public SiLiao createSiLiao() {
        return new SiLiao();
    }


    public SiWeiView.TYPE_Animal getAnimalType() {
        return animalType;
    }

    public void setAnimalType(SiWeiView.TYPE_Animal animalType) {
        this.animalType = animalType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<SiLiao> getSiLiaoList() {
        return siLiaoList;
    }

    /**
     * The caller's list is stored as is, so later changes to that list show here too.
     */
    public void setSiLiaoList(ArrayList<SiLiao> siLiaoList) {
        this.siLiaoList = siLiaoList;
    }

    public SiWeiView.TYPE_Time getTimeType() {
        return timeType;
    }

    public void setTimeType(SiWeiView.TYPE_Time timeType) {
        this.timeType = timeType;
    }

    public class SiLiao implements Serializable {

        private String id;
        private String content;
        private String animalID;
        private String animalContent;
        private String animalCount;
        private String siLiaoCount;
        private String unitId;//单位的id
        private String unitContent;//单位的内容
        /**
         * These temporary ids sit beside the animal and unit ids; nothing in this class copies one
         * into the other.
         */
        private String tmpAnimalTypeID;
        private String tmpUnitID;

        private SiWeiView.TYPE_SiLiaoData type_siLiaoData;

        /**
         * This field is not transient and EditText is not Serializable, so Java serialization of
         * an entry succeeds only while this field is null.
         */
        private EditText etAnimalCount;//存储当前的EditText控件


        public String getTmpUnitID() {
            return tmpUnitID;
        }

        public void setTmpUnitID(String tmpUnitID) {
            this.tmpUnitID = tmpUnitID;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSiLiaoCount() {
            return siLiaoCount;
        }

        public void setSiLiaoCount(String siLiaoCount) {
            this.siLiaoCount = siLiaoCount;
        }

        public String getUnitId() {
            return unitId;
        }

        public void setUnitId(String unitId) {
            this.unitId = unitId;
        }

        public String getUnitContent() {
            return unitContent;
        }

        public void setUnitContent(String unitContent) {
            this.unitContent = unitContent;
        }

        public SiWeiView.TYPE_SiLiaoData getType_siLiaoData() {
            return type_siLiaoData;
        }

        public void setType_siLiaoData(SiWeiView.TYPE_SiLiaoData type_siLiaoData) {
            this.type_siLiaoData = type_siLiaoData;
        }


        public String getAnimalID() {
            return animalID;
        }

        public void setAnimalID(String animalID) {
            this.animalID = animalID;
        }

        public String getAnimalContent() {
            return animalContent;
        }

        public void setAnimalContent(String animalContent) {
            this.animalContent = animalContent;
        }

        public String getAnimalCount() {
            return animalCount;
        }

        public void setAnimalCount(String animalCount) {
            this.animalCount = animalCount;
        }

        public EditText getEtAnimalCount() {
            return etAnimalCount;
        }

        public void setEtAnimalCount(EditText etAnimalCount) {
            this.etAnimalCount = etAnimalCount;
        }

        public String getTmpAnimalTypeID() {
            return tmpAnimalTypeID;
        }

        public void setTmpAnimalTypeID(String tmpAnimalTypeID) {
            this.tmpAnimalTypeID = tmpAnimalTypeID;
        }

    }
}
