/*
 * Runs a payV2 call from the Alipay SDK on a new background thread and passes its result map to
 * the main thread through ResultHandler, where handleResult turns the status into one PayCallback
 * call. pay stores the order info and starts the thread, and run blocks until payV2 returns.
 * Status "9000" leads to onSuccess, "6001" to onCancel, and anything else, including a missing
 * status, to onFailure.
 */
package app.nfc.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import java.util.Map;

public class AlipayPayTask implements Runnable {
    public ResultHandler resultHandler;
    public Activity activity;
    public PayCallback callback;

    public String orderInfo;

    public AlipayPayTask(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The handler is bound to the main looper, so callbacks run on the main thread no matter
        // which thread builds the task.
        this.resultHandler = new ResultHandler(this, Looper.getMainLooper());
    }


    public void pay(String orderInfo) {
        this.orderInfo = orderInfo;
        // run reads the orderInfo field, so each call to pay starts a new thread that uses
        // whatever value the field holds when it runs.
        new Thread(this).start();
    }
    
    @Override
    public void run() {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);

        Message msg = Message.obtain();
        // The what value of 1 matches the only case that handleResult acts on.
        msg.what = 1;
        msg.obj = result;
        resultHandler.sendMessage(msg);
    }

    public void handleResult(Message msg) {
        switch (msg.what) {
            case 1:
                // The cast relies on run being the only sender, with a map from payV2 as the
                // message object.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.parse();
                String resultStatus = payResult.getResultStatus();

                LogUtil.d("Alipay result:" + resultStatus);

                if (TextUtils.equals(resultStatus, "9000")) {
                    callback.onSuccess();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    callback.onCancel();
                } else {
                    callback.onFailure();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static nested handler that calls back into the task it was given.
     */
    public static class ResultHandler extends Handler {
        public AlipayPayTask task;
        public ResultHandler(AlipayPayTask task, Looper looper) {
            super(looper);
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            task.handleResult(msg);
        }
    }
}
