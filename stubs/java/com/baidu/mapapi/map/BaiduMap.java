// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, overlays, info window and location data it is given;
// a user's tap on a marker (tapMarker) reaches the marker-click listener, as the SDK's touch handling does.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	// The SDK's starting view: Beijing at zoom 12.
	private MapStatus mStatus = new MapStatus(12f, new LatLng(39.914935, 116.403119), 0f);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTrafficEnabled;
	private MyLocationData mLocationData;
	private InfoWindow mInfoWindow;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	BaiduMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		change(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		change(update);
	}

	// The change is applied at once; the listener hears start, change and finish as the SDK reports them.
	private void change(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		MapStatus next = update.apply(mStatus);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		if (zoom != next.zoom) {
			next = new MapStatus.Builder(next).zoom(zoom).build();
		}
		OnMapStatusChangeListener listener = mStatusListener;
		if (listener != null) {
			listener.onMapStatusChangeStart(mStatus);
		}
		mStatus = next;
		if (listener != null) {
			listener.onMapStatusChange(next);
			listener.onMapStatusChangeFinish(next);
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	/** A tap on a marker shown on this map: the listener hears it, as the SDK tells it of a touch on the marker. */
	public boolean tapMarker(Marker marker) {
		return mView.isShown() && mOverlays.contains(marker) && marker.isVisible() && mMarkerListener != null && mMarkerListener.onMarkerClick(marker);
	}

	/** Nothing is drawn, so nothing is tapped: the listener is not kept. */
	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	/** Takes every overlay and the info window off the map. */
	public void clear() {
		for (Overlay overlay : getOverlays()) {
			overlay.remove();
		}
		hideInfoWindow();
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
	}

	/**
	 * Shows the window's view inside the map view, replacing any window shown before. The SDK draws
	 * the view as an image whatever the view's own visibility, so it is shown visible here.
	 */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		View view = window.getView();
		view.setVisibility(View.VISIBLE);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mView.addView(view);
		mInfoWindow = window;
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.getView());
			mInfoWindow = null;
		}
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/** No location layer is drawn; the data given is kept either way. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	/** No location layer is drawn. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}
}
