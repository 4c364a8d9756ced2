// Stand-in for the Baidu map SDK's OverlayOptions: the options an overlay is added to the map with.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	OverlayOptions() {
	}

	abstract Overlay createOverlay();
}
