/*
 * Draws a list of map locations as icons over a MapView and lets the user select one by tapping it
 * or by moving between them with the D-pad. setLocations supplies the shared list that drawing,
 * hit testing, directional search and same-point grouping all read, and the current choice is kept
 * in m_selLocation and drawn on top. Selecting gathers every listed location at exactly the same
 * coordinates into m_selList and passes that list to the click listener, so
 * setOnMapLocationClickListenner must be called before any selection happens. While offline hiding
 * is on, locations whose online flag is "n" are skipped by all of these paths.
 */
package txke.tlr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;

import java.util.ArrayList;
import java.util.Iterator;

import belronor.activity.R;

public class MapLocationOverLay extends Overlay{

	private MapView m_mapView=null;
	private Bitmap m_selfIcon=null;
	private Bitmap m_adminOnIcon=null;
	private Bitmap m_adminOffIcon=null;
	private Bitmap m_tlrOnIcon=null;
	private Bitmap m_tlrOffIcon=null;
	private Bitmap m_serverOnIcon=null;
	private Bitmap m_serverOffIcon=null;


	private Bitmap m_traderIcon=null;

	private Bitmap m_selectIcon=null;
	/**
	 * The same list object is cleared and refilled on every selection, so a listener that keeps it
	 * sees its contents change on the next selection.
	 */
	private ArrayList<MapLocation> m_selList=new ArrayList<MapLocation>();
	private Paint touchPaint=null;
	private Rect m_drawRect=new Rect();
	/**
	 * Set as a side effect of drawLocation when a type "2" location is drawn; drawCircle and the
	 * final draw pass read it.
	 */
	private MapLocation m_selfLocation=null;

	//blog icon
	private Bitmap mBlogLogo=null;
	private Bitmap mBlogLogoWithPic=null;
	
