/*
 * Shows a short Toast centred on the screen instead of at its default position near the bottom.
 */
package com.android.jcj.breedseller2.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UIHelper {

    /**
     * 屏幕中间显示的 Toast
     */
    public static void showToastAsCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
