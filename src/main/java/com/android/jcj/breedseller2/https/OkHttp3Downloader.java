/*
 * Adapts an OkHttpClient to Picasso's Downloader, turning Picasso's network-policy bits into an
 * OkHttp Cache-Control header and returning the response stream with a flag telling whether it
 * came from the cache.
 */
package com.android.jcj.breedseller2.https;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class OkHttp3Downloader implements Downloader {

    OkHttpClient mClient = null;
    public OkHttp3Downloader(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sends no Cache-Control and leaves caching to the client; offline-only
        // forces the cache, which OkHttp answers with 504 when nothing is stored.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        okhttp3.Response response = mClient.newCall(builder.build()).execute();
        int responseCode = response.code();
        // Any status of 300 or more, such as that 504, closes the body and throws a
        // ResponseException carrying the code and policy.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the server gives no length.
        return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {

    }
}
