/*
 * Stand-in for the UnionPay payment control (UPPayAssistEx). A billing service is not rebuilt:
 * startPay opens a plain screen that at once returns "pay_result" to the caller's
 * onActivityResult. It answers "cancel" (unpaid); only a test's own call to setResultForTest
 * changes that.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UPPayAssistEx {

    /** 返回给调用方的 onActivityResult 所用的请求码 */
    public static final int REQUEST_CODE = 10;

    private static String result = "cancel";

    public static void setResultForTest(String payResult) {
        result = payResult;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, PayActivity.class).putExtra("tn", orderInfo);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    /** The plain screen that answers at once. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
            finish();
        }
    }
}
