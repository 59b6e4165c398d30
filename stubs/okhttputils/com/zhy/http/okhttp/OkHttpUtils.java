// Stand-in for okhttputils' com.zhy.http.okhttp.OkHttpUtils (not served by any registry here);
// only the members this project calls. Requests go over okhttp3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Holds the shared OkHttpClient and starts requests. */
public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /** Replaces the client that later requests use. */
    public static synchronized void initClient(OkHttpClient client) {
        // Replaces any instance already made, unlike okhttputils, whose initClient keeps the first
        // instance and ignores a later client.
        instance = new OkHttpUtils(client);
    }

    /** Uses a default OkHttpClient until initClient is called. */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils(new OkHttpClient());
        }
        return instance;
    }

    /** A GET: its params go into the URL's query. */
    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    /** A POST: its params go into a form body. */
    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /** Cancels the queued and running requests with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    OkHttpClient getClient() {
        return client;
    }

    void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
