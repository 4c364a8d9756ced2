/*
 * Shows short text toasts so that each new one cancels the one before. The static sLastToast is
 * shared by every instance, so a toast from any screen replaces the last toast from any other. The
 * gravity and offsets given to setGravity are stored on the instance and copied onto each toast
 * that toastMsg builds.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper: toastMsg shows a short text toast at the gravity set on this instance, replacing
 * the one shown before. A view set with setView is shown by show().
 */
public class MyToast extends Toast {
    /**
     * The last toast shown by any instance, kept so the next toastMsg can cancel it first.
     */
    private static Toast sLastToast;

    private final Context mContext;
    /**
     * -1 means setGravity was never called, so toasts keep the platform's default position.
     */
    private int mGravity = -1;
    private int mXOffset;
    private int mYOffset;

    public MyToast(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns a new instance on every call; only the static last-toast field is shared.
     */
    public static MyToast getInstance(Context context) {
        return new MyToast(context);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        super.setGravity(gravity, xOffset, yOffset);
        mGravity = gravity;
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    public void toastMsg(int resId) {
        toastMsg(mContext.getText(resId));
    }

    /**
     * A fresh toast is built each time because gravity can only be copied onto it before it is
     * shown.
     */
    public void toastMsg(CharSequence msg) {
        if (sLastToast != null) {
            sLastToast.cancel();
        }
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        if (mGravity != -1) {
            toast.setGravity(mGravity, mXOffset, mYOffset);
        }
        sLastToast = toast;
        toast.show();
    }
}