	public MapLocationOverLay(MapView mapview){
		m_mapView=mapview;
		m_selfIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_myself);
		m_adminOnIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_adminon);
		m_adminOffIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_adminoff);
		m_tlrOnIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_tlron);
		m_tlrOffIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_tlroff);
		m_serverOnIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_serveron);
		m_serverOffIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_serveroff);
		m_traderIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_trader);
		m_selectIcon=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.select);

		mBlogLogo=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_blog);
		mBlogLogoWithPic=BitmapFactory.decodeResource(mapview.getResources(), R.drawable.tlricon_blogwithimg);
		
		touchPaint=new Paint();
		// This paint is shared: draw resets it to transparent white and drawCircle to translucent
		// red on every frame, so this colour never reaches the screen.
		touchPaint.setARGB(255, 0, 0, 0);
		touchPaint.setAntiAlias(true);		

		m_selList=new ArrayList<MapLocation>();

	}
	
	public void setOnMapLocationClickListenner(OnMapLocationClickListener listener) {
		m_mapLocClickListener = listener;
	}

	public MapLocation getCurMapLocation(){
		// Null when nothing is selected or the last tap hit no location.
		return m_selLocation;
	}
	
	public void setLocations(ArrayList<MapLocation> locations){
		// Stores the reference without copying it and without requesting a redraw.
		m_mapLocations = locations;
	}

	private boolean isHideOutLineUser=false;
	public void setIsHideOutLineUser(boolean ishide) {
		isHideOutLineUser = ishide;
		// Requests a redraw so the icons shown match the new filter at once.
		m_mapView.postInvalidate();
	}

	private OnMapLocationClickListener m_mapLocClickListener = null;
	private ArrayList<MapLocation> m_mapLocations = null; 
	private MapLocation m_selLocation = null; 

	/**
	 * Direction codes understood by getNearestPoint's switch.
	 */
	public static final int MOVING_LEFT=3;
	public static final int MOVING_RIGHT=4;
	public static final int MOVING_UP=1;
	public static final int MOVING_DOWN=2;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView){
		
		boolean bhandled=false;
		// With no selection the search starts from the view's top-left corner (0,0), so for
		// example DPAD_RIGHT picks the nearest location with x greater than 0.
		Point point=new Point(0, 0);
		if(m_selLocation!=null)
			mapView.getProjection().toPixels(m_selLocation.point, point);

		if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			MapLocation next=getNearestPoint(point, MOVING_LEFT, mapView);
			// The old selection is kept when nothing lies in that direction.
			if(next!=null) m_selLocation=next;
			if(m_selLocation!=null){ 
				mapView.getProjection().toPixels(m_selLocation.point, point);
				// The map pans only when the new selection lies outside the visible area.
				if(isOutOfScreen(point, mapView))
					mapView.getController().animateTo(m_selLocation.point);
			}
			mapView.postInvalidate();
			// Arrow keys are consumed even when the selection did not change.
			bhandled=true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			MapLocation next=getNearestPoint(point, MOVING_RIGHT, mapView);
			if(next!=null) m_selLocation=next;
			if(m_selLocation!=null){ 
				mapView.getProjection().toPixels(m_selLocation.point, point);
				if(isOutOfScreen(point, mapView))
					mapView.getController().animateTo(m_selLocation.point);
			}
			mapView.postInvalidate();
			bhandled=true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
			MapLocation next=getNearestPoint(point, MOVING_UP, mapView);
			if(next!=null) m_selLocation=next;
			if(m_selLocation!=null){ 
				mapView.getProjection().toPixels(m_selLocation.point, point);
				if(isOutOfScreen(point, mapView))
					mapView.getController().animateTo(m_selLocation.point);
			}
			mapView.postInvalidate();
			bhandled=true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
			MapLocation next=getNearestPoint(point, MOVING_DOWN, mapView);
			if(next!=null) m_selLocation=next;
			if(m_selLocation!=null){ 
				mapView.getProjection().toPixels(m_selLocation.point, point);
				if(isOutOfScreen(point, mapView))
					mapView.getController().animateTo(m_selLocation.point);
			}
			mapView.postInvalidate();
			bhandled=true;
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
			// With nothing selected the listener is still called, with an empty list; the key
			// counts as handled only if the listener returns true.
			if(performSelected())
				bhandled=true;
		}

		if(!bhandled)
			bhandled=super.onKeyDown(keyCode, event, mapView);

		return bhandled;
	}

	private boolean isOutOfScreen(Point point,MapView mapView){
		// Rect.contains excludes the right and bottom edges, so a point at x equal to the width
		// counts as off screen.
		Rect rect=new Rect(0, 0, mapView.getWidth(), mapView.getHeight());
		return !rect.contains(point.x, point.y);
	}

	@Override
	public boolean onTap(GeoPoint p1,MapView mapView){
		//查找周边
		m_selLocation=getHitMapLocation(p1, mapView);
		if(m_selLocation!=null)
			performSelected();
		mapView.postInvalidate();
		// A tap that misses every location also clears the selection; true is returned only for
		// such a miss.
		return m_selLocation==null;
	}

	private boolean performSelected(){
		// m_selList must be rebuilt before the listener sees it.
		searchSamePoint(m_selLocation);
		return m_mapLocClickListener.onClick(m_selList);
	}

	private void searchSamePoint(MapLocation maploc){

		m_selList.clear();
		if(maploc==null || maploc.point==null || m_mapLocations==null)
			return;
		for (MapLocation testLocation : m_mapLocations) {
			if(isHideOutLineUser)
				if(testLocation.online!=null && testLocation.online.equals("n"))//不显示不在线用户
					continue;

			// Exact integer E6 comparison, so only identical coordinates group together, including
			// maploc itself when it is in the list and not hidden.
			if(maploc.point.getLatitudeE6()==testLocation.point.getLatitudeE6()
					&& maploc.point.getLongitudeE6()==testLocation.point.getLongitudeE6())
					m_selList.add(testLocation);
		}
	}

	/**
	 * Picks the closest location by squared pixel distance among those strictly on the given side.
	 * From (100,100) moving left, (80,100) scores 400 and (90,130) scores 1000, so (80,100) wins;
	 * on equal scores the later list entry wins.
	 */
	private MapLocation getNearestPoint(Point point,int action,MapView mapView){
		
		if(m_mapLocations==null)
			return null;
		MapLocation retLoc=null;
		Point temPoint=new Point();
		long temdis;
		long disx,disy;
		long distance=Long.MAX_VALUE;
		for (MapLocation temLoc : m_mapLocations) {
			if(isHideOutLineUser){
				if(temLoc.online!=null && temLoc.online.equals("n"))//不显示不在线用户
					continue;
			}
			mapView.getProjection().toPixels(temLoc.point, temPoint);
			// Locations drawn on the current pixel, the selection included, are never chosen.
			if(temPoint.x==point.x && temPoint.y==point.y)
				continue;
			switch(action){
			case MOVING_UP:
				if(temPoint.y>=point.y)
					continue;
				break;
			case MOVING_DOWN:
				if(temPoint.y<=point.y)
					continue;
				break;
			case MOVING_LEFT:
				if(temPoint.x>=point.x)
					continue;
				break;
			case MOVING_RIGHT:
				if(temPoint.x<=point.x)
					continue;
				break;
			}
			disx=temPoint.x-point.x;
			disy=temPoint.y-point.y;
			// Long arithmetic keeps the squared int differences from overflowing.
			temdis=disx*disx+disy*disy;
			if(temdis<0 || temdis>distance)
				continue;
			retLoc=temLoc;
			distance=temdis;
		}
		return retLoc;
	}

	/**
	 * Returns the first location, in list order, whose hit box contains the tap. The box is sized
	 * from the admin icon plus a 5 pixel margin and sits above the anchor where icons are drawn:
	 * for a 30x40 icon it spans x -20..20 and y -45..5 relative to the point.
	 */
	private MapLocation getHitMapLocation(GeoPoint p,MapView mapView){
		//查找周边
		if(m_mapLocations==null)
			return null;
		MapLocation retLoc=null;
		RectF hitTestRecr = new RectF();
		Point screenCoords = new Point();
		for (MapLocation testLocation : m_mapLocations) {
			if(isHideOutLineUser){
				if(testLocation.online!=null && testLocation.online.equals("n"))//不显示不在线用户
					continue;
			}
			mapView.getProjection().toPixels(testLocation.point, screenCoords);
			hitTestRecr.set(-m_adminOnIcon.getWidth() / 2-5, -m_adminOnIcon.getHeight()-5,
					m_adminOnIcon.getWidth() / 2+5,5);
			hitTestRecr.offset(screenCoords.x, screenCoords.y);

			// The tap is projected into the same reused Point after the box has been placed.
			mapView.getProjection().toPixels(p, screenCoords);
			if(hitTestRecr.contains(screenCoords.x, screenCoords.y)){
				retLoc=testLocation;
				break;
			}
		}
		return retLoc;
	}


	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Alpha 0 makes this full-view fill leave the map visible.
		touchPaint.setARGB(0, 255, 255, 255);
		mapView.getHitRect(m_drawRect);
		canvas.drawRect(m_drawRect, touchPaint);
		
		if(m_mapLocations==null)
			return;
		Iterator<MapLocation> iterator=m_mapLocations.iterator();
		Point point=new Point();
		while(iterator.hasNext()){
			MapLocation location=iterator.next();
			
			mapView.getProjection().toPixels(location.point, point);
			// Off-screen locations are skipped here, but the self and selected locations are drawn
			// below without this check.
			if(isOutOfScreen(point, mapView))
				continue;//过滤已经不在地图中的点
			
			drawLocation(location, canvas, mapView, shadow);
		}
		
		// Drawn after the loop, which may have just set m_selfLocation, and before the self and
		// selected icons so those stay above the circle.
		drawCircle(canvas, mapView, shadow);
		
		//把自己和选择的点画在上方
		drawLocation(m_selfLocation, canvas, mapView, shadow);
		if(m_selLocation!=null)
			drawLocation(m_selLocation, canvas, mapView, shadow);
	}

	private void drawCircle(Canvas canvas,MapView mapView,boolean shadow){
		
		if(m_selfLocation!=null){
			touchPaint.setARGB(50, 255, 0, 0);
			Point screenCoords=new Point();
			mapView.getProjection().toPixels(m_selfLocation.point, screenCoords);
			float x=screenCoords.x;
			// Centred half a select-marker height above the point, with a fixed 100 pixel radius.
			float y=screenCoords.y - m_selectIcon.getHeight() / 2;
			canvas.drawCircle(x, y,100 , touchPaint);			
		}
		
	}
	
	private void drawLocation(MapLocation maploc,Canvas canvas, MapView mapView, boolean shadow) {
		if(maploc==null)
			return;
		if(isHideOutLineUser){
			if(maploc.online!=null && maploc.online.equals("n"))//不显示不在线用户
				return;
		}
		Point screenCoords=new Point();
		mapView.getProjection().toPixels(maploc.point, screenCoords);

		Bitmap pericon=null;
		// Types "1", "3" and "4" switch to their off icon when online is "n"; any type not listed
		// here gets no icon, only the selection marker.
		if(maploc.type!=null && maploc.type.equals("1")){
			pericon = m_tlrOnIcon;
			if (maploc.online!= null && maploc.online.equals("n")) 
				pericon = m_tlrOffIcon;
		}else if(maploc.type!=null && maploc.type.equals("2")) {
			// Records the self location for drawCircle and the final draw pass.
			m_selfLocation=maploc;
			pericon=m_selfIcon;
		}else if(maploc.type!=null && maploc.type.equals("3")) {
			pericon=m_adminOnIcon;
			if (maploc.online!= null && maploc.online.equals("n")) 
				pericon = m_adminOffIcon;
		}else if(maploc.type!=null && maploc.type.equals("4")) {
			pericon=m_serverOnIcon;
			if (maploc.online!= null && maploc.online.equals("n")) 
				pericon = m_serverOffIcon;

		}else if(maploc.type!=null && maploc.type.equals("5")) {
			pericon=m_traderIcon;
		}

		if (m_selectIcon!=null && maploc == m_selLocation)
			canvas.drawBitmap(m_selectIcon, screenCoords.x- m_selectIcon.getWidth() / 2, screenCoords.y-m_selectIcon.getHeight(), null);
			
		if (pericon != null) {
			// Shifts the icon so its centre matches the marker's centre: with a 40 pixel marker
			// and a 30 pixel icon the offset is 5, so the icon spans y-35..y-5 around the marker's
			// centre at y-20.
			int offset = (m_selectIcon.getHeight() / 2 - pericon.getHeight() / 2);
			canvas.drawBitmap(pericon, screenCoords.x- pericon.getWidth() / 2, screenCoords.y- pericon.getHeight() - offset,null);
			
			{
				//获取picurl，判断是否有效
				Bitmap blogbmp=null;
				// Type "2" never gets a blog badge.
				if(maploc.blog!=null && maploc.type!=null && !maploc.type.equals("2")){
					blogbmp=mBlogLogo;
					// A picUrl longer than one character selects the with-picture badge.
					if(maploc.blog.getImage()!=null && maploc.blog.getImage().picUrl!=null && maploc.blog.getImage().picUrl.length()>1)
						blogbmp=mBlogLogoWithPic;
				}

				if(blogbmp!=null){
					// The badge's left edge meets the icon's right edge and its bottom sits 4
					// pixels below point y minus icon height, with no offset applied.
					int x=screenCoords.x+pericon.getWidth() / 2;
					int y=screenCoords.y- pericon.getHeight() - blogbmp.getHeight()+4;
					canvas.drawBitmap(blogbmp, x,y,null);
				}
			}
		}
	}

}
