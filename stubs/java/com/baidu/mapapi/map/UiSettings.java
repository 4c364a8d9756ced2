// Stand-in for the Baidu map SDK's UiSettings: the map takes no gestures, so the settings change nothing.
package com.baidu.mapapi.map;

public class UiSettings {
	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
