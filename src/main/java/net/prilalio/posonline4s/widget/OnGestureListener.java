/*
 * Callbacks for reporting scale, fling and drag gestures with their focus, start and delta values.
 */
package net.prilalio.posonline4s.widget;

public interface OnGestureListener {

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onDrag(float dx, float dy);

}
