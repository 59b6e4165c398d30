// Stand-in for okhttputils' com.zhy.http.okhttp.callback.Callback (not served by any registry
// here); only the members this project calls or overrides.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** The answer to a background request, of type T; see RequestCall.execute(Callback). */
public abstract class Callback<T> {

    /** On the main thread: the request failed. */
    public abstract void onError(Call call, Exception e, int id);

    /** On the main thread: the parsed answer. */
    public abstract void onResponse(T response, int id);

    /** On the main thread: progress runs from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** On the background thread: reads the successful response into T. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;
}
