/*
 * Draws location counts on a map as a grid of cells anchored at a set origin, and reports taps on
 * those cells. setCenterSize must be given nonzero steps first; until then draw and onTap return
 * early. Each draw works out which grid cells cover the screen, finds each one by column and row
 * in the list from setMapBlockList, draws a count badge for matches, then the user's own icon.
 * onTap maps the tapped point to a cell the same way and calls the listener when the tap lands
 * inside that cell's badge.
 */
package txke.tlr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

import java.util.ArrayList;

import belronor.activity.R;

public class MapBlockOverLay extends Overlay {
	private Bitmap m_selfIcon;// 自己的图标
	private Bitmap m_tlrBak;
	
	private MapView m_mapview;// 地图显示控件
	private ArrayList<MapBlock> m_mapBlockList;// 存放要显示的tlr聚合块列表
	
	private MapLocation m_point;// 自已的位置点

	private float m_centerLng;// 聚合块的中心经度
	private float m_centerLat;// 聚合块的中心纬度
	private float m_blockWidth;// 聚合块的纬度间隔
	private float m_blockLength;// 聚合块的经度间隔

	/**
	 * Visible-cell index pair built by calblocks; column and row only, no count.
	 */
	class block {
		int x, y;
	}
	
	/**
	 * Reused by every draw call to receive the map view's hit rectangle.
	 */
	private Rect m_drawRect = null;
	
	/**
	 * Shared by all drawing code, so color, style and size are set again before each use.
	 */
	private Paint touchPaint;
	
	private OnMapBlockClickListener m_mapBlockClickListener = null;
	
