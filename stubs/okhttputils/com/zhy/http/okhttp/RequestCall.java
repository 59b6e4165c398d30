// Stand-in for okhttputils' RequestCall (not served by any registry here); only the members this
// project calls.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A built request, run now (execute()) or in the background (execute(callback)). */
public class RequestCall {

    private final Request request;
    private long connectTimeoutMillis;
    private long readTimeoutMillis;
    private long writeTimeoutMillis;

    RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long millis) {
        connectTimeoutMillis = millis;
        return this;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeoutMillis = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeoutMillis = millis;
        return this;
    }

    /** Runs the request on this thread; the caller reads and closes the response. */
    public Response execute() throws IOException {
        return newCall().execute();
    }

    /**
     * Runs the request in the background. On the main thread the callback then gets onResponse
     * with the parsed answer, or onError for a failed request, an HTTP status other than 2xx or a
     * failed parse. The id passed is always 0. A cancelled request gets no callback.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // No onBefore or onAfter is called, unlike okhttputils, which calls them on the main
        // thread around the request.
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        fail(call, new IOException("HTTP status " + answer.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(answer, 0);
                    if (!call.isCanceled()) {
                        utils.runOnMainThread(() -> callback.onResponse(result, 0));
                    }
                } catch (Exception e) {
                    fail(call, e);
                }
            }

            private void fail(Call call, Exception e) {
                // A cancelled call gets no callback here, unlike okhttputils, which calls onError
                // with a cancellation IOException.
                if (!call.isCanceled()) {
                    utils.runOnMainThread(() -> callback.onError(call, e, 0));
                }
            }
        });
    }

    private Call newCall() {
        OkHttpClient client = OkHttpUtils.getInstance().getClient();
        if (connectTimeoutMillis > 0 || readTimeoutMillis > 0 || writeTimeoutMillis > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connectTimeoutMillis > 0) {
                builder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            if (readTimeoutMillis > 0) {
                builder.readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            if (writeTimeoutMillis > 0) {
                builder.writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        return client.newCall(request);
    }
}
