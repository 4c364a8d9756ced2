/*
 * Both constructors hand their arguments to AutoCompleteTextView unchanged. The subclass adds no
 * state and no behaviour; it only gives layouts a distinct class to name.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A plain AutoCompleteTextView, named so layouts can hold it.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
