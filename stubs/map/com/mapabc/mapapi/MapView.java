/*
 * Plain stand-in for the MapABC map SDK (com.mapabc.mapapi), a third-party library that no package
 * registry serves. It holds only the members this app calls. It is not the real SDK: it loads no
 * tiles and renders no map.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A blank map surface that keeps a centre and a zoom level, draws its overlays, places each child
 * view at the GeoPoint of its LayoutParams, follows a drag, and offers taps and keys to the overlays.
 */
public class MapView extends ViewGroup {
	private volatile GeoPoint m_center = new GeoPoint(0, 0);
	private int m_zoom = 12;
	private final List<Overlay> m_overlays = new ArrayList<Overlay>();
	private final MapController m_controller = new MapController(this);
	private final Projection m_projection = new Projection(this);
	private float m_downX, m_downY, m_lastX, m_lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return m_controller;
	}

	public Projection getProjection() {
		return m_projection;
	}

	public List<Overlay> getOverlays() {
		return m_overlays;
	}

	/** Safe to call from any thread. */
	public GeoPoint getMapCenter() {
		return m_center;
	}

	public int getZoomLevel() {
		return m_zoom;
	}

	void moveTo(GeoPoint center, int zoom) {
		m_center = center;
		m_zoom = zoom;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * The alignment says which point of the child sits on its GeoPoint; 81 (BOTTOM |
	 * CENTER_HORIZONTAL) puts the middle of its bottom edge there. A child without a point sits at
	 * the centre.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			m_projection.toPixels(lp.point != null ? lp.point : m_center, p);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = horizontal == Gravity.CENTER_HORIZONTAL ? p.x - w / 2
					: horizontal == Gravity.RIGHT ? p.x - w : p.x;
			int top = vertical == Gravity.CENTER_VERTICAL ? p.y - h / 2
					: vertical == Gravity.BOTTOM ? p.y - h : p.y;
			child.layout(left, top, left + w, top + h);
		}
	}

	/**
	 * Overlays are drawn in list order, below the child views. The children are placed again first,
	 * so a new centre, zoom or LayoutParams point shows after an invalidate.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		onLayout(false, getLeft(), getTop(), getRight(), getBottom());
		for (Overlay overlay : m_overlays)
			overlay.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	/**
	 * A drag moves the map with the finger. A touch released within the touch slop of where it went
	 * down is a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			m_downX = event.getX();
			m_downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveTo(m_projection.fromPixels(Math.round(getWidth() / 2f + m_lastX - event.getX()),
					Math.round(getHeight() / 2f + m_lastY - event.getY())), m_zoom);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - m_downX) <= slop && Math.abs(event.getY() - m_downY) <= slop) {
				GeoPoint p = m_projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = m_overlays.size() - 1; i >= 0; i--) {
					if (m_overlays.get(i).onTap(p, this))
						break;
				}
			}
		}
		m_lastX = event.getX();
		m_lastY = event.getY();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		for (int i = m_overlays.size() - 1; i >= 0; i--) {
			if (m_overlays.get(i).onKeyDown(keyCode, event, this))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Places a child view at a GeoPoint. point may be changed later; the child moves on the next
	 * draw.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
