/*
 * Turns a request failure into a ResponeThrowable with a code and a message that can be shown to
 * the user.
 */
package com.jalmetro.open.nfc.ui.utils;

import java.io.IOException;

/**
 * 把请求中的异常转为可提示给用户的信息
 */
public class ErrorHandler {

    public static final int NETWORK_ERROR = 1;
    public static final int UNKNOWN = 2;

    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable error = new ResponeThrowable(e, e instanceof IOException ? NETWORK_ERROR : UNKNOWN);
        // An IOException gets NETWORK_ERROR and a fixed network message. Anything else gets
        // UNKNOWN and keeps its own message, which may be null.
        error.message = e instanceof IOException ? "网络异常，请稍后重试" : e.getMessage();
        return error;
    }

    /**
     * Callers read the public message field. getMessage on this exception returns the cause's
     * toString instead.
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable cause, int code) {
            super(cause);
            this.code = code;
        }
    }
}