	/**
	 * Keeps the view for projections in onTap, calblocks and drawMapBlock, and decodes both icons
	 * from the view's resources.
	 */
	public MapBlockOverLay(MapView view) {
		m_mapview = view;
		m_drawRect = new Rect();
		touchPaint = new Paint();
		touchPaint.setARGB(255, 0, 0, 0);
		touchPaint.setAntiAlias(true);
		m_selfIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.tlricon_myself);
		m_tlrBak = BitmapFactory.decodeResource(view.getResources(), R.drawable.tlr_count);
	}
	
	public void setOnMapBlockClicListener(OnMapBlockClickListener listener){
		m_mapBlockClickListener = listener;
	}

	/**
	 * Sets the grid origin and cell sizes in degrees; sLength is the longitude step and sWidth the
	 * latitude step. A zero step disables both drawing and tapping.
	 */
	public void setCenterSize(float clng, float clat, float sLength, float sWidth){
		m_centerLng = clng;
		m_centerLat = clat;
		m_blockWidth = sWidth;
		m_blockLength = sLength;
	}

	public void setMapBlockList(ArrayList<MapBlock> mapblocks){
		m_mapBlockList = mapblocks;
	}
	
	public void setMyPoint(MapLocation point) {
		m_point = point;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Log.e("touch2","mapblocktouch");
		boolean touchpersonbloc = false;
		if (m_blockLength == 0 || m_blockWidth == 0) {
			return touchpersonbloc;
		}
		if (m_mapBlockList == null) {
			return touchpersonbloc;
		}
		
		MapBlock b = new MapBlock();
		// Cell index is floor of the offset from the origin over the step, so points west or south
		// of the origin get negative indices; e.g. origin 120.0, step 0.01, longitude 120.035
		// gives floor(3.5) = 3.
		b.x = (int)Math.floor((p.getLongitudeE6() / 1000000.0 - m_centerLng)/ m_blockLength);
		b.y = (int)Math.floor((p.getLatitudeE6() / 1000000.0 - m_centerLat) / m_blockWidth);
		
		MapBlock mb = null;
		// Linear search by column and row; mb ends null when nothing matches.
		for(int j = 0; j < m_mapBlockList.size(); j++){
			mb = m_mapBlockList.get(j);
			if(mb.x == b.x && mb.y == b.y){
				break;
			}else{
				mb = null;
			}
		}
		
		if(mb != null && mb.count >= 0 && m_mapBlockClickListener != null){
			// Cell center: with the numbers above, column 3 gives 3 * 0.01 + 120.0 + 0.005 =
			// 120.035.
			float lng = mb.x * m_blockLength + m_centerLng + m_blockLength / 2.0F;
			float lat = mb.y * m_blockWidth + m_centerLat + m_blockWidth / 2.0F;
			GeoPoint point1 = new GeoPoint((int)(lat * 1000000.0),(int)(lng * 1000000.0));
			Point center = new Point();
			m_mapview.getProjection().toPixels(point1, center);	
			
			// 以块图标所在区域（外扩5像素）作为点击判定范围
			RectF hitTestRecr = new RectF();
			// Box around the badge as drawMapBlock places it, bottom-centered on the cell center,
			// widened by 5 pixels on every side.
			hitTestRecr.set(-m_tlrBak.getWidth()/2 - 5, -m_tlrBak.getHeight() - 5, m_tlrBak.getWidth()/2 + 5, 5);
			hitTestRecr.offset(center.x, center.y);
			Point screenCoords = new Point();
			mapView.getProjection().toPixels(p, screenCoords);
			if(hitTestRecr.contains(screenCoords.x, screenCoords.y)){
				// The listener receives the lookup MapBlock, which carries only x and y, not the
				// count or location list of mb.
				return m_mapBlockClickListener.onClick(b);
			}
		}
		return false;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Alpha 0 makes this fill over the hit rectangle invisible.
		touchPaint.setARGB(0, 255, 255, 255);
		touchPaint.setStyle(Paint.Style.FILL);
		mapView.getHitRect(m_drawRect);
		canvas.drawRect(m_drawRect, touchPaint);
		block b = null;
		// Returning here also skips the self icon, so it appears only once the grid is set.
		if (m_blockLength == 0 || m_blockWidth == 0) {
			return;
		}
		ArrayList<block> blocks = calblocks();
		if (blocks == null) {
			return;
		}
		touchPaint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < blocks.size(); i++) {
			touchPaint.setARGB(255, 0, 255, 0);
			b = blocks.get(i);
			MapBlock mb = null;
			
			// With no blocks the loop stops, but the self icon below is still drawn.
			if(m_mapBlockList == null || m_mapBlockList.size() < 1) break;
			
			for(int j = 0; j < m_mapBlockList.size(); j++){
				mb = m_mapBlockList.get(j);
				if(mb.x == b.x && mb.y == b.y){
					break;
				}else{
					mb = null;
				}
			}
			
			drawMapBlock(mb, canvas, mapView, shadow);
			
		}
		
		drawLocation(m_point, canvas, mapView, shadow);
	}
	
	private void drawMapBlock(MapBlock block, Canvas canvas,
			MapView mapView, boolean shadow){
		// Cells with count 0 or no matching block draw nothing.
		if(block != null && block.count > 0){
			float lng = block.x * m_blockLength + m_centerLng + m_blockLength / 2.0F;
			float lat = block.y * m_blockWidth + m_centerLat + m_blockWidth / 2.0F;
			GeoPoint point1 = new GeoPoint((int)(lat * 1000000.0),(int)(lng * 1000000.0));
			Point center = new Point();
			m_mapview.getProjection().toPixels(point1, center);		
			
			if (m_tlrBak != null) {
				// The badge is bottom-centered on the cell center, so it sits above the point.
				canvas.drawBitmap(m_tlrBak, center.x - m_tlrBak.getWidth() / 2,
						center.y - m_tlrBak.getHeight(), null);
				String str = block.count + "";
				touchPaint.setARGB(255, 255, 255, 255);
				touchPaint.setTextSize(18);
				Paint.Align a = touchPaint.getTextAlign();
				touchPaint.setTextAlign(Paint.Align.CENTER);
				// Count in white at size 18, centered 26 pixels above the cell center; the
				// previous alignment is restored right after.
				canvas.drawText(str, center.x, center.y - 26, touchPaint);
				touchPaint.setTextAlign(a);
			}
		}
	}
	
	private void drawLocation(MapLocation loc, Canvas canvas, MapView mapView, boolean shadow){
		if(loc == null || loc.point == null) return;
		Point screenCoords = new Point();
		mapView.getProjection().toPixels(loc.point, screenCoords);
	
		if (m_selfIcon != null) {
			// The icon is bottom-centered on the location's screen point.
			canvas.drawBitmap(m_selfIcon, screenCoords.x
					- m_selfIcon.getWidth() / 2, screenCoords.y
					- m_selfIcon.getHeight(), null);
		}
	}

	/**
	 * Returns every grid cell the screen rectangle touches, or null when a step is zero or there
	 * is no map view.
	 */
	private ArrayList<block> calblocks() {
		if(m_blockLength == 0 || m_blockWidth == 0){
			return null;
		}
		if (m_mapview == null) {
			return null;
		}
		ArrayList<block> blockList = new ArrayList<block>();
		Projection proj;
		proj = m_mapview.getProjection();
		// Screen corners as map points; the top-left corner has the larger latitude.
		GeoPoint lt = proj.fromPixels(0, 0);
		GeoPoint rb = proj
				.fromPixels(m_mapview.getWidth(), m_mapview.getHeight());
		
		block b_lt = new block();
		block b_rb = new block();
		
		b_lt.x = (int)Math.floor((lt.getLongitudeE6() / 1000000.0 - m_centerLng)/ m_blockLength);
		b_lt.y = (int)Math.floor((lt.getLatitudeE6() / 1000000.0 - m_centerLat) / m_blockWidth);
		b_rb.x = (int)Math.floor((rb.getLongitudeE6() / 1000000.0 - m_centerLng)/ m_blockLength);
		b_rb.y = (int)Math.floor((rb.getLatitudeE6() / 1000000.0 - m_centerLat) / m_blockWidth);
		
		
		// Rows run from the bottom-right's row up to the top-left's because latitude grows upward;
		// e.g. corners in cells (2,5) and (4,3) give columns 2 to 4 and rows 3 to 5, nine cells.
		for (int x = b_lt.x; x <= b_rb.x; x++) {
			for (int y = b_rb.y; y <= b_lt.y; y++) {
				block tem = new block();
				tem.x = x;
				tem.y = y;
				blockList.add(tem);
			}
		}
		return blockList;
	}

}
