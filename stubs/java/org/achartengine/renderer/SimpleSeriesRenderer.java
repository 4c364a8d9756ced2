// Stand-in for achartengine's SimpleSeriesRenderer: the look of one series or slice, kept as set.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mDisplayBoundingPoints = true;
	private boolean mDisplayChartValues;
	private int mDisplayChartValuesDistance = 100;
	private float mChartValuesTextSize = 10;
	private Align mChartValuesTextAlign = Align.CENTER;
	private boolean mHighlighted;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public boolean isDisplayBoundingPoints() {
		return mDisplayBoundingPoints;
	}

	public void setDisplayBoundingPoints(boolean display) {
		mDisplayBoundingPoints = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public int getDisplayChartValuesDistance() {
		return mDisplayChartValuesDistance;
	}

	public void setDisplayChartValuesDistance(int distance) {
		mDisplayChartValuesDistance = distance;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public Align getChartValuesTextAlign() {
		return mChartValuesTextAlign;
	}

	public void setChartValuesTextAlign(Align align) {
		mChartValuesTextAlign = align;
	}

	public boolean isHighlighted() {
		return mHighlighted;
	}

	public void setHighlighted(boolean highlighted) {
		mHighlighted = highlighted;
	}
}
