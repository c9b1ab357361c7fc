/*
 * Stand-in for the Android support library's BottomNavigationMenuView: the row of item views
 * inside a BottomNavigationView. In shifting mode (on by default when the menu has more than three
 * items) the checked item takes a double share of the width and only it shows its label; with
 * shifting mode off every item has an equal width and shows its label.
 */
package android.support.design.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class BottomNavigationMenuView extends ViewGroup {

    private static final int HEIGHT_DP = 56;

    private boolean mShiftingMode = true;
    private Menu mMenu;

    public BottomNavigationMenuView(Context context) {
        this(context, null);
    }

    public BottomNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One item view per visible menu item; the first item is checked when none is. */
    public void buildMenuView(Menu menu) {
        mMenu = menu;
        removeAllViews();
        mShiftingMode = menu.size() > 3;
        boolean anyChecked = false;
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setCheckable(true);
            anyChecked |= menu.getItem(i).isChecked();
        }
        if (!anyChecked && menu.size() > 0) {
            menu.getItem(0).setChecked(true);
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                BottomNavigationItemView itemView = new BottomNavigationItemView(getContext());
                itemView.initialize(item);
                addView(itemView);
            }
        }
        updateMenuView();
    }

    /** Makes the item the only checked one and refreshes the item views. */
    public void checkItem(MenuItem checked) {
        for (int i = 0; i < mMenu.size(); i++) {
            mMenu.getItem(i).setChecked(mMenu.getItem(i) == checked);
        }
        updateMenuView();
    }

    /** Hands the shifting mode and each item's checked state on to the item views. */
    public void updateMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) getChildAt(i);
            itemView.setShiftingMode(mShiftingMode);
            itemView.setChecked(itemView.getItemData().isChecked());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density), heightMeasureSpec);
        int count = getChildCount();
        int shares = mShiftingMode ? count + 1 : count;
        // Integer division drops the remainder, so 400 px over 3 shares gives 133 px each and 1 px
        // unused. The library spreads leftover pixels over the items.
        int unit = count == 0 ? 0 : width / shares;
        for (int i = 0; i < count; i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) getChildAt(i);
            int itemWidth = mShiftingMode && itemView.getItemData().isChecked() ? 2 * unit : unit;
            itemView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }
}
