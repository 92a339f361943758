/*
 * Map home screen that shows nearby users on a MapView through TlrEngine and a strip of trip blog
 * posts through BlogEngine. onCreate sets up the engines, widgets, a per-user marker overlay and a
 * per-block count overlay, then starts a background thread that loads the first data. Engine
 * results come back through the shared observer m_tlrObserver, which updates the user counts, the
 * overlays, the popup avatar and the blog strip. Tapping a marker shows a popup bubble or a
 * chooser list, and from there a profile or blog detail screen opens; the engine and blog are
 * handed over through static fields of that screen. Dragging the map starts a 500 ms timer that
 * tells TlrEngine once the map center stops moving.
 */
package belronor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import txke.adapter.MapPopTlrAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TravelBlog;
import txke.flinggallery.BlogSlideAdapter;
import txke.flinggallery.FlingGallery;
import txke.flinggallery.OnItemClickListener;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.TlrEngine;
import txke.resource.SResources;
import txke.tlr.MapBlock;
import txke.tlr.MapBlockOverLay;
import txke.tlr.MapLocation;
import txke.tlr.MapLocationOverLay;
import txke.tlr.OnMapBlockClickListener;
import txke.tlr.OnMapLocationClickListener;
import txke.tools.UiUtils;

public class PiaoHomepage extends MapActivity
{
    /**
     * Blog type codes, matched against BlogBase.getType() in both blog-opening switches; each code
     * selects one detail screen and the cast used for it.
     */
    private static final int BEFRIEND = 5;
    private static final int CONCESSIONSINFO = 3;
    private static final int EVALUATION = 2;
    private static final int FREE = 6;
    private static final int ORGANIZEDTOUR = 1;
    /**
     * Request code for the city chooser; its result is read in onActivityResult.
     */
    private static final int RESULT_CITYSELECT = 1;
    private static final int TRAVEL = 4;

	/**
	 * Both engines are also handed to other screens through static fields, and onDestroy detaches
	 * and clears them.
	 */
	private BlogEngine mBlogEngine;
	private TlrEngine mTlrEngine;
    /**
     * Map center recorded when drag tracking starts.
     */
    private GeoPoint m_preMapCenter;
    /**
     * Last center sampled by MyTask; a tick that finds the same center ends the tracking.
     */
    private GeoPoint m_curmapCenter;
    /**
     * Non-null while drag-stop tracking runs; onMapStop treats null as "no timer running".
     */
    private Timer m_timer=null;	
	private Button m_btnBack;//返回
    private Button m_btnSetStatus;//设置事件
    private TextView m_txtTlrCity;
    private TextView m_txtTlrCount;
    private ImageButton m_btnTlrExpand;
    private ImageButton m_btnBlogExpand;
    
    private ImageButton m_btnMyLocation;
    private ImageButton m_btnOnline;
    private ImageButton m_btnZoom;
    private ImageButton m_btnChooseCity;
    
    private MapView m_mapview;
    
    private MapBlockOverLay m_mapBlockOverlay;
    private ArrayList<MapLocation> m_mapLocations;//storage locations which will be display as layer overlay one
    /**
     * Same list object TlrEngine held when onCreate ran, so the block overlay and the engine share
     * it.
     */
    private ArrayList<MapBlock> m_parsedCountBlocks;
    private MapLocationOverLay m_mapOverlay;//map location layer overlay
    private MapPopTlrAdapter mPopListAdapter;
	/**
	 * The avatar refresh handler reads this to update the icon of the bubble that is showing.
	 */
	private MapLocation m_curMapLocation;//current display location

	/**
	 * Bubble view added as a child of the map in initMapView; any touch on the map hides it.
	 */
	private View m_popview;//MapView.LayoutParams

	/**
	 * Starts at 15; the zoom chooser sets 9, 12 or 15, and a block tap resets it to 15.
	 */
	private int m_mapZoomLevel;
	
	/**
	 * Backing list of the blog strip; the observer and onResume copy at most 10 posts into it,
	 * while initControl copies the whole engine list.
	 */
	private ArrayList<BlogBase> m_blogList;
	private BlogSlideAdapter m_blogSlideAdapter;
    /**
     * Toggled by the online button; when true the overlay hides offline users and only the online
     * count is shown.
     */
    private boolean isHide;
    private FlingGallery m_flingGallery;
	/**
	 * Makes the first CMD_GETMAPTLR result recenter the map on the user, and no later one.
	 */
	private boolean isFirst = true;
	
