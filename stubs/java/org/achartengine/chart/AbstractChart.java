// Stand-in for achartengine's AbstractChart: the chart a GraphicalView shows.
package org.achartengine.chart;

import org.achartengine.model.SeriesSelection;

public abstract class AbstractChart {
	/** The point drawn at (x, y) of a view of the given size, or null. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y, int width, int height) {
		return null;
	}
}
