// Stand-in for okhttputils' GET and POST-form request builders (not served by any registry here);
// only the members this project calls.
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * One class with a post flag stands in for okhttputils' separate GetBuilder and PostFormBuilder,
 * keeping only url, tag and parameters, without headers or a request id.
 */
public class RequestBuilder {

    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;
    private Object tag;

    RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** Throws IllegalArgumentException when the URL is not an http or https URL. */
    public RequestCall build() {
        Request.Builder request = new Request.Builder().tag(tag);
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            request.url(url).post(form.build());
        } else {
            HttpUrl httpUrl = HttpUrl.get(url);
            if (!params.isEmpty()) {
                HttpUrl.Builder withQuery = httpUrl.newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    withQuery.addQueryParameter(param.getKey(), param.getValue());
                }
                httpUrl = withQuery.build();
            }
            request.url(httpUrl).get();
        }
        return new RequestCall(request.build());
    }
}
