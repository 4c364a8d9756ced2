/*
 * Drives a pop-up menu whose items are TextViews inside LinearLayout rows of a container
 * ViewGroup. The constructor collects each row item into mTextViewList and wires item clicks and
 * container touches. open() and close() go through doAnim, which on first use builds a slide-in
 * and a slide-out translation for each item from its window position, plus fade and zoom
 * animations. Opening slides items down and fades the container in. Closing slides them up and
 * fades it out. isOpen and isDoingAnim are public so the listener classes can read and write them.
 */
package net.prilalio.posonline4s.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FastMenuAnimUtil {

    private Context mContext;
    private ViewGroup mViewGroup;
    /**
     * One entry per item, in the same order as mTextViewList, because both are filled by the same
     * row-by-row walk of the container; doAnim indexes both by position.
     */
    private List<Animation> mSlideInAnimList;
    private List<Animation> mSlideOutAnimList;
    private Animation mAlphaInAnim;
    private Animation mAlphaOutAnim;

    /**
     * Public so ItemOnClickListener can start them; null until the first doAnim call builds them.
     */
    public Animation mZoomInScaleAnim;
    public Animation mZoomOutScaleAnim;
    /**
     * Flips when an open or close starts, not when its animations end.
     */
    public boolean isOpen = false;
    /**
     * Set by doAnim and ItemOnClickListener; cleared by AlphaInAnimEndListener and MyRunnable.
     */
    public boolean isDoingAnim = false;
    private boolean mIsAnimsInit = false;
    public List<TextView> mTextViewList = new ArrayList();
    public OnClickDispacher mOnClickDispacher;

    /**
     * The container's rows must already be attached, since setupListener reads them now; every
     * child of a LinearLayout row must be a TextView, or the cast throws ClassCastException.
     */
    public FastMenuAnimUtil(Context context, ViewGroup viewGroup,
            OnClickDispacher onClickDispacher) {
        this.mContext = context;
        this.mViewGroup = viewGroup;
        this.mOnClickDispacher = onClickDispacher;
        setupListener();
    }

    public void clear(){

    };

    /**
     * Returns true on every call; the boolean reaches callers through open() and close().
     */
    private boolean doAnim(boolean opening) {
        this.isDoingAnim = true;
        // Window positions are read only on this first call, so later layout shifts are not
        // reflected in the slide distances.
        if (!this.mIsAnimsInit) {
            // Animations are built lazily, once the items have a window position
            ArrayList slideInList = new ArrayList();
            ArrayList slideOutList = new ArrayList();
            int childCount = this.mViewGroup.getChildCount();
            for (int i = 0; i < childCount;i++){
              View child = this.mViewGroup.getChildAt(i);
              // Children that are not LinearLayout rows are skipped, matching the walk in
              // setupListener.
              if ((child instanceof LinearLayout)){
                  LinearLayout row = (LinearLayout)child;
                  int rowChildCount = row.getChildCount();
                  for (int k = 0; k < rowChildCount;k++) {
                      TextView itemView = (TextView) row.getChildAt(k);
                      int[]location = new int[2];
                      itemView.getLocationInWindow(location);
                      TranslateAnimation slideIn = new TranslateAnimation(
                              0.0F, 0.0F, -location[1], 0.0F);
                      slideIn.setDuration(200L);
                      // Fill-after holds each item at its end offset, so slid-out items stay
                      // off-screen until the next slide-in.
                      slideIn.setFillAfter(true);
                      // Tension 1.0 lets each item pass its resting place slightly and settle
                      // back.
                      slideIn.setInterpolator(new OvershootInterpolator(
                              1.0F));
                      slideInList.add(slideIn);
                      TranslateAnimation slideOut = new TranslateAnimation(
                              0.0F, 0.0F, 0.0F, -location[1]);
                      slideOut.setDuration(400L);
                      slideOut.setFillAfter(true);
                      slideOut.setInterpolator(new DecelerateInterpolator());
                      slideOutList.add(slideOut);
                  }

              }
            }

            this.mSlideInAnimList = slideInList;
            this.mSlideOutAnimList = slideOutList;
            AlphaAnimation alphaIn = new AlphaAnimation(0.0F,
                    1.0F);
            alphaIn.setDuration(300L);
            alphaIn.setFillAfter(true);
            this.mAlphaInAnim = alphaIn;
            this.mAlphaInAnim
                    .setAnimationListener(new AlphaInAnimEndListener(this));
            AlphaAnimation alphaOut = new AlphaAnimation(1.0F,
                    0.0F);
            alphaOut.setDuration(400L);
            alphaOut.setFillAfter(true);
            // An Animation holds one listener, so the wrapper below forwards each fade-out
            // callback to both, the container listener first.
            final Animation.AnimationListener hideListener =
                    new AlphaOutAnimEndListener(this.mViewGroup);
            final Animation.AnimationListener doneListener =
                    new AlphaInAnimEndListener(this);
            this.mAlphaOutAnim = alphaOut;
            this.mAlphaOutAnim
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hideListener.onAnimationStart(animation);
                            doneListener.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideListener.onAnimationEnd(animation);
                            doneListener.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            hideListener.onAnimationRepeat(animation);
                            doneListener.onAnimationRepeat(animation);
                        }
                    });
            // 0.5 relative to itself scales around the view centre; the tapped item grows to twice
            // its size.
            ScaleAnimation zoomIn = new ScaleAnimation(1.0F,
                    2.0F, 1.0F, 2.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            zoomIn.setDuration(300L);
            zoomIn.setFillAfter(true);
            this.mZoomInScaleAnim = zoomIn;
            // Shrinks every other item to nothing around its own centre while the tapped one
            // grows.
            ScaleAnimation zoomOut = new ScaleAnimation(1.0F,
                    0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            zoomOut.setDuration(300L);
            zoomOut.setFillAfter(true);
            this.mZoomOutScaleAnim = zoomOut;
            this.mIsAnimsInit = true;
        }
        // i tracks the list position and is used to pick the matching animation.
        int i = 0;
        Iterator iterator = this.mTextViewList.iterator();
        while (iterator.hasNext()) {
            TextView itemView = (TextView) iterator.next();
            if (opening) {
                Animation slideInAnim = (Animation) this.mSlideInAnimList
                        .get(i);
                // Only the first and last items get listeners. With a single item, i is 0, so only
                // the start listener is set. The listener stays on the shared animation for later
                // calls.
                if (i == 0) {
                slideInAnim
                        .setAnimationListener(new SlideInAnimStartListener(
                                this));
            } else if (i == -1 + this.mTextViewList.size()) {
                slideInAnim.setAnimationListener(new SlideInAnimEndListener(
                        this));
            }
                    itemView.startAnimation(slideInAnim);
            } else {
                Animation slideOutAnim = (Animation) this.mSlideOutAnimList
                        .get(i);
                if (i == 0) {
                slideOutAnim
                        .setAnimationListener(new SlideOutAnimStartListener(
                                this));
            } else if (i == -1 + this.mTextViewList.size()) {
                slideOutAnim
                        .setAnimationListener(new SlideOutAnimEndListener(this));
            }
                itemView.startAnimation(slideOutAnim);
            }
            i++;
        }
        // The container is made visible before its fade-in starts; when closing, closeMenu starts
        // the fade-out alongside the item slides.
        if (opening) {
            this.isOpen = true;
            this.mViewGroup.setVisibility(View.VISIBLE);
            this.mViewGroup.startAnimation(this.mAlphaInAnim);
        } else {
            closeMenu();
        }
        return true;
    }

    /**
     * Items get one ItemOnClickListener each; touches on the container itself go to
     * OnTouchCloseListener.
     */
    private void setupListener() {
        this.mViewGroup.setOnTouchListener(new OnTouchCloseListener(this));
        int childCount = this.mViewGroup.getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = this.mViewGroup.getChildAt(i);
            if ((child instanceof LinearLayout)) {
                LinearLayout row = (LinearLayout) child;
                int rowChildCount = row.getChildCount();
                int k = 0;
                while (k < rowChildCount){
                    TextView itemView = (TextView) row.getChildAt(k);
                    this.mTextViewList.add(itemView);
                    k++;
            }
            }
            i++;
        }
        Iterator iterator = this.mTextViewList.iterator();
        while (iterator.hasNext()) {
            TextView itemView = (TextView) iterator.next();
            itemView.setOnClickListener(new ItemOnClickListener(this,
                    itemView));
        }
    }

    /**
     * Returns false without animating when already closed.
     */
    public final boolean close() {
        boolean result;
        if (!this.isOpen) {
            result = false;
        } else {
            result = doAnim(false);
        }
        return result;
    }

    /**
     * Only fades the container and clears isOpen. ItemOnClickListener calls it directly, so the
     * items keep their zoom animations rather than sliding out.
     */
    public final void closeMenu() {
        this.isOpen = false;
        this.mViewGroup.startAnimation(this.mAlphaOutAnim);
    }

    /**
     * Returns false without animating when already open; otherwise returns doAnim's true.
     */
    public final boolean open() {
        boolean result;
        if (this.isOpen) {
            result = false;
        } else {
            result = doAnim(true);
        }
        return result;
    }

    /**
     * Receives the tapped item 300 ms after a tap, or the container on each touch-down on it.
     */
    public static abstract interface OnClickDispacher {
        public abstract void onClick(View view);
    }
}
