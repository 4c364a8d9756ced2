/*
 * Builds an alert dialog entirely in code. The Builder collects a title, a message and one button,
 * and create() stacks them top to bottom in a padded vertical layout that becomes the dialog's
 * content. Parts left unset are simply left out of the layout. The constructor turns off the
 * window's title bar, so only this layout shows.
 */
package net.prilalio.posonline4s.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred alert with a title, a message and one button whose background can be set; the
 * button calls its listener with BUTTON_POSITIVE.
 */
public class UIAlertView extends Dialog {

    public UIAlertView(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, which create() calls only after
        // constructing the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        /**
         * 0 means no custom background, so create() keeps the platform's button style.
         */
        private int mPositiveBgResId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            // Resolved from the resource right away, so the context must be usable when the
            // builder is filled in.
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonBg(int resId) {
            mPositiveBgResId = resId;
            return this;
        }

        public UIAlertView create() {
            final UIAlertView dialog = new UIAlertView(mContext);
            // 16 dp in pixels, used for the outer padding and for the gap above and below the
            // message.
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(18);
                title.setGravity(Gravity.CENTER);
                root.addView(title);
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setGravity(Gravity.CENTER);
                message.setPadding(0, pad, 0, pad);
                root.addView(message);
            }
            if (mPositiveText != null) {
                Button button = new Button(mContext);
                button.setText(mPositiveText);
                if (mPositiveBgResId != 0) {
                    button.setBackgroundResource(mPositiveBgResId);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a listener set, closing the dialog is up to that listener; without
                        // one, the button only dismisses the dialog.
                        if (mPositiveListener != null) {
                            // The listener gets this dialog and BUTTON_POSITIVE, the same
                            // arguments platform dialogs pass for their positive button.
                            mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                root.addView(button);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }
}