	/**
	 * Only onSingleTapUp returns true, so the touch listener forwards a tap to the map by hand;
	 * other events return false and the MapView handles them itself.
	 */
	final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Called on every scroll step, but onMapStop starts a timer only when none is running.
			onMapStop();
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piaohomepage);
		m_blogList=new ArrayList<BlogBase>();
		//init var
		m_mapZoomLevel = 15;
		//init engine
		initBlogEngine();
		// initControl must run after initBlogEngine because it reads mBlogEngine.tripBloglist, and
		// before initEngine and the overlays because they need m_mapview.
		initControl();
		initEngine();
		
		// Share the engine's lists so the overlays draw the data the engine fills.
		m_mapLocations = mTlrEngine.m_tlrMapLocs;
		m_parsedCountBlocks = mTlrEngine.m_parsedCountBlocks;
		initMapLocationOverLay();
		initMapBlockOverlay();
		// Runs after the overlays are built because it adds m_mapOverlay to the map.
		initMapView();
		
		//init data
		InitDataThread dataThread=new InitDataThread();
		// Loading runs off the UI thread; results arrive later through m_tlrObserver.
		dataThread.start();
	}
	/**
	 * Builds the user-marker overlay; a tap on it passes every location under the touch point to
	 * performMapLocSelected.
	 */
	private void initMapLocationOverLay()
	{
		m_mapOverlay=new MapLocationOverLay(m_mapview);
		m_mapOverlay.setLocations(m_mapLocations);
		m_mapOverlay.setOnMapLocationClickListenner(new OnMapLocationClickListener()
		{

			public boolean onClick(ArrayList<MapLocation> list)
			{
				return performMapLocSelected(list);
			}
			
		});
	}
	/**
	 * A null or empty list returns false (tap not handled), one location opens the bubble, and
	 * several open a dialog listing them.
	 */
	private boolean performMapLocSelected(final ArrayList<MapLocation> list)
	{
		if(list==null||list.size()<1)
		{
			return false;
		}
		if(list.size()==1)
		{
			return performMapLocSelected(list.get(0));
		}
		else
		{
			// The adapter is created once and reused; each call only swaps its list.
			if(mPopListAdapter==null)
			{
				mPopListAdapter=new MapPopTlrAdapter(this);
			}
			mPopListAdapter.setList(list);
			LayoutInflater inflater=LayoutInflater.from(this);
			View TpopView=inflater.inflate(R.layout.mappoplist, null);
			// The list popup is as wide as the screen minus 20 px.
			TpopView.setMinimumWidth(UiUtils.getScreenWidth(this)-20);
			ListView listView=(ListView)TpopView.findViewById(R.id.listview_map);
			listView.setAdapter(mPopListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3)
				{
					// The adapter shows this same list, so the row position indexes it directly.
					MapLocation maplocation=list.get(arg2);
					performMapClick(maplocation);
				}

			});
			AlertDialog.Builder builder=new AlertDialog.Builder(this).setView(TpopView).setTitle("选择用户");
			Dialog dialog=builder.create();
			dialog.show();
			return true;
		}
	}
	/**
	 * Fills the bubble and anchors it near the marker. The point is turned into screen pixels,
	 * moved 20 px left and 40 px up, and turned back into a geo point. A marker at pixel (300,
	 * 500) gives an anchor at (280, 460).
	 */
	private boolean performMapLocSelected(MapLocation maplocation)
	{
		m_curMapLocation=maplocation;
		
		initPopView(maplocation);
				
		m_popview.setVisibility(View.VISIBLE);
		MapView.LayoutParams geolp = (MapView.LayoutParams) m_popview.getLayoutParams();
		GeoPoint temPoint=maplocation.point;
		Point newpoint=new Point();
		m_mapview.getProjection().toPixels(temPoint, newpoint);
		newpoint.x-=20;
		newpoint.y-=40;
		
		temPoint=m_mapview.getProjection().fromPixels(newpoint.x, newpoint.y);
		geolp.point = temPoint;
		// Redraws the map so the bubble moves to its new anchor.
		m_mapview.postInvalidate();
		return true;
	}

	/**
	 * Fills the bubble's icon, name, note and type label from the location and makes its action
	 * button open that location's target.
	 */
	private void initPopView(final MapLocation maplocation)
	{
		ImageView icon=(ImageView)m_popview.findViewById(R.id.mappop_icon);
		TextView type=(TextView)m_popview.findViewById(R.id.mappop_type);
		TextView name=(TextView)m_popview.findViewById(R.id.mappop_name);
		TextView note=(TextView)m_popview.findViewById(R.id.mappop_note);
		ImageButton action=(ImageButton)m_popview.findViewById(R.id.mappop_action);
		
		icon.setVisibility(View.VISIBLE);
		action.setVisibility(View.VISIBLE);
		type.setVisibility(View.VISIBLE);
		note.setVisibility(View.VISIBLE);
		
		// Type "3" gets a fixed icon, and types 1, 2, 4 and 5 get the avatar or the default
		// picture. Any other type keeps whatever icon the bubble showed before.
		if(maplocation.type.equals("3"))
		{
			icon.setImageResource(R.drawable.bg_icon);
			
		}
		else if(maplocation.type.equals("1")||maplocation.type.equals("2")||maplocation.type.equals("4")||maplocation.type.equals("5"))
		{
			icon.setImageResource(R.drawable.avatar_default);
			String avatarUrl="";
			if(maplocation.avatar!=null)
			{
				avatarUrl=maplocation.avatar.picUrl;
			}
			if(avatarUrl!=null&&avatarUrl.length()>0)
			{
				//有头像
				if(RemoteResRefresh.exists(avatarUrl))
				{
					//本地已经缓存了图片
					try
					{
						icon.setImageBitmap(RemoteResRefresh.getpic(avatarUrl));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					mTlrEngine.downloadAvatar(maplocation);
				}
			}
		}

		name.setText(maplocation.nickname);
		String myNote=maplocation.note;
		// A location with a blog shows the blog text instead of its note, except for type "2".
		if(maplocation.blog!=null&&!maplocation.type.equals("2"))
		{
			myNote=maplocation.blog.text;
		}
		if(myNote!=null)
		{
			myNote=myNote.trim();
		}
		// A null, empty or all-whitespace note falls back to the R.string.note placeholder.
		if(myNote!=null&&myNote.length()>0)
			note.setText(myNote);
		else
			note.setText(R.string.note);
		String mytype="";
		if(maplocation.type.equals("2"))
		{
			//自己
            name.setText(getResources().getString(R.string.me)); 
		}
		// The type label is a fixed admin prefix for "3", the location's stype for "4", a fixed
		// local-merchant label for "5", and empty for the rest.
		if(maplocation.type.equals("3"))
		{
			mytype="管理员：";
		}
		else if(maplocation.type.equals("4"))
		{
			mytype=maplocation.stype;
		}
		else if(maplocation.type.equals("5"))
		{
			mytype="当地商家";
		}
		type.setText(mytype);
		action.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				performMapClick(maplocation);
			}
			
		});
	}
	/**
	 * Routing goes in this order: own entry (type "2") opens the personal center; else any
	 * attached blog opens its detail screen; else types "1"/"4" and "5" open CenterOther. For
	 * example, a type "1" user with a blog opens the blog, not the profile. Other types without a
	 * blog do nothing.
	 */
	private void performMapClick(final MapLocation mmapLocation)
	{
		if(mmapLocation.type.equals("2"))
		{
			//自己
			Intent intent=new Intent();
			intent.setClass(PiaoHomepage.this, CenterPersonal.class);
	    	startActivity(intent) ;
		}
		else if(mmapLocation.blog!=null)
		{
			//博客
	    	int blogType=mmapLocation.blog.getType();
			Intent intent=new Intent();
			switch (blogType)
			{
				case ORGANIZEDTOUR:
				{
					BlogOrganizedtourText.blogEngine=mBlogEngine;
					BlogOrganizedtourText.blog=(OrganizedTourBlog)mmapLocation.blog;
					intent.setClass(PiaoHomepage.this, BlogOrganizedtourText.class);
					break;
				}
				case EVALUATION:
				{
					BlogEvaluationText.blogEngine=mBlogEngine;
					BlogEvaluationText.blog=(EvaluationBlog)mmapLocation.blog;
					intent.setClass(PiaoHomepage.this, BlogEvaluationText.class);
					break;
				}
				case CONCESSIONSINFO:
				{
					BlogConcessionsText.blogEngine=mBlogEngine;
					BlogConcessionsText.blog=(ConcessionsInfoBlog)mmapLocation.blog;
					intent.setClass(PiaoHomepage.this, BlogConcessionsText.class);
					break;
				}
				case TRAVEL:
				{
					BlogTravelText.blogEngine=mBlogEngine;
					BlogTravelText.travelblog=(TravelBlog)mmapLocation.blog;
					intent.setClass(PiaoHomepage.this, BlogTravelText.class);
					break;
				}
				case BEFRIEND:
				{
					BlogBefridendText.blogEngine=mBlogEngine;
					BlogBefridendText.blog=(BefriendBlog)mmapLocation.blog;
					intent.setClass(PiaoHomepage.this, BlogBefridendText.class);
					break;
				}
				case FREE:
				{
					BlogFreeText.blogEngine=mBlogEngine;
					BlogFreeText.freeblog=(FreeBlog)mmapLocation.blog;
					intent.setClass(PiaoHomepage.this, BlogFreeText.class);
					break;
				}
			}
	    	startActivity(intent);
		}
		else if(mmapLocation.type.equals("1")||mmapLocation.type.equals("4"))
		{
			//进入好友页面
	    	Intent intent=new Intent();
	    	intent.setClass(PiaoHomepage.this, CenterOther.class);
	    	
	    	// CenterOther reads the keys username, nickname and avatarid; avatarid is null when
	    	// the location has no avatar.
	    	Bundle bundle=new Bundle();
	    	bundle.putString("username", mmapLocation.name);
	    	bundle.putString("nickname", mmapLocation.nickname);
	    	bundle.putString("avatarid", mmapLocation.avatar!=null?mmapLocation.avatar.picUrl:null);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}
		else if(mmapLocation.type.equals("5"))
		{
			//当地商家
	    	Intent intent=new Intent();
	    	intent.setClass(PiaoHomepage.this, CenterOther.class);
	    	
	    	Bundle bundle=new Bundle();
	    	bundle.putString("username", mmapLocation.name);
	    	bundle.putString("nickname", mmapLocation.nickname);
	    	bundle.putString("avatarid", mmapLocation.avatar!=null?mmapLocation.avatar.picUrl:null);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}
	}
	/**
	 * Builds the block-count overlay; tapping a block recenters on that block and zooms in to
	 * street level.
	 */
	private void initMapBlockOverlay()
	{
		m_mapBlockOverlay=new MapBlockOverLay(m_mapview);
		m_mapBlockOverlay.setMapBlockList(m_parsedCountBlocks);
		m_mapBlockOverlay.setOnMapBlockClicListener(new OnMapBlockClickListener()
		{
			public boolean onClick(MapBlock block) {
				if(block!=null)
				{
					float mBlockLength=mTlrEngine.m_blockLength;
					float mBlockWidth=mTlrEngine.m_blockWidth;
					float mCenterLng=mTlrEngine.m_centerLng;
					float mCenterLat=mTlrEngine.m_centerLat;
					// A zero block size means the grid has not been received yet, so the tap is
					// reported as not handled.
					if(mBlockLength==0||mBlockWidth==0)
						return false;
					// Block center in degrees is index × size + grid origin + half a size.
					// Example: x=2, length 0.1, centerLng 100.0 gives 0.2 + 100.0 + 0.05 = 100.25,
					// which becomes about 100250000 in the GeoPoint.
					float lng=block.x*mBlockLength+mCenterLng+mBlockLength/2;
					float lat=block.y*mBlockWidth+mCenterLat+mBlockWidth/2;
					// GeoPoint takes latitude first, both as integer millionths of a degree.
					GeoPoint point=new GeoPoint((int)(lat*1e6), (int)(lng*1e6));
					m_mapview.getController().setCenter(point);
					// Sets level 15 first because changeZoomLevel branches on the level to choose
					// the overlay and the server request.
					m_mapZoomLevel=15;
					changeZoomLevel(m_mapZoomLevel);
				}
				return true;
			}
	        
	    });
	}
	/**
	 * Creates TlrEngine only once and points it at the map, the zoom level and this screen's
	 * observer.
	 */
	private void initEngine()
	{
		if(mTlrEngine==null)
    	{
    		mTlrEngine=new TlrEngine(this);
    	}
    	mTlrEngine.setMapView(m_mapview);
    	mTlrEngine.setMapZoomLevel(m_mapZoomLevel);
    	mTlrEngine.setObserver(m_tlrObserver);
	}
	/**
	 * Creates BlogEngine only once; it reports to the same observer as TlrEngine.
	 */
	private void initBlogEngine()
	{
		if(mBlogEngine==null)
    	{
			mBlogEngine=new BlogEngine(this);
    	}
    	mBlogEngine.setObserver(m_tlrObserver);
	}
	/**
	 * Finds the widgets, fills the blog strip from data the engine already holds, and attaches
	 * every click handler.
	 */
	private void initControl()
	{
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.setParent(2, true);	
		}
		m_mapview=(MapView)findViewById(R.id.map_view);
		//topbar
        m_btnBack=(Button)findViewById(R.id.btn_back);
        m_btnSetStatus=(Button)findViewById(R.id.btn_setstatus);
        m_txtTlrCity=(TextView)findViewById(R.id.text_city);
        m_txtTlrCount=(TextView)findViewById(R.id.text_count);
        m_btnTlrExpand=(ImageButton)findViewById(R.id.tlr_expand);
        
        //mapcontrol
        m_btnMyLocation=(ImageButton)findViewById(R.id.map_mylocation);
        m_btnOnline=(ImageButton)findViewById(R.id.map_online);
        m_btnZoom=(ImageButton)findViewById(R.id.map_zoom);
        m_btnChooseCity=(ImageButton)findViewById(R.id.map_choosecity);
        
        //blogcontrol
        m_flingGallery=(FlingGallery)findViewById(R.id.blogslide);
        m_blogSlideAdapter=new BlogSlideAdapter(this);
        
        //txt
        m_txtTlrCity.setText(SResources.LOCATIONCITY);
        
        //data
        //blog
        if(this.mBlogEngine.tripBloglist!=null)
        {
        	m_blogList.addAll(this.mBlogEngine.tripBloglist);
        }
        m_blogSlideAdapter.setMlist(m_blogList);
        m_flingGallery.setAdapter(m_blogSlideAdapter);
        m_flingGallery.setAutoSwitch(true);
        m_btnBlogExpand=(ImageButton)findViewById(R.id.blog_expand);
        
        m_btnBack.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
            	PiaoHomepage.this.finish();
            }
            
        });
        m_btnSetStatus.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent=new Intent();
                // The compose screen gets the engine through a static field, like the detail
                // screens.
                BlogType.blogEngine=mBlogEngine;
                intent.setClass(PiaoHomepage.this, BlogType.class);
                startActivity(intent);
            }
            
        });
        m_btnTlrExpand.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View arg0)
            {
            	Intent intent=new Intent();
            	intent.setClass(PiaoHomepage.this, TlrListMode.class);
            	// The list-mode screen uses this same TlrEngine, so it sees the users already
            	// loaded here.
            	TlrListMode.m_tlrEngine=PiaoHomepage.this.mTlrEngine;
    			startActivity(intent);
            }
            
        });
        m_btnMyLocation.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
				// With no known user location the button does nothing.
				if(SResources.m_userLocation!=null)//先判断是否为null
				{
					m_mapview.getController().setCenter(SResources.m_userLocation);
					// A programmatic recenter is instant, so the engine is told directly instead
					// of going through the drag timer.
					mTlrEngine.onMapStop();
				 }
				
            }
            
        });
        m_btnOnline.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                	// Hidden mode shows only the online count; otherwise "online/total", e.g. 3 of
                	// 12 shows "3/12".
                	isHide=!isHide;
                	m_mapOverlay.setIsHideOutLineUser(isHide);
                	if(isHide)
                	{
                		int onlineCount=mTlrEngine.mTlrOnlineCount;
                		m_txtTlrCount.setText(""+onlineCount);
                	}
                	else
                	{
                		int count=mTlrEngine.mTlrCount;
                		int onlineCount=mTlrEngine.mTlrOnlineCount;
                		m_txtTlrCount.setText(onlineCount+"/"+count);
                	}
            }
        });
      m_btnZoom.setOnClickListener(new View.OnClickListener()
      {

          public void onClick(View v)
          {
        	  performChangeZoomLevel();
          }
          
      });
      m_btnChooseCity.setOnClickListener(new View.OnClickListener()
      {

          public void onClick(View v)
          {
        	  Intent intent=new Intent();
        	  intent.setClass(PiaoHomepage.this, CityAct.class);
        	  // The chosen city's coordinates come back in onActivityResult.
        	  startActivityForResult(intent, RESULT_CITYSELECT);
          }
          
      });
      m_btnBlogExpand.setOnClickListener(new View.OnClickListener()
      {

          public void onClick(View v)
          {
        	  Intent intent=new Intent();
        	  BlogTrip.blogEngine=mBlogEngine;
        	  intent.setClass(PiaoHomepage.this, BlogTrip.class);
        	  startActivity(intent);
          }
          
      });
      m_flingGallery.setOnItemClickListener(new OnItemClickListener()
      {

          public void onItemClick(ViewGroup flingGallery, View flingGalleryContainer, int position, long index)
          {
        	  // The position indexes m_blogList, the list the strip's adapter shows.
        	  BlogBase temblog=m_blogList.get(position);
        	  int blogType=temblog.getType();
        	  Intent intent=new Intent();
        	  switch (blogType)
			  {
        	  	case ORGANIZEDTOUR:
        	  	{
        	  		BlogOrganizedtourText.blogEngine=mBlogEngine;
        	  		BlogOrganizedtourText.blog=(OrganizedTourBlog)temblog;
        	  		intent.setClass(PiaoHomepage.this, BlogOrganizedtourText.class);
        	  		break;
        	  	}
        	  	case EVALUATION:
        	  	{
        	  		BlogEvaluationText.blogEngine=mBlogEngine;
        	  		BlogEvaluationText.blog=(EvaluationBlog)temblog;
        	  		intent.setClass(PiaoHomepage.this, BlogEvaluationText.class);
        	  		break;
        	  	}
        	  	case CONCESSIONSINFO:
        	  	{
        	  		BlogConcessionsText.blogEngine=mBlogEngine;
        	  		BlogConcessionsText.blog=(ConcessionsInfoBlog)temblog;
        	  		intent.setClass(PiaoHomepage.this, BlogConcessionsText.class);
        	  		break;
        	  	}
        	  	case TRAVEL:
        	  	{
        	  		BlogTravelText.blogEngine=mBlogEngine;
        	  		BlogTravelText.travelblog=(TravelBlog)temblog;
        	  		intent.setClass(PiaoHomepage.this, BlogTravelText.class);
        	  		break;
        	  	}
        	  	case BEFRIEND:
        	  	{
        	  		BlogBefridendText.blogEngine=mBlogEngine;
        	  		BlogBefridendText.blog=(BefriendBlog)temblog;
        	  		intent.setClass(PiaoHomepage.this, BlogBefridendText.class);
        	  		break;
        	  	}
        	  	case FREE:
        	  	{
        	  		BlogFreeText.blogEngine=mBlogEngine;
        	  		BlogFreeText.freeblog=(FreeBlog)temblog;
        	  		intent.setClass(PiaoHomepage.this, BlogFreeText.class);
        	  		break;
        	  	}
			}
        	  startActivity(intent);
          }
          
      });
	}

	/**
	 * Opens a single-choice dialog of three zoom levels; the current level is pre-checked when it
	 * matches a TlrEngine level constant, otherwise nothing is checked (-1).
	 */
	private void performChangeZoomLevel()
	{
		int which=-1;
		int curLevel=m_mapview.getZoomLevel();
		if(curLevel==TlrEngine.MAP_PROVINCE)
		{
			which=0;
		}
		else if(curLevel==TlrEngine.MAP_CITY)
		{
			which=1;
		}
		else if(curLevel==TlrEngine.MAP_STREET)
		{
			which=2;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("缩放级别").setSingleChoiceItems(R.array.array_map_zoom_level,
                which,
                new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Rows 0, 1 and 2 map to levels 9, 12 and 15, and the map changes only
                    	// when the choice differs from the current level.
                    	int tem=m_mapZoomLevel;
                    	if(whichButton==0)
                    	{
                    		m_mapZoomLevel=9;
                    	}
                    	else if(whichButton==1)
                    	{
                    		m_mapZoomLevel=12;
                    	}
                    	else if(whichButton==2)
                    	{
                    		m_mapZoomLevel=15;
                    	}
        				if(tem!=m_mapZoomLevel)
                    	{
                    		changeZoomLevel(m_mapZoomLevel);
                    	}
                        dialog.dismiss();
                    }

              }).setNegativeButton("返回", new DialogInterface.OnClickListener()
      {

          public void onClick(DialogInterface dialog, int which)
          {
              dialog.dismiss();
          }
      });
		Dialog dialog=builder.create();
		dialog.show();
	}
	/**
	 * Makes the map interactive, sets the start zoom and center, and installs the touch handling,
	 * the marker overlay and the hidden bubble.
	 */
	private void initMapView()
	{
		//init mapview
		m_mapview.setFocusable(true);
		m_mapview.setClickable(true);
        m_mapview.setFocusableInTouchMode(true);
        m_mapview.getController().setZoom(m_mapZoomLevel);
        if(SResources.m_userLocation!=null)//先判断是否为null
        {
            // Fixed fallback center used when no user location is known.
            m_mapview.getController().setCenter(SResources.m_userLocation);
        }
        else
        {
            //默认中心点
            m_mapview.getController().setCenter(new GeoPoint(39799800, 116406997));
        }
        m_mapview.setOnTouchListener(new View.OnTouchListener()
        {

            public boolean onTouch(View arg0, MotionEvent arg1)
            {
            	boolean ret = false;
            	// Any touch on the map hides the bubble.
            	if(m_popview!=null)m_popview.setVisibility(View.GONE);
            	if(gestureDetector.onTouchEvent(arg1)){
    				m_mapview.onTouchEvent(arg1);
    				ret = true;
    			}else{
    				ret = false;
    			}
            	return ret;
            }
        });
        // Only the marker overlay is attached at start; changeZoomLevel swaps overlays later.
        m_mapview.getOverlays().add(m_mapOverlay);
        
        //init popview
        m_popview=View.inflate(this, R.layout.map_popview, null);
        //81: bottom | center horizontal
        m_mapview.addView(m_popview, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,81));
	}
	/**
	 * Each call clears all overlays. At street level it adds the marker overlay and requests
	 * users; at city level it adds the block overlay and requests counts; any other level leaves
	 * the map bare.
	 */
	private void changeZoomLevel(int level)
	{
		// Uses the field; every caller has already set m_mapZoomLevel to the level it passes.
		m_mapview.getController().setZoom(m_mapZoomLevel);
		//request has datas from server
		mTlrEngine.setMapZoomLevel(level);
		if(level==TlrEngine.MAP_STREET)
    	{
			//加载location,并启动线程访问服务器
			m_mapview.getOverlays().clear();
			m_mapview.getOverlays().add(m_mapOverlay);
    		mTlrEngine.RequestMapTlr();
    	}
    	else if(level==TlrEngine.MAP_CITY)
    	{
    		//加载count，并启动线程访问服务
    		m_mapview.getOverlays().clear();
    		// Grid geometry is given to the block overlay before it is attached, so it draws with
    		// the engine's current grid.
    		m_mapBlockOverlay.setCenterSize(mTlrEngine.m_centerLng, mTlrEngine.m_centerLat, mTlrEngine.m_blockLength, mTlrEngine.m_blockWidth);
			m_mapview.getOverlays().add(m_mapBlockOverlay);
			mTlrEngine.RequestMapTlrCount();
    	}
    	else
    	{
    		m_mapview.getOverlays().clear();
    	}
	}
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
    /**
     * The first scroll records the center and samples it every 500 ms; later scrolls do nothing
     * while tracking runs.
     */
    private void onMapStop()
    {
        if(m_timer == null)
        {   m_preMapCenter = m_mapview.getMapCenter();
        	m_curmapCenter=m_preMapCenter;
            m_timer = new Timer();
            m_timer.scheduleAtFixedRate(new MyTask(), 500, 500);
        }
    }
    private void stopTimer()
    {
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }
    /**
     * Runs on the Timer thread. When two samples 500 ms apart match, the drag is over: tracking
     * ends and the engine is told. The engine is notified about 500 to 1000 ms after the last
     * movement.
     */
    private class MyTask extends TimerTask 
    {
        @Override
        public void run()
        {
        	GeoPoint temMapCenter=m_mapview.getMapCenter();
            if(m_curmapCenter.getLatitudeE6() == temMapCenter.getLatitudeE6()
                        && m_curmapCenter.getLongitudeE6() == temMapCenter.getLongitudeE6())
            {
            	// Clearing m_timer lets the next scroll start fresh tracking.
            	stopTimer();
            	mTlrEngine.onMapStop();
            }
            else
            {
            	m_curmapCenter=temMapCenter;
            }
        }
    }
    /**
     * Recenters on the city picked in CityAct; coordinates arrive in degrees, and both being 0.0
     * is treated as no coordinates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == RESULT_CITYSELECT && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            if(bundle != null)
            {
                double lng=bundle.getDouble("citylng");
                double lat=bundle.getDouble("citylat");
                if(lng != 0.0 ||lat != 0.0)
                {
                	GeoPoint location=new GeoPoint((int)(lat * 1E6),(int)(lng*1E6));
                    m_mapview.getController().setCenter(location);
                    mTlrEngine.onMapStop();
                }
            }
        }
    } 

    /**
     * Shared observer for both engines; commands from either one are dispatched here.
     */
    private EngineObserver m_tlrObserver=new EngineObserver()
	{
		public void NotifyDataResult(int command) {
			switch (command) {
			case TlrEngine.CMD_GETMAPTLR :
			{
				// Only the first user result recenters on the user, so later refreshes keep the
				// user's panning.
				if(isFirst && SResources.m_userLocation !=null && m_mapview != null)
				{
					m_mapview.getController().setCenter(SResources.m_userLocation);
					isFirst = false;
				}
				if(mTlrEngine!=null)
	        	{
	            	int count=mTlrEngine.mTlrCount;
	            	int onlineCount=mTlrEngine.mTlrOnlineCount;
	            	m_txtTlrCount.setText(onlineCount+"/"+count);
	        	}
	        	if(m_mapview!=null)
	        	{
	        		m_mapview.postInvalidate();
	        	}
				break;
			}
			case TlrEngine.CMD_GETMAPTLRCOUNT :
			{
				//重新画
				m_mapBlockOverlay.setCenterSize(mTlrEngine.m_centerLng, mTlrEngine.m_centerLat, mTlrEngine.m_blockLength, mTlrEngine.m_blockWidth);
				m_mapview.postInvalidate();
				break;
			}
			case TlrEngine.CMD_REFRESHTLRAVATAR :
			{
				// Only a visible bubble is updated, using the last selected location; a cache miss
				// is left alone.
				if(m_popview!=null)
				{
					if(m_popview.getVisibility()!=View.GONE)
					{
				    	ImageView icon=(ImageView)m_popview.findViewById(R.id.mappop_icon);
				    	String avatarUrl="";
				    	if(m_curMapLocation!=null&&m_curMapLocation.avatar!=null)
				    	{
				    		avatarUrl=m_curMapLocation.avatar.picUrl;
				    	}
						if(avatarUrl!=null&&avatarUrl.length()>0)
						{
							//有头像
							if(RemoteResRefresh.exists(avatarUrl))
							{
								//本地已经缓存了图片
								try
								{
									icon.setImageBitmap(RemoteResRefresh.getpic(avatarUrl));
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				break;
			
			}
			case BlogEngine.MSGWHAT_TRIPPIAOBO :
			{
        		// An empty or null result keeps the current strip; otherwise the strip is rebuilt
        		// with the first 10 posts at most.
        		if(mBlogEngine.tripBloglist!=null&&mBlogEngine.tripBloglist.size()>0)
                {
        			int tripBlogCount=10;
            		m_blogList.clear();
            		if(mBlogEngine.tripBloglist.size()>tripBlogCount)
                	{	
                		for(int i=0;i<tripBlogCount;i++)
                		{
                			m_blogList.add(mBlogEngine.tripBloglist.get(i));
                		}
                	}	
                	else
                	{
                		m_blogList.addAll(mBlogEngine.tripBloglist);
                	}
            		m_blogSlideAdapter.notifyDataSetChanged();
                }
				break;
			}
			case BlogEngine.REFRESH_TRIPPIAOBO:
			{
				// Posts are unchanged; only their content is redrawn.
				m_blogSlideAdapter.notifyDataSetChanged();
				break;
			}
			
			}
		}

		public void NotifyDataProcess(int i, int j) {
			
		}
	};
	/**
	 * Reads both engines into locals and does nothing if either is null, as after onDestroy. Blog
	 * posts load before users.
	 */
	private class InitDataThread extends Thread
	{
        @Override
        public void run()
        {
        	BlogEngine blogEngine = mBlogEngine;
        	TlrEngine tlrEngine = mTlrEngine;
        	if (blogEngine == null || tlrEngine == null)
        		return;
        	blogEngine.initTripPiaobo();
        	tlrEngine.initTlrList();
        }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The same engine objects are handed to other screens, so this screen registers its
		// observer again each time it returns to the front.
		if(mTlrEngine!=null)
    	{
    		mTlrEngine.setObserver(m_tlrObserver);
    	}
    	if(this.mBlogEngine!=null)
    	{
    		this.mBlogEngine.setObserver(m_tlrObserver);
    	}
    	
    	//data
        //blog
    	List<BlogBase> temBlogList=this.mBlogEngine.tripBloglist;
		m_blogList.clear();
        int tripBlogCount=10;
		if(temBlogList.size()>tripBlogCount)
    	{	
    		for(int i=0;i<tripBlogCount;i++)
    		{
    			m_blogList.add(temBlogList.get(i));
    		}
    	}	
    	else
    	{
    		m_blogList.addAll(temBlogList);
    	}
    	m_blogSlideAdapter.notifyDataSetChanged();
	}
	/**
	 * Stops drag tracking and detaches from both engines, so no later callbacks reach this screen.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//unbind service
		MBottomBar mb=(MBottomBar)findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.unBindService();
		}
  	
    	stopTimer();
    	m_tlrObserver = null;
    	if(mTlrEngine!=null)
    	{
    		mTlrEngine.setObserver(null);
    	}
    	if(mBlogEngine!=null)
    	{
    		mBlogEngine.setObserver(null);
    	}
    	mTlrEngine=null;
    	mBlogEngine=null;
  	}
}
