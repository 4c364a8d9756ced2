// Stand-in for achartengine's PieChart: holds its series and renderer and finds the slice under a point.
package org.achartengine.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {
	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public CategorySeries getDataset() {
		return mDataset;
	}

	public DefaultRenderer getRenderer() {
		return mRenderer;
	}

	/** The pie fills the view inside the renderer's margins; slices run clockwise from 3 o'clock. */
	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y, int width, int height) {
		// The library answers from the slice shapes its last draw recorded; this stub recomputes
		// the pie from the margins alone, ignoring legend, title and scale.
		int[] m = mRenderer.getMargins();
		float left = m[1], top = m[0], right = width - m[3], bottom = height - m[2];
		float cx = (left + right) / 2, cy = (top + bottom) / 2;
		float radius = Math.min(right - left, bottom - top) * 0.35f;
		double dx = x - cx, dy = y - cy;
		if (radius <= 0 || Math.hypot(dx, dy) > radius) {
			return null;
		}
		double total = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			total += mDataset.getValue(i);
		}
		if (total <= 0) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		double start = 0;
		for (int i = 0; i < mDataset.getItemCount(); i++) {
			double sweep = mDataset.getValue(i) / total * 360;
			if (angle >= start && angle < start + sweep) {
				return new SeriesSelection(0, i, i, mDataset.getValue(i));
			}
			start += sweep;
		}
		return null;
	}
}
