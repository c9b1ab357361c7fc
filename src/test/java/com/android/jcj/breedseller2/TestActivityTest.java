/*
 * Launches TestActivity under Robolectric and checks its bottom navigation bar: it has four item
 * views, every label is shown, and after a click on the third item only that item's menu entry is
 * checked.
 */
package com.android.jcj.breedseller2;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcj.breedseller2.activitys.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class TestActivityTest extends AppTestBase {

    @Test
    public void bottomNavigationShowsEveryLabelAndSelects() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bnv);
        // The bar's first child is the row of item views, so its children are the four items.
        ViewGroup menuView = (ViewGroup) navigation.getChildAt(0);
        assertEquals(4, menuView.getChildCount());
        menuView.getChildAt(2).performClick();
        for (int i = 0; i < 4; i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            // Child 1 of an item view is its label; every label must be visible, not only the
            // checked item's.
            assertEquals(View.VISIBLE, item.getChildAt(1).getVisibility());
            assertEquals(i == 2, item.getItemData().isChecked());
        }
    }
}
