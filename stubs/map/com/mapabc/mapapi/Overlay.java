/*
 * Plain stand-in for the MapABC map SDK (com.mapabc.mapapi), a third-party library that no package
 * registry serves. It holds only the members this app calls. It is not the real SDK.
 */
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.view.KeyEvent;

/**
 * A layer drawn over the map. MapView draws its overlays in list order and offers each tap and key
 * to them from the top one down until one returns true.
 */
public abstract class Overlay {

	public abstract void draw(Canvas canvas, MapView mapView, boolean shadow);

	public abstract boolean onTap(GeoPoint p, MapView mapView);

	/** Handles no key by default. */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}
}
