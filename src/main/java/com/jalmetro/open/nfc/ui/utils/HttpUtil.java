/*
 * Sends a JSON body by POST through one shared OkHttpClient and returns the open Response. The
 * call blocks, so it must run off the main thread, and the caller must close the Response.
 */
package com.jalmetro.open.nfc.ui.utils;

import com.obrinor.nj.tsm.sdk.util.HttpHelper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步 POST JSON，在调用线程执行；server.base 设置时按它改写地址
 */
public class HttpUtil {

    /**
     * One client is shared by all calls, so OkHttp can reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Response post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(HttpHelper.serverUrl(url))
                .post(RequestBody.create(json, JSON)).build();
        return CLIENT.newCall(request).execute();
    }
}
