/*
 * Stand-in for the Android support library's LinearLayoutManager: tells RecyclerView to stack
 * its rows vertically, the only way the app lays out a list.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
