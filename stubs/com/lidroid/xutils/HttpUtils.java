/*
 * Stand-in for xUtils 2's HttpUtils (no registry serves xUtils 2): a small HTTP client with the
 * one call the app makes. send() does a real request of the params' body entity on its own
 * thread, through OkHttp, and calls the callback on the main thread. The server.base setting
 * applies, as for every request the app sends.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * xUtils 2's send returns an HttpHandler that can cancel the request; this stub returns
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody body = method == HttpRequest.HttpMethod.GET ? null
                            : RequestBody.create(params.getBody(), MediaType.parse(params.getContentType()));
                    Request request = new Request.Builder().url(HttpHelper.serverUrl(url))
                            .method(method.name(), body).build();
                    try (Response response = CLIENT.newCall(request).execute()) {
                        final String text = response.body() == null ? "" : response.body().string();
                        if (!response.isSuccessful()) {
                            fail(main, callBack, new HttpException("HTTP " + response.code()), text);
                            return;
                        }
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<T>((T) text));
                            }
                        });
                    }
                } catch (Exception e) {
                    fail(main, callBack, new HttpException(e.toString()), e.getMessage());
                }
            }
        }).start();
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException e, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }
}
