/*
 * Stand-in for Glide's RequestManager (com.bumptech.glide), which can't be had here: starts a
 * request for an address, a Uri or a resource id (a null model shows the fallback image).
 */
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Glide also loads File, Bitmap and byte[] models.
     */
    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(context, uri);
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(context, resourceId);
    }
}
