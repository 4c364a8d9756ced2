/*
 * Feeds vertical drags on a container to the abstract move, like PullToShowBase but with no list
 * checks, no threshold and no halving. onInterceptTouchEvent claims every event when there is no
 * content view, and claims move events only while headerShowing is set. onTouchEvent consumes each
 * down event and turns each move into the full finger travel since the previous event. On
 * ACTION_UP it reports a last step with actionUp true before handing off to the parent class.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

abstract class PullToZoomBase extends PullBase {
    /**
     * Raw screen Y of the last down or move event, used as the start of the next delta.
     */
    private float downY = 0;

    public PullToZoomBase(Context context, AttributeSet attrs) {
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
                // Without headerShowing no move is intercepted here, so child views keep the
                // gesture.
                if (headerShowing) {
                    flag = true;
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
        // Down events are always consumed, whatever the content's height.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            return flag;
        } else {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                computeTravel(event, false);
                downY = event.getRawY();
            } else {
                if (actionMasked == MotionEvent.ACTION_UP) {
                    computeTravel(event, true);
                }
                // 其余事件交给父类处理
                flag = super.onTouchEvent(event);
            }
        }
        return flag;
    }

    /**
     * 方法描述：计算移动
     */
    private void computeTravel(MotionEvent ev, boolean actionUp) {
        float movingY = ev.getRawY();
        // Full travel with no damping: a down event at 300 followed by a move at 340 gives -40, so
        // forward is false and the distance is 40.
        int travel = (int) ((downY - movingY));
        boolean forward = (travel > 0);
        travel = Math.abs(travel);
        move(travel, forward, actionUp);
    }

    /**
     * Gets the absolute step distance, forward true for upward travel, and actionUp true only on
     * the final ACTION_UP step.
     */
    public abstract void move(int distance, boolean forward, boolean actionUp);
}
