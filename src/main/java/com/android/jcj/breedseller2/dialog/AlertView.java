/*
 * Builds either a centred alert or a bottom action sheet entirely in code. The constructor stacks
 * a header of title and message, then one tappable text per button, and puts the tree in a Dialog
 * whose window is placed and sized by style. Every button dismisses the dialog before it reports
 * its position to the listener. show and dismiss forward to the Dialog, and setCancelable can be
 * chained before show.
 */
package com.android.jcj.breedseller2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示框：Alert为居中对话框，ActionSheet为底部弹出的选项列表。
 * Buttons are numbered from 0, destructive ones first and then the others; cancel gives -1.
 * The views are built in code and shown in a Dialog.
 */
public class AlertView {

    /**
     * Chooses layout and window placement; any value other than Alert is laid out as a sheet.
     */
    public enum Style {
        ActionSheet, Alert
    }

    /**
     * Position reported for the cancel button; real buttons start at 0, so the two never collide.
     */
    public static final int CANCELPOSITION = -1;

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_MSG = 0xFF666666;
    private static final int COLOR_OTHER = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFE53935;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final Dialog dialog;
    /**
     * Screen density, read once and used by dp to turn design sizes into pixels.
     */
    private final float density;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.density = context.getResources().getDisplayMetrics().density;

        // Destructive texts come first, so their index in this list is their position.
        List<String> texts = new ArrayList<>();
        // Null arrays count as empty, so an alert with only a cancel text has just that one
        // button.
        if (destructive != null) for (String s : destructive) texts.add(s);
        if (others != null) for (String s : others) texts.add(s);
        int destructiveCount = destructive == null ? 0 : destructive.length;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tap-outside cancel is on by default; setCancelable can turn it off.
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(round(Color.WHITE));
        root.addView(panel);
        // A header is added only for a non-null title or message, so the panel may still be empty
        // at this point.
        addHeader(panel, title, msg);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (style == Style.Alert) {
            // Up to two buttons sit in a row with cancel on the left; more are stacked with
            // cancel at the bottom.
            int count = texts.size() + (cancel == null ? 0 : 1);
            // Example: a cancel text plus others {OK} gives count 2, a row of cancel (-1) then OK
            // (0); adding destructive {Delete} gives 3, a column of Delete (0), OK (1), then
            // cancel.
            boolean row = count <= 2;
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            // The divider is added under the header only when a header exists, so a bare box has
            // no line at its top.
            if (panel.getChildCount() > 0) panel.addView(line(true));
            panel.addView(buttons);
            if (row && cancel != null) addButton(buttons, cancel, CANCELPOSITION, COLOR_TEXT, row);
            for (int i = 0; i < texts.size(); i++) {
                // Index i is also the reported position, and the first destructiveCount indices
                // get the destructive colour.
                addButton(buttons, texts.get(i), i, i < destructiveCount ? COLOR_DESTRUCTIVE : COLOR_OTHER, row);
            }
            if (!row && cancel != null) addButton(buttons, cancel, CANCELPOSITION, COLOR_TEXT, row);
        } else {
            for (int i = 0; i < texts.size(); i++) {
                // Sheet options go straight into the rounded panel under the header and are always
                // stacked.
                addButton(panel, texts.get(i), i, i < destructiveCount ? COLOR_DESTRUCTIVE : COLOR_OTHER, false);
            }
            if (cancel != null) {
                // The cancel button is a separate block below the options.
                LinearLayout cancelPanel = new LinearLayout(context);
                cancelPanel.setOrientation(LinearLayout.VERTICAL);
                cancelPanel.setBackground(round(Color.WHITE));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(8);
                root.addView(cancelPanel, lp);
                addButton(cancelPanel, cancel, CANCELPOSITION, COLOR_TEXT, false);
            }
            int pad = dp(10);
            // The padding keeps both sheet panels off the screen edges.
            root.setPadding(pad, pad, pad, pad);
        }
        dialog.setContentView(root);
        // The sheet spans the screen at the bottom; the alert is centred at four fifths of it.
        setWindow(style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM,
                style == Style.Alert ? screenWidth * 4 / 5 : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void addHeader(LinearLayout panel, String title, String msg) {
        if (title != null) {
            TextView tv = text(title, 18, COLOR_TEXT);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            // Bottom padding shrinks to 6dp when a message follows, so the title and message stay
            // close.
            tv.setPadding(dp(16), dp(16), dp(16), msg == null ? dp(16) : dp(6));
            panel.addView(tv);
        }
        if (msg != null) {
            TextView tv = text(msg, 15, COLOR_MSG);
            tv.setPadding(dp(16), title == null ? dp(16) : 0, dp(16), dp(16));
            panel.addView(tv);
        }
    }

    private void addButton(LinearLayout parent, String label, final int position, int color, boolean row) {
        // Each button after the first gets a divider before it: vertical between buttons in a row,
        // horizontal between stacked ones.
        if (parent.getChildCount() > 0) parent.addView(line(!row));
        TextView button = text(label, 17, color);
        button.setPadding(0, dp(13), 0, dp(13));
        button.setBackground(pressable());
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so it is already gone whatever
                // the listener does.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        if (row) {
            // Zero width with weight 1 splits the row equally, so two buttons get half each.
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            parent.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView text(String value, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(value);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * A divider: horizontal lines span the width, vertical ones the height of a button row.
     */
    private View line(boolean horizontal) {
        View v = new View(context);
        v.setBackgroundColor(COLOR_LINE);
        v.setLayoutParams(horizontal
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    private GradientDrawable round(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(10));
        return d;
    }

    /**
     * Light grey while pressed, transparent otherwise; the empty state set matches every state, so
     * it has to be added last.
     */
    private StateListDrawable pressable() {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFEEEEEE));
        d.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    private void setWindow(int gravity, int width) {
        Window window = dialog.getWindow();
        if (window == null) return;
        // A transparent window background lets the rounded corners and the sheet padding show
        // through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Rounds to nearest: with density 1.5, dp(13) is 13*1.5+0.5 = 20 after truncation.
        return (int) (value * density + 0.5f);
    }

    /**
     * Back and a tap outside close the box only while it is cancelable; closing that way calls no
     * listener.
     */
    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The guard makes a call on a box that is not showing do nothing.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
