/*
 * Callback through which a listener is told a count for a given type.
 */
package com.android.jcj.breedseller2.interfaces;

public interface BadgeListener {
    void noticeBadge(int type,int count);
}
