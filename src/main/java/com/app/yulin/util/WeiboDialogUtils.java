/*
 * Builds a loading dialog in code, with a spinner, a title and a message stacked vertically, and
 * closes it later. createLoadingDialog shows the dialog before returning it, so callers keep the
 * returned Dialog and pass it to closeDialog when their work ends.
 */
package com.app.yulin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：标题、说明和转圈进度。closeDialog 可在任意线程调用，传 null 时不做处理。
 */
public class WeiboDialogUtils {

    public static Dialog createLoadingDialog(Context context, String title, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is given in pixels, so its size on screen changes with display density.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        TextView msgView = new TextView(context);
        msgView.setText(msg);
        layout.addView(msgView);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // The dialog is not cancelable, so back presses and outside taps do not close it; only
        // closeDialog or a direct dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                // The isShowing check skips a dialog that is already dismissed, for example when
                // closeDialog is called twice.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // Dialogs must be handled on the main thread. Other threads therefore post the dismissal
        // to the main looper instead of running it themselves.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }
}
