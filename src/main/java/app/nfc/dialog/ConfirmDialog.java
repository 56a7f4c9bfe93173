/*
 * Confirm dialog whose buttons report to an optional ConfirmListener and then close the dialog.
 * Its views are looked up only in onCreate, so the text setters do nothing if called before the
 * dialog has first been shown. The cancel button appears only when the dialog is built as
 * cancelable.
 */
package app.nfc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmetro.open.nfc.ui.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public ConfirmListener listener;
    /**
     * Decides only whether the cancel button is visible; the back-key and outside-touch settings
     * inherited from Dialog are not changed here.
     */
    public boolean cancelable;

    public Button confirmButton;
    public Button cancelButton;
    public TextView messageView;
    public TextView extraMessageView;

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);

        this.cancelable = cancelable;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setConfirmText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }
    
    public void setMessage(String text) {
        if(messageView != null) {
            messageView.setText(text);
        }
    }
    
    public void setExtraMessage(String text) {
        if(extraMessageView != null) {
            extraMessageView.setText(text);
            extraMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, while the dialog is still showing; clicks on any other
        // view are ignored.
        if (v.equals(confirmButton)) {
            if(listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
        else if (v.equals(cancelButton)) {
            if(listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the layout's own background and shape show without
        // a default frame around it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.nfc_dialog);

        confirmButton = findViewById(R.id.nfc_dialog_confirm);
        confirmButton.setOnClickListener(this);
        
        cancelButton = findViewById(R.id.nfc_dialog_cancel);
        cancelButton.setOnClickListener(this);

        // The cancel button's visibility is set only here, so changing the cancelable field after
        // onCreate has no effect.
        if(cancelable) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        else {
            cancelButton.setVisibility(View.GONE);
        }
        
        messageView = findViewById(R.id.nfc_dlg_message);
    }

    public void setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
    
}
