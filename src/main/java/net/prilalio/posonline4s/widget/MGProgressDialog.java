/*
 * Wraps the centred loading dialog so its text can be set inside a call chain. Both setMessage
 * forms end in setLoadText and return this same dialog, so show() can follow directly.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;

/**
 * The centred loading dialog with chainable setMessage, so callers can write
 * setMessage(...).show().
 */
public class MGProgressDialog extends LoadingDialog {

    public MGProgressDialog(Context context) {
        super(context);
    }

    public MGProgressDialog setMessage(String message) {
        setLoadText(message);
        return this;
    }

    /**
     * The resource id is turned into text through the dialog's own context, then handled like the
     * string form.
     */
    public MGProgressDialog setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }
}
