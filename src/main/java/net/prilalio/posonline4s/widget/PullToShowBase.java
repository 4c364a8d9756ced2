/*
 * Turns vertical drags on a container into calls of the abstract move. onInterceptTouchEvent takes
 * over a gesture only when the content is a list showing its first item and the finger has moved
 * more than 10 pixels, downward or with headerShowing already set. onTouchEvent then passes half
 * of each move's finger travel, with a direction flag, to move. ACTION_UP reports one last step
 * with actionUp true. downY is reset after each move, so distances are deltas between events.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

abstract class PullToShowBase extends PullBase {
    /**
     * Raw screen Y of the last down or move event; the next delta is measured from it.
     */
    private float downY = 0;

    public PullToShowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (null == contentView) {
            // 内容视图不存在时直接拦截事件
            flag = true;
        } else {
            // 事件的拦截机制
            // MotionEvent.getAction()方法可以获取到当前事件的类型
            // 事件被捕获，一定会先调用按下事件
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // android中所有的坐标都是以屏幕的左上角为观测原点，
                // MotionEvent.getRawY()即可获取当前y轴的位置
                downY = ev.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // 通过AbsListView.getFirstVisiblePosition()方法可以获取到当前ListView中第一个Item的position
                if (containAbsListView
                        && ((AbsListView) contentView)
                                .getFirstVisiblePosition() == 0) {
                    // 当前已经显示或者第一个Item，才可能产生下拉事件
                    // 判断下拉和下拉延迟
                    if ((headerShowing) || (downY - ev.getRawY()) < 0) {
                        // For example, a down event at 500 and a move at 515 give downY - y = -15,
                        // a downward drag past the 10-pixel threshold, so the gesture is
                        // intercepted.
                        if (Math.abs(downY - ev.getRawY()) > 10) {// 下拉延迟为10
                            flag = true;
                        }
                    }
                } else {
                    // When the content is not a list, or the list is scrolled past its first item,
                    // no pull can start, and headerShowing is cleared.
                    headerShowing = false;
                }
            }

        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 这里用flag表示将事件消耗还是将事件丢给父类处理
        boolean flag = true;
        int actionMasked = event.getAction();

        // A down event on content shorter than this container is consumed here without reaching
        // the parent class. contentView must not be null at this point.
        if (actionMasked == MotionEvent.ACTION_DOWN
                && contentView.getHeight() < getHeight()) {
            return flag;
        }
        if (actionMasked == MotionEvent.ACTION_MOVE) {
            computeTravel(event, false);
            // Resetting downY means the next move measures only its own delta, so move receives
            // step distances rather than a running total.
            downY = event.getRawY();
        } else {
            if (actionMasked == MotionEvent.ACTION_UP) {
                computeTravel(event, true);
            }
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    /**
     * 方法描述：计算移动
     */
    private void computeTravel(MotionEvent ev, boolean actionUp) {
        float movingY = ev.getRawY();
        // Travel is halved to damp the pull. A finger going from 400 to 460 gives (400 - 460) / 2
        // = -30, so forward is false and the distance is 30.
        int travel = (int) ((downY - movingY) / 2);
        boolean forward = (travel > 0);
        travel = Math.abs(travel);
        if (containAbsListView) {
            AbsListView contentlist = ((AbsListView) contentView);
            if (contentlist.getChildCount() != 0
                    && contentlist.getChildAt(0).getTop() != 0) {
                // 列表回到第一项
                contentlist.setSelection(0);
            }
        }
        move(travel, forward, actionUp);
    }

    /**
     * distance is always non-negative; forward is true for upward finger travel, and actionUp is
     * true only for the final step.
     */
    public abstract void move(int distance, boolean forward, boolean actionUp);
}
