/*
 * Maps each AnimStyle constant to its footer appear or disappear animation resource and loads it
 * with the given context.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privilin.posonline4s.baidu.R;

public class AnimUtils {

    public enum AnimStyle {
        FOOTER_APPER_ANIM, FOOTER_DISAPPER_ANIM
    }

    public static Animation getAnim(Context context, AnimStyle whichAnmi) {
        Animation anim = null;
        // A null style throws NullPointerException here; each of the two constants loads a
        // resource, so anim is not left null.
        switch (whichAnmi) {
        case FOOTER_APPER_ANIM:
            anim = AnimationUtils.loadAnimation(context, R.anim.footer_appear);
            break;
        case FOOTER_DISAPPER_ANIM:
            anim = AnimationUtils.loadAnimation(context, R.anim.footer_disappear);
            break;
        }
        return anim;
    }
}
