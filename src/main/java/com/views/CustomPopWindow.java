/*
 * Popup that spans the full width and shows one list inflated from a layout. Callers supply the
 * adapter and the item click listener through the two setters, which forward them to that list.
 */
package com.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.jcj.breedseller2.R;

public class CustomPopWindow extends PopupWindow {

    private View rootView;
    private ListView listView;

    public CustomPopWindow(Activity activity) {
        super(activity);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that the outside touch dismissal works.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        // Being focusable lets the popup take key input, so the back key closes it.
        this.setFocusable(true);


        rootView = LayoutInflater.from(activity).inflate(R.layout.view_pop_window, null, false);
        // The list is looked up once here, so both setters work any time after construction.
        listView = (ListView) rootView.findViewById(R.id.pop_ListView);
        this.setContentView(rootView);
    }



    public void setAdapter( BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClicListen(AdapterView.OnItemClickListener mListener) {
        listView.setOnItemClickListener(mListener);
    }
}
