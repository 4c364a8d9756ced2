// Stand-in for achartengine's ChartFactory: builds the chart views the code adds to its layouts.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		checkParameters(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		checkParameters(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		checkParameters(dataset.getItemCount(), renderer.getSeriesRendererCount());
		return new GraphicalView(context, new PieChart(dataset, renderer));
	}

	/**
	 * A null dataset or renderer fails with a NullPointerException in the callers before this
	 * check, unlike achartengine, which reports null with this IllegalArgumentException too.
	 */
	private static void checkParameters(int series, int renderers) {
		if (series != renderers) {
			throw new IllegalArgumentException(
					"Dataset and renderer should be not null and should have the same number of series");
		}
	}
}
