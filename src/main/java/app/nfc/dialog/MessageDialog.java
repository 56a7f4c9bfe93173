/*
 * Message dialog that a Builder assembles from a title, message, button texts and listeners and
 * hands to an immutable dialog. onCreate sets the layout and binds the views; an element given
 * empty text keeps its layout default, and the title and buttons are made visible only when text
 * is supplied. Each button first dismisses the dialog and then calls its listener, and a missing
 * listener makes that click throw after dismissal, so every button that can be pressed needs a
 * listener.
 */
package app.nfc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalmetro.open.nfc.ui.R;

/**
 * 消息对话框
 */

public class MessageDialog extends Dialog {
    public final String title;
    public final String message;
    public final String confirmText;
    public final String cancelText;
    public final PositiveListener positiveListener;
    public final NegativeListener negativeListener;

    public MessageDialog(@NonNull Context context, String title, String message, String confirmText, String cancelText, PositiveListener positiveListener, NegativeListener negativeListener) {
        super(context);

        this.title          = title;
        this.message        = message;
        this.confirmText    = confirmText;
        this.cancelText     = cancelText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.nfc_dialog);
        // Tapping outside does not close the dialog; the back key keeps Dialog's default
        // behaviour.
        setCanceledOnTouchOutside(false);
        bindViews();
    }


    public static Builder builder (Context context) {
        return new Builder(context);
    }

    private void bindViews() {
        Button confirmButton    = findViewById(R.id.nfc_dialog_confirm);
        Button cancelButton     = findViewById(R.id.nfc_dialog_cancel);
        TextView titleView      = findViewById(R.id.nfc_dlg_title); 
        TextView messageView    = findViewById(R.id.nfc_dlg_message);

        // Views are only ever switched to VISIBLE here; whether they start hidden is decided by
        // the layout.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        if(!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
        }
        
        if(!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();
                if(positiveListener != null) {
                    positiveListener.onClick(v);
                }
                else {
                    // Without a positive listener, the click throws a NullPointerException after
                    // the dialog has already been dismissed.
                    throw new NullPointerException("clicklistener is not null");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(negativeListener != null) {
                    negativeListener.onClick(v);
                }
                else {
                    throw new NullPointerException("clicklistener is not null");
                }
            }
        });
        
    }

    /**
     * Collects values that all start as null; create can be called more than once, and each call
     * builds a separate dialog from the current values.
     */
    public static class Builder {
        public String title;
        public String message;
        public String confirmText;
        public String cancelText;
        public PositiveListener positiveListener;
        public NegativeListener negativeListener;
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The text and its listener are set together; giving text without a listener leaves a
         * visible button whose click throws.
         */
        public Builder positiveButton(String text,PositiveListener listener) {
            this.confirmText = text;
            this.positiveListener = listener;
            return this;
        }
        
        public Builder negativeButton(String text,NegativeListener listener) {
            this.cancelText = text;
            this.negativeListener = listener;
            return this;
        }
        
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
        
        public MessageDialog create() {
            return new MessageDialog(context, title, message, confirmText, cancelText, positiveListener, negativeListener);
        }
    }
    
    /**
     * Shows the dialog and returns it, so a chain such as
     * builder(ctx).message(m).positiveButton(t, l).create().showDialog() ends with a reference to
     * the open dialog.
     */
    public MessageDialog showDialog () {
        this.show();
        return this;
    }

    public interface PositiveListener {
        void onClick(View view);
    }
    
    public interface NegativeListener {
        void onClick(View view);
    }
}
