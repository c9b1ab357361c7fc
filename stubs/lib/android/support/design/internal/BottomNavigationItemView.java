/*
 * Stand-in for the Android support library's BottomNavigationItemView: one item of a
 * BottomNavigationView, its menu item's icon above its title. The checked item's icon and title
 * take the theme's colorPrimary, the others grey; in shifting mode only the checked item shows its
 * title.
 */
package android.support.design.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationItemView extends LinearLayout {

    /**
     * The unchecked colour is fixed grey in this stub; in the support library both colours come
     * from the view's item tint lists, which by default are built from the theme.
     */
    private static final int UNCHECKED_COLOR = Color.rgb(0x75, 0x75, 0x75);

    private final ImageView mIcon;
    private final TextView mLabel;
    private final int mCheckedColor;
    private MenuItem mItemData;
    private boolean mShiftingMode;
    private boolean mChecked;

    public BottomNavigationItemView(Context context) {
        this(context, null);
    }

    public BottomNavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(iconSize, iconSize));
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setSingleLine(true);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        mCheckedColor = a.getColor(0, Color.rgb(0x1E, 0x88, 0xE5));
        a.recycle();
    }

    public void initialize(MenuItem itemData) {
        mItemData = itemData;
        setId(itemData.getItemId());
        setEnabled(itemData.isEnabled());
        mIcon.setImageDrawable(itemData.getIcon());
        mLabel.setText(itemData.getTitle());
        refresh();
    }

    public MenuItem getItemData() {
        return mItemData;
    }

    public void setShiftingMode(boolean enabled) {
        mShiftingMode = enabled;
        refresh();
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        refresh();
    }

    private void refresh() {
        int color = mChecked ? mCheckedColor : UNCHECKED_COLOR;
        mIcon.setColorFilter(color);
        mLabel.setTextColor(color);
        mLabel.setVisibility(!mShiftingMode || mChecked ? VISIBLE : GONE);
        setSelected(mChecked);
        requestLayout();
    }
}
