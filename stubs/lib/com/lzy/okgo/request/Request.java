/*
 * Stand-in for OkGo's request builder: a GET, or a POST with the params form-encoded, sent through
 * OkGo's client and tried again up to its retry count. The answer is converted off the main thread;
 * onSuccess or onError (failed call, non-2xx answer, failed conversion) comes on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class Request<T> {
    private final okhttp3.Request.Builder builder;
    private final boolean post;
    private final FormBody.Builder form = new FormBody.Builder();

    public Request(String url, boolean post) {
        this.builder = new okhttp3.Request.Builder().url(url);
        this.post = post;
    }

    public Request<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public Request<T> params(Map<String, String> params) {
        params.forEach(form::add);
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        // Params reach the request only in a POST body here, so a GET drops them, while OkGo
        // appends a GET's params to its URL as a query string.
        if (post) {
            builder.post(form.build());
        }
        send(OkGo.getInstance().getOkHttpClient().newCall(builder.build()), callback, OkGo.getInstance().getRetryCount());
    }

    private void send(Call call, AbsCallback<T> callback, int retries) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (retries > 0) {
                    send(failed.clone(), callback, retries - 1);
                } else {
                    deliver(callback, null, e);
                }
            }

            @Override
            public void onResponse(Call done, okhttp3.Response answer) {
                try (okhttp3.Response response = answer) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    deliver(callback, callback.convertResponse(response), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    private void deliver(AbsCallback<T> callback, T body, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                callback.onSuccess(new Response<>(body, null));
            } else {
                callback.onError(new Response<>(null, error));
            }
        });
    }
}
