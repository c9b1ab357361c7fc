/*
 * Stand-in for Glide's RequestBuilder (com.bumptech.glide), which can't be had here: hands the load
 * on to Picasso 2.5.2 with the options' placeholder, error image and centre crop. A null model makes
 * no request and shows the fallback image (else the error image, else the placeholder); a blank
 * address fails at once and shows the error image (else the placeholder).
 */
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RequestBuilder {

    private final Context context;
    private final Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder apply(RequestOptions options) {
        // Replaces earlier options, unlike Glide, whose apply merges the new ones into them.
        this.options = options;
        return this;
    }

    /**
     * Returns nothing, unlike Glide, which returns the view target.
     */
    public void into(ImageView view) {
        Picasso picasso = Picasso.with(context);
        picasso.cancelRequest(view);
        if (model == null) {
            show(view, options.getFallbackId() != 0 ? options.getFallbackId()
                    : options.getErrorId() != 0 ? options.getErrorId() : options.getPlaceholderId());
            return;
        }
        RequestCreator request;
        if (model instanceof String) {
            String url = (String) model;
            if (url.trim().isEmpty()) {
                show(view, options.getErrorId() != 0 ? options.getErrorId() : options.getPlaceholderId());
                return;
            }
            request = picasso.load(url);
        } else if (model instanceof Uri) {
            request = picasso.load((Uri) model);
        } else {
            request = picasso.load((Integer) model);
        }
        if (options.getPlaceholderId() != 0) {
            request.placeholder(options.getPlaceholderId());
        }
        if (options.getErrorId() != 0) {
            request.error(options.getErrorId());
        }
        if (options.isCenterCrop()) {
            request.fit().centerCrop();
        }
        request.into(view);
    }

    private static void show(ImageView view, int resourceId) {
        if (resourceId != 0) {
            view.setImageResource(resourceId);
        } else {
            view.setImageDrawable(null);
        }
    }
}
