// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final MapStatus mStatus;
	private final LatLng mTarget;
	private final Float mZoom;

	MapStatusUpdate(MapStatus status, LatLng target, Float zoom) {
		mStatus = status;
		mTarget = target;
		mZoom = zoom;
	}

	MapStatus apply(MapStatus current) {
		MapStatus.Builder builder = new MapStatus.Builder(current);
		LatLng target = mStatus != null ? mStatus.target : mTarget;
		float zoom = mStatus != null ? mStatus.zoom : mZoom != null ? mZoom : Float.NaN;
		if (target != null) {
			builder.target(target);
		}
		if (!Float.isNaN(zoom)) {
			builder.zoom(zoom);
		}
		if (mStatus != null && !Float.isNaN(mStatus.overlook)) {
			builder.overlook(mStatus.overlook);
		}
		return builder.build();
	}
}
