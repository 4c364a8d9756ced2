/*
 * Adds an overflow check to TextView that reads the current Layout rather than measuring anything,
 * so its answer is only as recent as the last layout pass.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells whether its text runs past the lines it shows.
 */
public class ExtendTextView extends TextView {

    public ExtendTextView(Context context) {
        super(context);
    }

    public ExtendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the laid-out text has more lines than maxLines or its last shown line is
     * ellipsized. Before the first layout this is false.
     */
    public boolean isOverFlowed() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        if (lines > getMaxLines()) {
            return true;
        }
        // When the text is ellipsized, truncation shows up as ellipsis characters on the last
        // laid-out line rather than as extra lines; lines > 0 keeps the index from going to -1.
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }
}
