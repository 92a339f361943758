/*
 * Plain stand-in for the MapABC map SDK (com.mapabc.mapapi), a third-party library that no package
 * registry serves. It holds only the members this app calls. It is not the real SDK.
 */
package com.mapabc.mapapi;

import android.graphics.Point;

/**
 * Converts between GeoPoints and view pixels linearly around the map centre, which sits in the
 * middle of the view. One degree covers 256 * 2^zoom / 360 pixels in both directions, and north is
 * up.
 */
public class Projection {
	private final MapView m_mapView;

	Projection(MapView mapView) {
		m_mapView = mapView;
	}

	private double pixelsPerMicrodegree() {
		return 256.0 * Math.pow(2, m_mapView.getZoomLevel()) / 360.0 / 1E6;
	}

	/** Fills out, or a new Point when out is null, and returns it. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint center = m_mapView.getMapCenter();
		double scale = pixelsPerMicrodegree();
		out.x = (int) Math.round(m_mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(m_mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = m_mapView.getMapCenter();
		double scale = pixelsPerMicrodegree();
		int lat = (int) Math.round(center.getLatitudeE6() - (y - m_mapView.getHeight() / 2.0) / scale);
		int lng = (int) Math.round(center.getLongitudeE6() + (x - m_mapView.getWidth() / 2.0) / scale);
		return new GeoPoint(lat, lng);
	}
}
