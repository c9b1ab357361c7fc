/*
 * Stand-in for Glide's RequestOptions (com.bumptech.glide.request), which can't be had here: the
 * placeholder, error and fallback images and centre crop of a load. Each setter changes these
 * options and returns them, so calls chain.
 */
package com.bumptech.glide.request;

public class RequestOptions {

    private int placeholderId;
    private int errorId;
    private int fallbackId;
    private boolean centerCrop;

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions fallback(int resourceId) {
        fallbackId = resourceId;
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public int getFallbackId() {
        return fallbackId;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
