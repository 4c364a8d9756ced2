// Stand-in for the Baidu map SDK's Overlay: something on the map; removable, can be hidden.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap mMap;
	private boolean mVisible = true;

	public Overlay() {
	}

	/** Takes the overlay off the map it was added to. */
	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
