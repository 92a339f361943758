/*
 * Plain stand-in for the MapABC map SDK (com.mapabc.mapapi), a third-party library that no package
 * registry serves. It holds only the members this app calls. It is not the real SDK.
 */
package com.mapabc.mapapi;

/**
 * A map position in microdegrees, latitude first.
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
