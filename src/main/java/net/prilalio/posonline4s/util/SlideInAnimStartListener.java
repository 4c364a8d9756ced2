/*
 * Listener set on the first item's slide-in; its start callback overrides the inherited one with
 * an empty body.
 */
package net.prilalio.posonline4s.util;

import android.view.animation.Animation;

public class SlideInAnimStartListener extends EmptyAnimationListener {

    private FastMenuAnimUtil animUtil;

    public SlideInAnimStartListener(FastMenuAnimUtil fastMenuAnimUtil) {
        this.animUtil = fastMenuAnimUtil;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    };
};
