/*
 * Spinner dialog with optional text, driven by static showLoading and dismiss helpers that track
 * at most one instance in activeDialog. showLoading does nothing if the given activity is
 * finishing or the tracked dialog is already showing. dismiss closes the tracked dialog and clears
 * the reference. When the dialog is not cancelable, the back key shows the message as a toast
 * instead of closing it.
 */
package app.nfc.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetro.open.nfc.ui.R;

/**
 * 等待圈
 */

public class LoadingDialog extends Dialog {
    /**最近一次显示的dialog */
    public static LoadingDialog activeDialog;
    /** 可否点击返回 */
    public boolean cancelable;
    /** 提示文字，不可返回时点击返回键也会提示 */
    public String message;

    /**
     * 构造方法
     *
     * @param context
     * @param cancelable
     * @param message
     */
    public LoadingDialog(Context context, boolean cancelable, String message) {
        super(context);
        // These fields must be set before applyWindowLayout runs, because it reads cancelable.
        this.cancelable = cancelable;
        this.message = message;
        getContext().setTheme(R.style.nfc_loading_dialog);
        // Content, window size and animation are all set up in the constructor, so the dialog is
        // fully built before show is called.
        setContentView(R.layout.nfc_loading);
        applyWindowLayout();
        ImageView loading_progress = findViewById(R.id.loading_progress);
        Animation refresh = AnimationUtils.loadAnimation(context, R.anim.refresh);
        LinearInterpolator interpolator = new LinearInterpolator();  //设定匀速
        refresh.setInterpolator(interpolator);
        loading_progress.startAnimation(refresh);
        TextView tv = findViewById(R.id.tvLoad);
        // With an empty or null message, the text view keeps the visibility set in the layout.
        if(!TextUtils.isEmpty(message)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
    }

    /** 宽度为屏幕的70%，背景透明 */
    private void applyWindowLayout() {
        // Back-key cancelling follows the cancelable flag, but tapping outside never closes the
        // dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // For example, a display 1080 px wide gives a window width of 756 px.
        p.width = (int) (d.getWidth() * 0.7);
        getWindow().setAttributes(p);
        getWindow().getDecorView().getBackground().setAlpha(0);
    }

    /**
     * 创建等待圈
     *
     * @param mContext
     */
    public static void showLoading(Context mContext) {
        // Defaults are no message and cancelable.
        showLoading(mContext, null, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so a non-cancelable dialog stays open and only the
        // toast appears.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void showLoading(Context context, String message) {
        showLoading(context, message, true);
    }

    /**
     * @param mContext
     * @param message 提示文字的资源id
     */
    public static void showLoading(Context mContext, int message) {
        // The int is a string resource id, resolved before delegating; the dialog is cancelable.
        String msg = mContext.getResources().getString(message);
        showLoading(mContext, msg, true);
    }

    /**
     * @param context
     * @param message
     * @param cancelable
     */
    public static void showLoading(Context context, String message, boolean cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A second request while a dialog is showing is ignored, even with a different message,
        // and the first dialog stays on screen.
        if(activeDialog!=null && activeDialog.isShowing()){
            return;
        }
        activeDialog = new LoadingDialog(context, cancelable, message);
        activeDialog.show();
    }

    public static void dismiss(Context mContext) {
        try{
            // If the caller's activity is finishing, the reference is dropped without calling
            // dismiss.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                activeDialog = null;
                return;
            }
            if (activeDialog != null && activeDialog.isShowing()) {
                Context context = activeDialog.getContext();
                // The dialog's own context is checked too, since it may belong to a different
                // activity than the one passed in.
                if (context != null && context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        activeDialog = null;
                        return;
                    }
                }
                activeDialog.dismiss();
                activeDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            activeDialog = null;
        }

    }

}
