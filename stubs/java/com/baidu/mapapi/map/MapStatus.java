// Stand-in for the Baidu map SDK's MapStatus: the map's centre, zoom level and overlook angle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	public final float zoom;
	public final LatLng target;
	public final float overlook;

	MapStatus(float zoom, LatLng target, float overlook) {
		this.zoom = zoom;
		this.target = target;
		this.overlook = overlook;
	}

	public static final class Builder {
		// Values left unset (NaN, null) keep the map's current ones when the status is applied.
		private float mZoom = Float.NaN;
		private LatLng mTarget;
		private float mOverlook = Float.NaN;

		public Builder() {
		}

		public Builder(MapStatus status) {
			mZoom = status.zoom;
			mTarget = status.target;
			mOverlook = status.overlook;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder overlook(float overlook) {
			mOverlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mZoom, mTarget, mOverlook);
		}
	}
}
