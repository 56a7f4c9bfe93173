package com.obrinor.nj.tsm.sdk.util;

import android.os.Handler;
import android.os.Message;

import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.constants.NetConstants;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：在子线程里 POST JSON，结果以一条 Message 发给 handler：
 * NET_OK（obj 为返回报文）、NET_ERROR（网络失败）或 OTHER_ERROR（其它失败）。
 * 系统属性 server.base（如 http://127.0.0.1:18080）设置时，替换请求地址的协议、主机和端口，保留路径。
 */
public class HttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler;

    public HttpHelper(Handler handler) {
        this.handler = handler;
    }

    /**
     * 请求卡业务服务器 Config.REQUEST_URL
     */
    public void doRequest(String json) {
        doRequestByUrl(json, Config.REQUEST_URL);
    }

    public void doRequestByUrl(final String json, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(handler);
                try {
                    Request request = new Request.Builder().url(serverUrl(url))
                            .post(RequestBody.create(json, JSON)).build();
                    try (Response response = CLIENT.newCall(request).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            msg.what = NetConstants.NET_OK;
                            msg.obj = response.body().string();
                        } else {
                            msg.what = NetConstants.OTHER_ERROR;
                        }
                    }
                } catch (IOException e) {
                    LogUtil.e("HttpHelper", url + " " + e);
                    msg.what = NetConstants.NET_ERROR;
                } catch (RuntimeException e) {
                    LogUtil.e("HttpHelper", url + " " + e);
                    msg.what = NetConstants.OTHER_ERROR;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 按 server.base 改写地址：只换协议、主机和端口
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("server.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
