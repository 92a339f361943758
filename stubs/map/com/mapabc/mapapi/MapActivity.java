/*
 * Plain stand-in for the MapABC map SDK (com.mapabc.mapapi), a third-party library that no package
 * registry serves. It holds only the members this app calls. It is not the real SDK.
 */
package com.mapabc.mapapi;

import android.app.Activity;

/**
 * An Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
