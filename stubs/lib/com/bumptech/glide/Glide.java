/*
 * Stand-in for Glide (com.bumptech.glide): every Glide release needs the Android support library or
 * androidx, which can't be had here. Loads are handed on to Picasso 2.5.2.
 */
package com.bumptech.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
