/*
 * Stand-in for the Android support library's BottomNavigationView: a bar of menu items along the
 * bottom. Its first child is a BottomNavigationMenuView holding one BottomNavigationItemView per
 * menu item. The menu comes from the layout's app:menu attribute or from inflateMenu. A clicked
 * item becomes the checked one.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class BottomNavigationView extends FrameLayout {

    private final Menu mMenu;
    private final BottomNavigationMenuView mMenuView;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The framework's own Menu implementation, as PopupMenu hands it out.
        mMenu = new PopupMenu(context, this).getMenu();
        mMenuView = new BottomNavigationMenuView(context);
        addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("menu".equals(attrs.getAttributeName(i))) {
                    inflateMenu(attrs.getAttributeResourceValue(i, 0));
                }
            }
        }
    }

    /** Adds the items of a menu resource and rebuilds the item views. */
    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, mMenu);
        mMenuView.buildMenuView(mMenu);
        for (int i = 0; i < mMenuView.getChildCount(); i++) {
            final BottomNavigationItemView itemView = (BottomNavigationItemView) mMenuView.getChildAt(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only moves the check; no item-selected listener is told, unlike the
                    // library's view.
                    mMenuView.checkItem(itemView.getItemData());
                }
            });
        }
    }
}
