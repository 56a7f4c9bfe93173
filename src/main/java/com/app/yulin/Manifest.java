/*
 * Collects the app's custom permission names as string constants, so code can refer to them
 * without repeating the literal strings.
 */
package com.app.yulin;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.yulin.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.app.yulin.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.app.yulin.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.app.yulin.permission.PROCESS_PUSH_MSG";
        public static final String yulin = "getui.permission.GetuiService.com.app.yulin";
    }
}
