/*
 * An EditText subclass that adds no behaviour and has only the code and XML-inflation
 * constructors, without the default-style one.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain EditText, named so layouts can hold it.
 */
public class EditTextView extends EditText {

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
