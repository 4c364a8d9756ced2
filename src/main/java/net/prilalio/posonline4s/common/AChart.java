/*
 * Assembles achartengine line and bar charts. buildDataset turns parallel x and y arrays into one
 * series per title. buildRenderer or buildRendererForBarChart make one series renderer per colour.
 * setChartSettings puts titles and axis ranges on a line renderer. Keep the titles and colours
 * arrays the same length so each series has a renderer.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * Builds achartengine datasets and renderers for the trip condition charts.
 */
public class AChart {

	/** One series per title; series i takes its points from xValues.get(i) and yValues.get(i). */
	public static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// titles drives the loop, so xValues and yValues need at least titles.length entries;
		// otherwise get throws IndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			// Unequal arrays are cut to the shorter one: an x array of 5 and a y array of 3 give
			// three points.
			int count = Math.min(xV.length, yV.length);
			for (int k = 0; k < count; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/** A line renderer with one series renderer per colour, points drawn filled in the given styles. */
	public static XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		// Margins are in achartengine order top, left, bottom, right; the wider left side leaves
		// room for the y labels.
		renderer.setMargins(new int[] { 20, 40, 15, 20 });
		// styles must be at least as long as colors, or styles[i] throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/** Titles, axis ranges and colours of a line chart; the view is fixed (no pan or zoom). */
	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		// Pads the y range by a tenth on each side so extreme points do not sit on the frame:
		// 20..120 becomes 10..130. An equal range gets a fixed pad of 1, so 50..50 becomes 49..51.
		double pad = yMax > yMin ? (yMax - yMin) * 0.1 : 1;
		renderer.setYAxisMin(yMin - pad);
		renderer.setYAxisMax(yMax + pad);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setYLabels(6);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setShowGrid(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setAntialiasing(true);
		// With pan and zoom off, the computed ranges stay exactly as set.
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomButtonsVisible(false);
	}

	/**
	 * A bar renderer whose x positions 0, 1, 2… are labelled with xTextLabels; the y axis starts at
	 * zero (or yMin when negative) and each bar shows its value.
	 */
	public static XYMultipleSeriesRenderer buildRendererForBarChart(Context context, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor,
			int[] colors, String[] xTextLabels) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setDisplayChartValues(true);
			renderer.addSeriesRenderer(r);
		}
		// Text sizes are scaled by screen density, so 12 becomes 24 px at density 2. This differs
		// from the fixed sizes in buildRenderer.
		float density = context.getResources().getDisplayMetrics().density;
		renderer.setAxisTitleTextSize(12 * density);
		renderer.setChartTitleTextSize(14 * density);
		renderer.setLabelsTextSize(12 * density);
		renderer.setLegendTextSize(12 * density);
		renderer.setMargins(new int[] { 20, 40, 15, 20 });
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		// Half a unit on each side keeps the first and last bars whole: positions 0..4 give an
		// axis from -0.5 to 4.5.
		renderer.setXAxisMin(xMin - 0.5);
		renderer.setXAxisMax(xMax + 0.5);
		// Ten per cent of headroom above the tallest bar leaves space for the value drawn on it,
		// so yMax 200 gives 220. When no value is above zero the top is 1. The bottom is zero
		// unless yMin is negative.
		double top = yMax > 0 ? yMax * 1.1 : 1;
		renderer.setYAxisMin(Math.min(0, yMin));
		renderer.setYAxisMax(top);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		// Zero numeric x labels leaves only the text labels added below. Label i sits at x = i,
		// which matches data whose x values are 0, 1, 2…
		renderer.setXLabels(0);
		for (int i = 0; i < xTextLabels.length; i++) {
			renderer.addXTextLabel(i, xTextLabels[i]);
		}
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setBarSpacing(1);
		renderer.setShowGrid(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setAntialiasing(true);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomButtonsVisible(false);
		return renderer;
	}
}
