/*
 * Stand-in for Android-PickerView's OptionsPopupWindow (com.bigkoo.pickerview), which no reachable
 * registry serves: a popup with one or two linked lists of options, each item shown by its
 * toString(). Tapping an item selects it (and resets the list after it); the confirm button
 * reports the selected indices to the listener and closes the popup. The app never passes a
 * third level, so there is none: its index is always 0.
 * Its views carry tags: "options1", "options2" (the lists), "confirm" and "cancel".
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private final ListView[] wheels = new ListView[2];
    private final int[] selected = new int[2];
    private List<?> options1Items;
    private List<? extends List<?>> options2Items;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        this.context = context;
        int padding = dp(12);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTag("cancel");
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTag("confirm");
        confirm.setTextColor(0xFF1E88E5);
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setGravity(Gravity.END);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null && options1Items != null && !options1Items.isEmpty()) {
                    listener.onOptionsSelect(selected[0], selected[1], 0);
                }
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout lists = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            final int level = i;
            ListView wheel = new ListView(context);
            wheel.setTag("options" + (i + 1));
            wheel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            wheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[level] = position;
                    if (level == 0) {
                        selected[1] = 0;
                    }
                    refresh();
                }
            });
            wheels[i] = wheel;
            lists.addView(wheel, new LinearLayout.LayoutParams(0, dp(200), 1));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(lists);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** One list. */
    public <T> void setPicker(ArrayList<T> optionsItems, boolean linkage) {
        setPicker(optionsItems, null, null, linkage);
    }

    /**
     * One or two lists (a null second level leaves it out; the third is not shown). Linked: the
     * second list shows the children of the item selected in the first; not linked: the children
     * of its first item.
     */
    public <T> void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                              ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        refresh();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private List<?> itemsAt(int level) {
        if (level == 0) {
            return options1Items;
        }
        int first = linkage ? selected[0] : 0;
        return options2Items == null || first >= options2Items.size() ? null : options2Items.get(first);
    }

    /** Shows each level's list with its selected item checked; an index out of range falls back to 0. */
    private void refresh() {
        for (int i = 0; i < wheels.length; i++) {
            List<?> items = itemsAt(i);
            ListView wheel = wheels[i];
            wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
            if (items == null) {
                continue;
            }
            if (selected[i] < 0 || selected[i] >= items.size()) {
                selected[i] = 0;
            }
            wheel.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice,
                    new ArrayList<Object>(items)));
            if (!items.isEmpty()) {
                wheel.setItemChecked(selected[i], true);
                wheel.setSelection(selected[i]);
            }
        }
    }
}
