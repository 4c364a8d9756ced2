// Stand-in for achartengine's XYMultipleSeriesRenderer: axes, labels and series renderers of an XY chart, kept as set.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String mXTitle = "";
	private String mYTitle = "";
	private double mXAxisMin = Double.MAX_VALUE;
	private double mXAxisMax = -Double.MAX_VALUE;
	private double mYAxisMin = Double.MAX_VALUE;
	private double mYAxisMax = -Double.MAX_VALUE;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Align mXLabelsAlign = Align.CENTER;
	private Align mYLabelsAlign = Align.CENTER;
	private final Map<Double, String> mXTextLabels = new LinkedHashMap<Double, String>();
	private double mBarSpacing;
	private float mPointSize = 3;
	private int mMarginsColor = Color.TRANSPARENT;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;

	public String getXTitle() {
		return mXTitle;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public void setXLabelsAlign(Align align) {
		mXLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		mYLabelsAlign = align;
	}

	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}

	public synchronized int getXTextLabelCount() {
		return mXTextLabels.size();
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
		setPanEnabled(enabledX || enabledY);
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
		setZoomEnabled(enabledX || enabledY);
	}
}
