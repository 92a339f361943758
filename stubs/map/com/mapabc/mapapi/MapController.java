/*
 * Plain stand-in for the MapABC map SDK (com.mapabc.mapapi), a third-party library that no package
 * registry serves. It holds only the members this app calls. It is not the real SDK.
 */
package com.mapabc.mapapi;

/**
 * Moves and zooms its MapView. animateTo jumps to the point without an animation.
 */
public class MapController {
	private final MapView m_mapView;

	MapController(MapView mapView) {
		m_mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		m_mapView.moveTo(point, m_mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoomLevel) {
		m_mapView.moveTo(m_mapView.getMapCenter(), zoomLevel);
	}
}
