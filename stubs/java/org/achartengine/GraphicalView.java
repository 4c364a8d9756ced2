// Stand-in for achartengine's GraphicalView: a plain view holding its chart; no drawing.
package org.achartengine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.SeriesSelection;

/**
 * Nothing is painted and touch only records a point, unlike achartengine, whose view draws its
 * chart and pans and zooms.
 */
public class GraphicalView extends View {
	private final AbstractChart mChart;
	private float mTouchX = -1;
	private float mTouchY = -1;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		mChart = chart;
	}

	public AbstractChart getChart() {
		return mChart;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The series point under the last touch, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (mTouchX < 0 || mTouchY < 0) {
			return null;
		}
		return mChart.getSeriesAndPointForScreenCoordinate(mTouchX, mTouchY, getWidth(), getHeight());
	}

	public void repaint() {
		postInvalidate();
	}
}
