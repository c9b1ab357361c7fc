/*
 * Builds one livestock-count block of a visit form, either as read-only text or as editable rows
 * of spinners and count fields, and returns its inflated root view for the caller to place. The
 * constructor's flag picks the layout, and a matching setData overload must be called next: the
 * single-entity overload for the read-only layout, and the new or edit overloads for the editable
 * one. Only the editable overloads create the maps and the result entity that later calls use. In
 * the editable form, each row's count EditText is the key shared by four maps. Spinner listeners
 * fill those maps as selections are made, the minus button drops the last row's selections, and
 * getDatas reads the maps back into one entity.
 */
package com.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.utils.StringUtil;
import com.bellevio.SiLiaoEntitys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SiWeiView {

    /**
     * Adapter over one of the three option lists. Every row's spinner of the same kind is given
     * the same list instance, so all rows offer identical options. Each item's data type decides
     * which of its text fields is shown, so one adapter class serves the feed, unit and
     * animal-type spinners.
     */
    private class SpAdapter extends BaseAdapter {
        private ArrayList<SiLiaoEntitys.SiLiao> listDatas = new ArrayList<>();
        private boolean isUnit;


        public SpAdapter(ArrayList<SiLiaoEntitys.SiLiao> listDatas) {
            this.listDatas = listDatas;
        }


        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a row is inflated only when the spinner has none to reuse.
            // The holder stored in its tag saves the findViewById lookup on reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_sp_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SiLiaoEntitys.SiLiao siLiao = listDatas.get(position);
            switch (siLiao.getType_siLiaoData()) {
                case DATA_UNIT:
                    holder.textView.setText(siLiao.getUnitContent());
                    break;
                case DATA_SILIAO:
                    holder.textView.setText(siLiao.getContent());
                    break;
                case DATA_ANIMAL_TYPE:
                    holder.textView.setText(siLiao.getAnimalContent());
                    break;
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView textView;
    }


    /**
     * Listener attached to each spinner of a row. It records the chosen option in the map for that
     * spinner kind, keyed by the row's count field. checkData later joins the three choices of one
     * row through that shared key.
     */
    private class OnItemSelectListen implements AdapterView.OnItemSelectedListener {

        private Map<EditText, SiLiaoEntitys.SiLiao> siLiaoMap;
        private EditText etCount;
        private EditText etAnimalCount;
        private ArrayList<SiLiaoEntitys.SiLiao> listData;

        public OnItemSelectListen(EditText etCount, ArrayList<SiLiaoEntitys.SiLiao> listData, Map<EditText, SiLiaoEntitys.SiLiao> siLiaoMap, EditText etAnimalCount) {
            this.etCount = etCount;
            this.listData = listData;
            this.siLiaoMap = siLiaoMap;
            this.etAnimalCount = etAnimalCount;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the list the spinner's adapter shows, so listData must be that same
            // list for the recorded option to match what the user sees.
            SiLiaoEntitys.SiLiao qianXu = listData.get(position);
            // The row's animal-count field is kept per row, not on the chosen entity, which the
            // shared list hands to every row that picks it.
            animalCountMaps.put(etCount, etAnimalCount);
            siLiaoMap.put(etCount, qianXu);
        }

        /**
         * When the spinner reports no selection, the first option is recorded instead, so the row
         * still yields an entry. The list must then hold at least one item, or get(0) throws.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            SiLiaoEntitys.SiLiao qianXu = listData.get(0);
            animalCountMaps.put(etCount, etAnimalCount);
            siLiaoMap.put(etCount, qianXu);
        }
    }


    /**
     * Picks which text field SpAdapter shows for an option: unit text, feed text or animal text.
     */
    public enum TYPE_SiLiaoData {
        DATA_UNIT,
        DATA_SILIAO,
        DATA_ANIMAL_TYPE
    }

    public enum TYPE_Animal {
        Niu, Yang
    }

    public enum TYPE_Time {
        Qian, Zhong, Hou
    }


    /**
     * The four maps below share one key, the count EditText of an editable row. They are null
     * until an editable setData overload calls initMaps.
     */
    private Map<EditText, SiLiaoEntitys.SiLiao> siLiaoMaps;
    private Map<EditText, SiLiaoEntitys.SiLiao> unitMaps;
    private Map<EditText, SiLiaoEntitys.SiLiao> animalTypeMaps;
    private Map<EditText, EditText> animalCountMaps;
    private TextView tvAnimalType;
    private TextView tvTime;
    private EditText etTimeCount;
    private LinearLayout llAddRoot;
    private ImageView ivMinus;
    private ImageView ivPlus;
    private SiLiaoEntitys siLiaoEntitys;
    private LayoutInflater mInflater;
    private Activity activity;
    private View mRootView;
    private LinearLayout mSiLiaoRoot;
    private TextView tvTimeCount;
    /**
     * Option lists handed to new rows. The editable setData overloads replace these empty defaults
     * with the caller's lists, which the row adapters then hold by reference.
     */
    private ArrayList<SiLiaoEntitys.SiLiao> siLiaoData = new ArrayList<>();
    private ArrayList<SiLiaoEntitys.SiLiao> unitData = new ArrayList<>();
    private ArrayList<SiLiaoEntitys.SiLiao> animalTypeData = new ArrayList<>();

    /**
     * canEdit true inflates the editable layout with plus and minus buttons and a total-count
     * input. false inflates the read-only layout used by the single-entity setData.
     */
    public SiWeiView(Activity context, boolean canEdit) {
        mInflater = LayoutInflater.from(context);
        this.activity = context;
        if (canEdit) {
            init();
        } else {
            initHasData();
        }
    }

    private void initHasData() {
        mRootView = mInflater.inflate(R.layout.layout_visit_data_item, null);
        tvAnimalType = (TextView) mRootView.findViewById(R.id.tv_animal_type);
        tvTime = (TextView) mRootView.findViewById(R.id.tv_time);
        tvTimeCount = (TextView) mRootView.findViewById(R.id.tv_total_count);
        mSiLiaoRoot = (LinearLayout) mRootView.findViewById(R.id.root);
    }


    private void init() {
        mRootView = mInflater.inflate(R.layout.layout_visit_item, null);
        tvAnimalType = (TextView) mRootView.findViewById(R.id.tv_animal_type);
        tvTime = (TextView) mRootView.findViewById(R.id.tv_time);
        etTimeCount = (EditText) mRootView.findViewById(R.id.et_total_count);
        mSiLiaoRoot = (LinearLayout) mRootView.findViewById(R.id.root);
        llAddRoot = (LinearLayout) mRootView.findViewById(R.id.ll_add_root);
        ivMinus = (ImageView) llAddRoot.findViewById(R.id.iv_minus);
        ivPlus = (ImageView) llAddRoot.findViewById(R.id.iv_plus);
        // Each plus click appends a row wired like the first one. Its count EditText is stored as
        // the view tag so the minus button can find the map key of the row it removes.
        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = mInflater.inflate(R.layout.view_siliao_item, null);
                Spinner spType = (Spinner) view.findViewById(R.id.sp_type);
                EditText etCount = (EditText) view.findViewById(R.id.et_count);

                Spinner spUnit = (Spinner) view.findViewById(R.id.sp_unit);
                Spinner spAnimalType = (Spinner) view.findViewById(R.id.sp_animal_type);
                EditText etAnimalCount = (EditText) view.findViewById(R.id.et_animal_count);

                view.setTag(etCount);


                spType.setAdapter(new SpAdapter(siLiaoData));
                spType.setOnItemSelectedListener(new OnItemSelectListen(etCount, siLiaoData, siLiaoMaps, etAnimalCount));

                spUnit.setAdapter(new SpAdapter(unitData));
                spUnit.setOnItemSelectedListener(new OnItemSelectListen(etCount, unitData, unitMaps, etAnimalCount));

                spAnimalType.setAdapter(new SpAdapter(animalTypeData));
                spAnimalType.setOnItemSelectedListener(new OnItemSelectListen(etCount, animalTypeData, animalTypeMaps, etAnimalCount));
                mSiLiaoRoot.addView(view);
            }
        });

        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one row always stays; with one or zero rows the click does nothing.
                if (mSiLiaoRoot.getChildCount() <= 1) {
                    return;
                }
                // Only the last row is removed. Its selections are dropped from the three
                // selection maps by the tag key, so getDatas no longer reports that row.
                View lastView = mSiLiaoRoot.getChildAt(mSiLiaoRoot.getChildCount() - 1);
                EditText etCount = (EditText) lastView.getTag();
                mSiLiaoRoot.removeView(lastView);
                siLiaoMaps.remove(etCount);
                unitMaps.remove(etCount);
                animalTypeMaps.remove(etCount);
            }
        });
    }


    // 清空饲料布局和对应数据
    public void clear() {
        // Removes every row, the first included, together with the recorded selections. The maps
        // exist only after an editable setData, so this must be called after one.
        if (mSiLiaoRoot != null) {
            mSiLiaoRoot.removeAllViews();
            siLiaoMaps.clear();
            unitMaps.clear();
            animalTypeMaps.clear();
        }
    }


    /**
     * set每个布局的点击事件
     */
    public void setOnClickListen(View.OnClickListener listener) {
        if (mRootView == null) {
            throw new NullPointerException("mRootView为null");
        }
        mRootView.setOnClickListener(listener);
    }

    /**
     * Returns the entity built by checkData, or null when a row lacks its feed choice or its
     * animal-count field. The same entity object is refilled on each call until an editable
     * setData replaces it, so an earlier result held by a caller changes too.
     */
    public SiLiaoEntitys getDatas() {
        if (checkData()) {
            return siLiaoEntitys;
        }
        return null;
    }


    /**
     * Called at the start of each editable setData, so a second call discards all earlier
     * selections and gives getDatas a new result entity.
     */
    private void initMaps() {
        siLiaoEntitys = new SiLiaoEntitys();
        siLiaoMaps = new HashMap<>();
        unitMaps = new HashMap<>();
        animalTypeMaps = new HashMap<>();
        animalCountMaps = new HashMap<>();
    }


    /**
     * 校验数据并获得数据
     */
    private boolean checkData() {

        // Blank inputs become "0" here and for both per-row counts below, so the entity never
        // carries an empty count. Other text is passed on as typed.
        String timeCount = etTimeCount.getText().toString();
        if (StringUtil.isEmpty(timeCount)) {
            timeCount = "0";
        }
        siLiaoEntitys.setCount(timeCount);

        // Rows are taken from siLiaoMaps, so only rows whose feed spinner has reported a selection
        // appear. HashMap iteration order means the list order need not match the order of rows on
        // screen.
        Iterator<Map.Entry<EditText, SiLiaoEntitys.SiLiao>> iterator = siLiaoMaps.entrySet().iterator();
        ArrayList<SiLiaoEntitys.SiLiao> siLiaoList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<EditText, SiLiaoEntitys.SiLiao> entry = iterator.next();
            EditText etCount = entry.getKey();
            SiLiaoEntitys.SiLiao siLiao = entry.getValue();
            SiLiaoEntitys.SiLiao unit = unitMaps.get(etCount);
            SiLiaoEntitys.SiLiao animalType = animalTypeMaps.get(etCount);
            // A failing row aborts the build and makes getDatas return null. The total count is
            // already set by then, while the row list stays as it was after the last successful
            // call.
            if (etCount == null || siLiao == null) {
                return false;
            }
            String count = etCount.getText().toString();
            if (StringUtil.isEmpty(count)) {
                count = "0";
            }
            EditText etAnimalCount = animalCountMaps.get(etCount);
            if (etAnimalCount == null) {
                return false;
            }
            String animalCount = etAnimalCount.getText().toString();
            if (StringUtil.isEmpty(animalCount)) {
                animalCount = "0";
            }

            // A new SiLiao is filled per row so that the row's counts are not written onto option
            // objects taken from the lists. Unit and animal type come from the other two maps
            // under the same row key.
            SiLiaoEntitys.SiLiao newSiLiao = new SiLiaoEntitys().createSiLiao();
            newSiLiao.setId(siLiao.getId());
            newSiLiao.setContent(siLiao.getContent());
            newSiLiao.setSiLiaoCount(count);
            newSiLiao.setUnitContent(unit.getUnitContent());
            newSiLiao.setUnitId(unit.getUnitId());
            newSiLiao.setAnimalID(animalType.getAnimalID());
            newSiLiao.setAnimalContent(animalType.getAnimalContent());
            newSiLiao.setAnimalCount(animalCount);

            siLiaoList.add(newSiLiao);
        }

        siLiaoEntitys.setSiLiaoList(siLiaoList);
        return true;
    }


    /**
     * 用于显示的接口
     */
    public View setData(SiLiaoEntitys entitys) {
        // Read-only overload. It fills the labels from the entity and appends one text row per
        // list item, adding to any rows already present. It returns null for a null entity or a
        // null list; in the latter case the labels have already been set.
        if (entitys == null) {
            return null;
        }

        // Any animal type other than Niu, null included, gets the second label.
        if (entitys.getAnimalType() == TYPE_Animal.Niu) {
            tvAnimalType.setText("（牛）");
        } else {
            tvAnimalType.setText("（羊）");
        }
        TYPE_Time timeType = entitys.getTimeType();
        switch (timeType) {
            case Qian:
                tvTime.setText("前期存栏量：");
                break;
            case Zhong:
                tvTime.setText("中期存栏量：");
                break;
            case Hou:
                tvTime.setText("后期存栏量：");
                break;
        }
        // tvTimeCount exists only in the read-only layout, so this overload needs a view built
        // with canEdit false.
        tvTimeCount.setText(entitys.getCount());


        ArrayList<SiLiaoEntitys.SiLiao> siLiaoList = entitys.getSiLiaoList();
        if (siLiaoList == null) {
            return null;
        }

        for (int i = 0; i < siLiaoList.size(); i++) {
            View view = mInflater.inflate(R.layout.view_siliao_data_item, null);
            TextView tvType = (TextView) view.findViewById(R.id.tv_type);
            TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
            TextView unit = (TextView) view.findViewById(R.id.tv_unit);
            TextView tv_animalType = (TextView) view.findViewById(R.id.tv_animal_type);
            TextView tvAnimalCount = (TextView) view.findViewById(R.id.tv_animal_count);

            tvType.setText(siLiaoList.get(i).getContent());
            tvCount.setText(siLiaoList.get(i).getSiLiaoCount());
            unit.setText(siLiaoList.get(i).getUnitContent());
            tv_animalType.setText(siLiaoList.get(i).getAnimalContent());
            tvAnimalCount.setText(siLiaoList.get(i).getAnimalCount());
            mSiLiaoRoot.addView(view);
        }
        return mRootView;
    }


    /**
     * 用于新建的接口，由界面传入信息
     */
    public View setData(TYPE_Animal type_animal, TYPE_Time timeType, ArrayList<SiLiaoEntitys.SiLiao> datas, ArrayList<SiLiaoEntitys.SiLiao> unitData, ArrayList<SiLiaoEntitys.SiLiao> animalTypeData) {
        // New-entry overload. It resets the maps and the result entity, stores the option lists
        // for later plus clicks, records the animal and time type on the entity, and adds one
        // blank row.
        initMaps();
        if (type_animal == TYPE_Animal.Niu) {
            tvAnimalType.setText("（牛）");
        } else {
            tvAnimalType.setText("（羊）");
        }
        this.siLiaoData = datas;
        this.unitData = unitData;
        this.animalTypeData = animalTypeData;


        siLiaoEntitys.setTimeType(timeType);
        siLiaoEntitys.setAnimalType(type_animal);
        // Each time type picks one of three fixed labels. The same switch appears in all three
        // setData overloads.
        switch (timeType) {
            case Qian:
                tvTime.setText("前期存栏量：");
                break;
            case Zhong:
                tvTime.setText("中期存栏量：");
                break;
            case Hou:
                tvTime.setText("后期存栏量：");
                break;
        }

        // The first row is built like the plus button's rows, with the count EditText serving as
        // both the map key and the view tag.
        View view = mInflater.inflate(R.layout.view_siliao_item, null);
        Spinner spType = (Spinner) view.findViewById(R.id.sp_type);
        EditText etCount = (EditText) view.findViewById(R.id.et_count);
        Spinner spUnit = (Spinner) view.findViewById(R.id.sp_unit);
        Spinner spAnimalType = (Spinner) view.findViewById(R.id.sp_animal_type);
        EditText etAnimalCount = (EditText) view.findViewById(R.id.et_animal_count);

        spType.setAdapter(new SpAdapter(siLiaoData));
        spType.setOnItemSelectedListener(new OnItemSelectListen(etCount, siLiaoData, siLiaoMaps, etAnimalCount));

        spUnit.setAdapter(new SpAdapter(unitData));
        spUnit.setOnItemSelectedListener(new OnItemSelectListen(etCount, unitData, unitMaps, etAnimalCount));

        spAnimalType.setAdapter(new SpAdapter(animalTypeData));
        spAnimalType.setOnItemSelectedListener(new OnItemSelectListen(etCount, animalTypeData, animalTypeMaps, etAnimalCount));

        view.setTag(etCount);
        mSiLiaoRoot.addView(view);

        return mRootView;
    }


    /**
     * 用于编辑的接口，根据已有数据回显
     */
    public View setData(TYPE_Animal type_animal, TYPE_Time timeType, ArrayList<SiLiaoEntitys.SiLiao> datas, SiLiaoEntitys siLiaoEntitys, ArrayList<SiLiaoEntitys.SiLiao> unitData, ArrayList<SiLiaoEntitys.SiLiao> animalTypeData) {
        // Edit overload. The parameter siLiaoEntitys shadows the field, so the time and animal
        // type go to the fresh field entity made by initMaps. Counts and rows are read from the
        // passed entity, so getDatas returns a new object, not the one passed in.
        initMaps();
        if (type_animal == TYPE_Animal.Niu) {
            tvAnimalType.setText("（牛）");
        } else {
            tvAnimalType.setText("（羊）");
        }
        this.siLiaoData = datas;
        this.unitData = unitData;
        this.animalTypeData = animalTypeData;

        this.siLiaoEntitys.setTimeType(timeType);
        this.siLiaoEntitys.setAnimalType(type_animal);
        switch (timeType) {
            case Qian:
                tvTime.setText("前期存栏量：");
                break;
            case Zhong:
                tvTime.setText("中期存栏量：");
                break;
            case Hou:
                tvTime.setText("后期存栏量：");
                break;
        }

        // The passed entity's list must be non-null. One editable row is added per item, with both
        // of its counts prefilled.
        etTimeCount.setText(siLiaoEntitys.getCount());
        List<SiLiaoEntitys.SiLiao> list = siLiaoEntitys.getSiLiaoList();
        for (int i = 0; i < list.size(); i++) {
            View view = mInflater.inflate(R.layout.view_siliao_item, null);
            Spinner spType = (Spinner) view.findViewById(R.id.sp_type);
            EditText etCount = (EditText) view.findViewById(R.id.et_count);
            Spinner spUnit = (Spinner) view.findViewById(R.id.sp_unit);
            Spinner spAnimalType = (Spinner) view.findViewById(R.id.sp_animal_type);
            EditText etAnimalCount = (EditText) view.findViewById(R.id.et_animal_count);

            spType.setAdapter(new SpAdapter(siLiaoData));
            spType.setOnItemSelectedListener(new OnItemSelectListen(etCount, siLiaoData, siLiaoMaps, etAnimalCount));

            spUnit.setAdapter(new SpAdapter(unitData));
            spUnit.setOnItemSelectedListener(new OnItemSelectListen(etCount, unitData, unitMaps, etAnimalCount));

            spAnimalType.setAdapter(new SpAdapter(animalTypeData));
            spAnimalType.setOnItemSelectedListener(new OnItemSelectListen(etCount, animalTypeData, animalTypeMaps, etAnimalCount));


            etCount.setText(list.get(i).getSiLiaoCount());
            view.setTag(etCount);
            etAnimalCount.setText(list.get(i).getAnimalCount());

            // Each spinner is preselected by matching ids: feed by id, unit by unit id, and animal
            // type by animal id. For example, if a saved unit id equals that of the third unit
            // option, spUnit.setSelection(2) runs. With no match, the spinner keeps its first
            // option.
            for (int j = 0; j < siLiaoData.size(); j++) {
                if (list.get(i).getId().equals(siLiaoData.get(j).getId())) {
                    spType.setSelection(j);
                    break;
                }
            }
            for (int j = 0; j < unitData.size(); j++) {
                if (list.get(i).getUnitId() != null && list.get(i).getUnitId().equals(unitData.get(j).getUnitId())) {
                    spUnit.setSelection(j);
                    break;
                }
            }
            for (int j = 0; j < animalTypeData.size(); j++) {
                if (list.get(i).getAnimalID() != null && list.get(i).getAnimalID().equals(animalTypeData.get(j).getAnimalID())) {
                    spAnimalType.setSelection(j);
                    break;
                }
            }

            mSiLiaoRoot.addView(view);
        }
        return mRootView;
    }

}
