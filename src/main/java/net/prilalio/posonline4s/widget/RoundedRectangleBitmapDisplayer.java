/*
 * Adapts a float radius to Universal Image Loader's RoundedBitmapDisplayer, which takes whole
 * pixels; Math.round turns 5.5 into 6 and 5.4 into 5.
 */
package net.prilalio.posonline4s.widget;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows a loaded image with rounded corners of the given radius in pixels (0 gives square corners).
 */
public class RoundedRectangleBitmapDisplayer extends RoundedBitmapDisplayer {

    public RoundedRectangleBitmapDisplayer(float cornerRadiusPixels) {
        super(Math.round(cornerRadiusPixels));
    }
}
