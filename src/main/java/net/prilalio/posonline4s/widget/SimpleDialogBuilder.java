/*
 * Wraps AlertDialog.Builder so each setter returns this builder and calls can be chained. Every
 * call passes straight to the inner builder. create() hands back the dialog without showing it, so
 * the caller shows it.
 */
package net.prilalio.posonline4s.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Chainable builder of a plain alert dialog: title, message or content view, and up to two
 * buttons.
 */
public class SimpleDialogBuilder {
    /**
     * Holds every setting until create(); nothing is built before that call.
     */
    private final AlertDialog.Builder mBuilder;

    public SimpleDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public SimpleDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public SimpleDialogBuilder setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SimpleDialogBuilder setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    /**
     * Passed to the builder's setView, so the view shows in the dialog's content area, and it can
     * be used together with a message.
     */
    public SimpleDialogBuilder setContentView(View view) {
        mBuilder.setView(view);
        return this;
    }

    /**
     * A positive button is set by either its string resource or its plain text form, and the last
     * call made is the one used.
     */
    public SimpleDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public SimpleDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public SimpleDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public SimpleDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Each call builds a new dialog from the current settings, and the dialog is not shown.
     */
    public Dialog create() {
        return mBuilder.create();
    }
}
