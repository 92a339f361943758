/*
 * Runs the app's home screen. It builds the views and fills them from whatever a HomeEngine
 * already holds. It then starts a background thread that asks the engine to load each section, and
 * repaints a section each time the engine reports a result through an observer. The engine must be
 * created and given the observer before any view is filled, and the views must exist before any
 * data is bound. Clicks open list or detail screens, passing the chosen item through a static
 * field of the target screen or through intent extras, or open web pages through a redirect URL.
 * Back asks before quitting, and quitting stops MessageService.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import txke.adapter.BulletinAdapter;
import txke.control.GridViewAdapter;
import txke.control.HuodongDialog;
import txke.control.MBottomBar;
import txke.control.PageSlide_extendView;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.Huodong;
import txke.entity.LowPriceFlight;
import txke.entity.LowPriceFlights;
import txke.entity.LowPriceFlightsList;
import txke.entity.OrganizedTourBlog;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TBulletin;
import txke.entity.TravelBlog;
import txke.flinggallery.BlogSlideHomeAdapter;
import txke.flinggallery.FlingHomeGallery;
import txke.flinggallery.OnItemClickListener;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.HomeEngine;
import txke.listener.OnClickViewFlipperListener;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.weather.TWeather;

public class Home extends Activity implements View.OnClickListener {
	/**
	 * Type codes returned by BlogBase.getType(). The gallery click handler maps each code to its
	 * detail screen and casts the blog to the matching subclass.
	 */
	private static final int ORGANIZEDTOUR = 1;
	private static final int EVALUATION = 2;
	private static final int CONCESSIONSINFO = 3;
	private static final int TRAVEL = 4;
	private static final int BEFRIEND = 5;
	private static final int FREE = 6;

	private ListView listview_txkeinfo;
	private GridView gridview;

	private TextView txt_city;
	private TextView txt_weather;

	private TextView txt_minNum;
	private TextView txt_maxNum;

	private Huodong mHuodong;

	private TabHost tabHost;

	private ImageView img_t;

	private BlogSlideHomeAdapter m_blogSlideAdapter;

	private FlingHomeGallery m_flingGallery;

	private ImageView[] iv_ads1;
	private List<TAd> ads1;
	private List<TAd> ads2;

	private PageSlide_extendView slide_special;
	private Button btn_organizedtour;
	private Button btn_evalution;
	private Button btn_travel;
	private Button btn_befriend;
	private Button btn_concessioninfo;
	private Button btn_free;
	private Button btn_reclines;
	private Button btn_recHotel;

	private LinearLayout lin_bullet1;
	private LinearLayout lin_bullet2;


	private ImageView iv_ad2;
	
	private ImageView img_logo;


	private HomeEngine homeengine;

	private ScrollView mscrollView;

	/**
	 * Per-category blog counts from the engine, read by index in initBlogType: 0 organized tour, 1
	 * evaluation, 2 concession info, 3 travel, 4 befriend, 5 free.
	 */
	private String[] blogSortNum;

	private SpecialList specials;

	private LowPriceFlightsList lpfList;

	private BulletinAdapter bulletinAdapter;

	private GridViewAdapter m_gridAdapter;

	private List<LowPriceFlights> priceflightslist;

	/**
	 * Flattened grid rows built by initRecFlightData: one header map per route, followed by one
	 * map per fare of that route.
	 */
	private ArrayList<HashMap<String, Object>> m_hashList;
	private List<BlogBase> bloglist;

	private List<TBulletin> bulletins;

	private TWeather weather;

	/**
	 * Set by handleUpdata and read again when the update dialog's buttons are pressed.
	 */
	String m_updateLink = null;
	String force = null;

	private SharedPreferences mConfig;

	/**
	 * True once the activity dialog has been shown today, either from the stored date at startup
	 * or after showHuodong. Only the automatic display on MSGWHAT_HUODONG checks it.
	 */
	private boolean isHasShowHuodong = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Opens the per-user preferences mConfig, which showHuodong later writes to, so it must
		// run before any engine data arrives.
		isHasShowHuodong();

		m_blogSlideAdapter = new BlogSlideHomeAdapter(this);
		m_gridAdapter = new GridViewAdapter(this);
		bulletinAdapter = new BulletinAdapter(this);

		priceflightslist = new ArrayList<LowPriceFlights>();

		m_hashList = new ArrayList<HashMap<String, Object>>();

		ads1 = new ArrayList<TAd>();
		ads2 = new ArrayList<TAd>();

		// The observer is attached before the engine's fields are read and before the loader
		// thread starts, so no result notification is missed.
		homeengine = new HomeEngine(this);
		initEngine();
		weather = homeengine.weather;
		bloglist = new ArrayList<BlogBase>();

		// Later notifications repaint specials, flights and bulletins from these same references,
		// which are not re-read from the engine. Weather, blogs, counts, ads and the activity are
		// re-read each time.
		specials = homeengine.specials;

		lpfList = homeengine.lowpriceflightslist;

		bulletins = homeengine.bulletins;

		// initControl must come first, because initData writes into the views it looks up.
		initControl();

		initData();

		// The first paint above uses whatever the engine already holds. The thread then loads each
		// section, and each finished load arrives in m_observer.
		InitDataThread dataThread = new InitDataThread();
		dataThread.start();

		// Checks the version descriptor in SResources.X_newVersion. With isAuto true, an
		// up-to-date result shows no toast.
		handleUpdata(SResources.X_newVersion, true);

	}

	/**
	 * Sets isHasShowHuodong when the stored show time falls on today's date, compared as
	 * yyyy-MM-dd strings in the default time zone, so the activity dialog opens by itself at most
	 * once per calendar day per user. A stored 0 (never shown) leaves the flag false. Example: a
	 * time stored at 23:50 yesterday and a start at 00:10 give different date strings, so the
	 * dialog may show again.
	 */
	private void isHasShowHuodong() {
		String configname = "config_" + SResources.userinfo.getUsername();
		mConfig = getSharedPreferences(configname, Context.MODE_PRIVATE);
		long lastShowTime = mConfig.getLong("huodongshowtime", 0);
		if (lastShowTime > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String now = formatter.format(curDate);

			Date lastDate = new Date(lastShowTime);
			String last = formatter.format(lastDate);
			if (now != null && last != null && now.equals(last)) {
				isHasShowHuodong = true;
			}
		}
	}

	private void initEngine() {
		homeengine.setObserver(m_observer);

	}

	/**
	 * 注册的参数回调
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataProcess(int taskID, int iParam) {

		}

		// Called with the message id of each finished engine task, and each branch repaints only
		// its own section. Most branches read the ScrollView's visible rect before changing
		// adapters or layout, then scroll back to its left and top, restoring the offset the user
		// had.
		@Override
		public void NotifyDataResult(int msgid) {
			if (msgid == HomeEngine.MSGWHAT_WEATHER) { // 天气
				setWeather();

			} else if (msgid == HomeEngine.MSGWHAT_PIAIBO) { // 博客列表
				if (homeengine.bloglist != null
						&& homeengine.bloglist.size() > 0) {
					Rect rect = new Rect();
					mscrollView.getLocalVisibleRect(rect);
					bloglist.clear();
					// Only the first ten engine blogs go into the gallery. For example, 14 loaded
					// blogs give entries 0 through 9. initData applies the same cap.
					if (homeengine.bloglist.size() > 10) {
						for (int i = 0; i < 10; i++) {
							bloglist.add(homeengine.bloglist.get(i));
						}
					} else
						bloglist.addAll(homeengine.bloglist);
					m_blogSlideAdapter.notifyDataSetChanged();
					mscrollView.scrollTo(rect.left, rect.top);

				}

			} else if (msgid == HomeEngine.MSGWHAT_NEWBLOGCOUNT) { // 博客分类数量
				blogSortNum = homeengine.blogSortNum;
				initBlogType();
			} else if (msgid == HomeEngine.MSGWHAT_SPRCIAL) { // 特产
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				initSpecialSlide();
				mscrollView.scrollTo(rect.left, rect.top);
			} else if (msgid == HomeEngine.MSGWHAT_FLIGHT) { // 特价机票
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				initGrid();
				mscrollView.scrollTo(rect.left, rect.top);
			} else if (msgid == HomeEngine.MSGWHAT_BULLETIN) { // 公告
				if (bulletins != null && bulletins.size() > 0) {
					lin_bullet1.setVisibility(View.VISIBLE);
					lin_bullet2.setVisibility(View.VISIBLE);
					Rect rect = new Rect();
					mscrollView.getLocalVisibleRect(rect);
					// The list height is 50 per bulletin minus one. For example, 3 bulletins give
					// a height of 149.
					listview_txkeinfo.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, bulletins.size() * 50-1));
					bulletinAdapter.notifyDataSetChanged();
					mscrollView.scrollTo(rect.left, rect.top);
				} else {
					lin_bullet1.setVisibility(View.GONE);
					lin_bullet2.setVisibility(View.GONE);
				}

			} else if (msgid == HomeEngine.MSGWHAT_HUODONG) { // 活动
				mHuodong = homeengine.mHuodong;
				// The automatic display happens at most once per day. The logo click in onClick
				// calls showHuodong without checking this flag.
				if (!isHasShowHuodong) {
					showHuodong();
				}

			}

			else if (msgid == HomeEngine.MSGWHAT_AD) { // 广告
				// When an ad slot has ads, its list is handed to the engine's refreshTAdPicture.
				// The REFRESH_AD branch below then repaints both slots through RemoteResRefresh.
				if (refreshAD1())
					homeengine.refreshTAdPicture(ads1);
				if (refreshAD2())
					homeengine.refreshTAdPicture(ads2);
			} else if (msgid == HomeEngine.REFRESH_PIAOBO) { // 博客图片
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				m_blogSlideAdapter.notifyDataSetChanged();
				mscrollView.scrollTo(rect.left, rect.top);
			} else if (msgid == HomeEngine.REFRESH_SPECIAL) { // 特产图片
				Rect rect = new Rect();
				mscrollView.getLocalVisibleRect(rect);
				slide_special.getVf().notifyDataSetChanged();
				mscrollView.scrollTo(rect.left, rect.top);
			}else if(msgid==HomeEngine.REFRESH_AD){ // 广告图片
				refreshAD1Picture();
				refreshAD2Picture();
			}

		}

	};

	/**
	 * 点击事件实现
	 * */
	@Override
	public void onClick(View v) {

		// Each category button opens its list screen. The two search buttons append a fixed
		// keyword to a query URL, wrap it with UiUtils.buildRedirectUrl and open it with
		// ACTION_VIEW.
		if (v == btn_organizedtour) {
			Intent intent = new Intent();
			intent.setClass(Home.this, BlogOrganizedtour.class);
			startActivity(intent);
		} else if (v == btn_evalution) {
			Intent intent = new Intent();
			intent.setClass(Home.this, BlogEvaluation.class);
			startActivity(intent);
		} else if (v == btn_travel) {
			Intent intent = new Intent();
			intent.setClass(Home.this, BlogTravel.class);
			startActivity(intent);
		} else if (v == btn_befriend) {
			Intent intent = new Intent();
			intent.setClass(Home.this, BlogBefriend.class);
			startActivity(intent);
		} else if (v == btn_concessioninfo) {
			Intent intent = new Intent();
			intent.setClass(Home.this, BlogConcessions.class);
			startActivity(intent);
		} else if (v == btn_free) {
			Intent intent = new Intent();
			intent.setClass(Home.this, BlogFree.class);
			startActivity(intent);
		} else if (v == btn_reclines) {
			String url="http://s.m.taobao.com/search.htm?q=";
			try {
				// The keyword is URL-encoded as UTF-8 before it is appended to the query string.
				url+=URLEncoder.encode("旅游线路", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(url!=null&&url.length()>1)
			{
				url=UiUtils.buildRedirectUrl(url);
				Intent myIntent=new Intent("android.intent.action.VIEW",Uri.parse(url));
				startActivity(myIntent);
				
			}
			

		}  else if (v == btn_recHotel) {
			String url="http://s.m.taobao.com/search.htm?q=";
			try {
				url+=URLEncoder.encode("客栈", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(url!=null&&url.length()>1)
			{
				url=UiUtils.buildRedirectUrl(url);
				Intent myIntent=new Intent("android.intent.action.VIEW",Uri.parse(url));
				startActivity(myIntent);
				
			}
		}else if(v==img_logo)
		{
			// The logo opens the activity dialog on demand. showHuodong still shows nothing when
			// no activity is loaded or its due time has passed.
			showHuodong();
		}

	}

	/**
	 * Looks up every view, wires the click listeners and builds the two-tab host. initData and
	 * every observer branch use these fields, so this must run first.
	 */
	public void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(1, true);
		}
		img_logo=(ImageView)findViewById(R.id.img_logo);
		img_logo.setOnClickListener(this);
		
		btn_reclines = (Button) findViewById(R.id.btn_recline);
		btn_reclines.setOnClickListener(this);
		btn_recHotel = (Button) findViewById(R.id.btn_rechotel);
		btn_recHotel.setOnClickListener(this);

		mscrollView = (ScrollView) findViewById(R.id.scrollview);

		// Three views for ad slot 1. Slot 2 uses the single iv_ad2.
		iv_ads1 = new ImageView[3];

		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_weather = (TextView) findViewById(R.id.txt_weather);
		img_t = (ImageView) findViewById(R.id.img_t);

		txt_minNum = (TextView) findViewById(R.id.txt_minNum);
		txt_maxNum = (TextView) findViewById(R.id.txt_maxNum);

		m_flingGallery = (FlingHomeGallery) findViewById(R.id.bloglist);

		iv_ads1[0] = (ImageView) findViewById(R.id.imgview_ad1);
		iv_ads1[1] = (ImageView) findViewById(R.id.imgview_ad2);
		iv_ads1[2] = (ImageView) findViewById(R.id.imgview_ad3);
		iv_ad2 = (ImageView) findViewById(R.id.imgview_ad4);

		btn_organizedtour = (Button) findViewById(R.id.btn_organizedtour);
		btn_evalution = (Button) findViewById(R.id.btn_evalution);
		btn_travel = (Button) findViewById(R.id.btn_travel);
		btn_befriend = (Button) findViewById(R.id.btn_befriend);
		btn_concessioninfo = (Button) findViewById(R.id.btn_concessioninfo);
		btn_free = (Button) findViewById(R.id.btn_free);

		lin_bullet1 = (LinearLayout) findViewById(R.id.lin_bullet1);
		lin_bullet2 = (LinearLayout) findViewById(R.id.lin_bullet2);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before tabs can be added to a TabHost that is looked up from a
		// layout rather than hosted by a TabActivity.
		tabHost.setup();

		LayoutInflater inflater_tab1 = LayoutInflater.from(this);
		// Both tab layouts are inflated into the tab content frame, so setContent can find
		// slide_eval and gridview by id.
		inflater_tab1.inflate(R.layout.tab_evaluation, tabHost
				.getTabContentView());
		inflater_tab1.inflate(R.layout.tab_flight, tabHost.getTabContentView());

		tabHost
				.addTab(tabHost.newTabSpec("tab_evaluation").setIndicator("地方特产")
						.setContent(R.id.slide_eval));
		tabHost.addTab(tabHost.newTabSpec("tab_flight").setIndicator("特价机票")
				.setContent(R.id.gridview));

		TabWidget tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(
				R.drawable.tab_left_selector);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(
				R.drawable.tab_right_selector);
		tabWidget.setCurrentTab(0);

		// Restyles each tab indicator: 50 high, icon hidden, title centred, with a colour selector
		// and text size 16.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			RelativeLayout tabItem = (RelativeLayout) tabWidget.getChildAt(i);
			ViewGroup.LayoutParams lp = tabItem.getLayoutParams();
			lp.height = 50;
			tabItem.setLayoutParams(lp);
			tabItem.findViewById(android.R.id.icon).setVisibility(View.GONE);
			tabItem.setGravity(Gravity.CENTER);
			TextView tv = (TextView) tabItem.findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(
					R.drawable.text_selector));
			tv.setTextSize(16);
			try {
				Field mBottomLeftStrip;
				Field mBottomRightStrip;
				// TabWidget's private strip fields have different names up to API 7 and after it,
				// so the name is chosen from Build.VERSION.SDK. Both strips are then set to a
				// transparent drawable by reflection. Any failure is only logged and leaves the
				// default strips.
				if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 7) {
					mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
							"mBottomLeftStrip");
					mBottomRightStrip = tabWidget.getClass().getDeclaredField(
							"mBottomRightStrip");
				} else {
					mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
							"mLeftStrip");
					mBottomRightStrip = tabWidget.getClass().getDeclaredField(
							"mRightStrip");
				}
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget,getResources().getDrawable(
						R.color.trans));
				mBottomRightStrip.set(tabWidget,getResources().getDrawable(
						R.color.trans));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		slide_special = (PageSlide_extendView) findViewById(R.id.slide_eval);

		// The slide reports the clicked position, which indexes specials.getSpecials().
		// SpecialDetail reads the chosen item from its static detail field, set before
		// startActivity.
		slide_special.setListener(new OnClickViewFlipperListener() {

			@Override
			public void onClickListener(int index) {
				Intent intent = new Intent();
				SpecialDetail.detail = specials.getSpecials().get(index);
				intent.setClass(Home.this, SpecialDetail.class);
				startActivity(intent);
			}
		});

		gridview = (GridView) findViewById(R.id.gridview);
		listview_txkeinfo = (ListView) findViewById(R.id.listview_txkeinfo);

		btn_organizedtour.setOnClickListener(this);
		btn_evalution.setOnClickListener(this);
		btn_travel.setOnClickListener(this);
		btn_befriend.setOnClickListener(this);
		btn_concessioninfo.setOnClickListener(this);
		btn_free.setOnClickListener(this);

		// The index is a position in the capped bloglist. Each detail screen receives its blog
		// through a static field that is set before startActivity.
		m_flingGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ViewGroup parent, View item, int index,
					long arg3) {
				BlogBase temblog = bloglist.get(index);
				int type = temblog.getType();
				Intent intent = new Intent();
				switch (type) {
				case ORGANIZEDTOUR:
					BlogOrganizedtourText.blog = (OrganizedTourBlog) temblog;
					intent.setClass(Home.this, BlogOrganizedtourText.class);
					break;
				case EVALUATION:
					BlogEvaluationText.blog = (EvaluationBlog) temblog;
					intent.setClass(Home.this, BlogEvaluationText.class);
					break;
				case CONCESSIONSINFO:
					BlogConcessionsText.blog = (ConcessionsInfoBlog) temblog;
					intent.setClass(Home.this, BlogConcessionsText.class);

					break;
				case TRAVEL:
					BlogTravelText.travelblog = (TravelBlog) temblog;
					intent.setClass(Home.this, BlogTravelText.class);
					break;
				case BEFRIEND:
					BlogBefridendText.blog = (BefriendBlog) temblog;
					intent.setClass(Home.this, BlogBefridendText.class);

					break;
				case FREE:
					BlogFreeText.freeblog = (FreeBlog) temblog;
					intent.setClass(Home.this, BlogFreeText.class);
					break;

				default:
					break;
				}
				startActivity(intent);
			}
		});

		// The ad views are resized by UiUtils.adjustImageView before any picture is set.
		UiUtils.adjustImageView(this, iv_ads1[0], 0, 0);
		UiUtils.adjustImageView(this, iv_ads1[1], 0, 0);
		UiUtils.adjustImageView(this, iv_ads1[2], 0, 0);

		UiUtils.adjustImageView(this, iv_ad2, 0, 0);

	}

	/**
	 * 数据初始化开始
	 * */
	public void initData() {
		/**
		 * 两个推荐淘宝
		 */
		initRecTaobao();

		// Fills every section once from what the engine already holds, the same way the observer
		// does for each section, then restores the scroll position captured here.
		Rect rect = new Rect();
		mscrollView.getLocalVisibleRect(rect);
		if (homeengine.bloglist != null && homeengine.bloglist.size() > 0) {
			bloglist.clear();
			if (homeengine.bloglist.size() > 10) {
				for (int i = 0; i < 10; i++) {
					bloglist.add(homeengine.bloglist.get(i));
				}
			} else
				bloglist.addAll(homeengine.bloglist);
		}

		// The gallery adapter is given bloglist here. The observer later refills this list in
		// place and calls notifyDataSetChanged.
		m_blogSlideAdapter.setMlist(bloglist);
		m_flingGallery.setAdapter(m_blogSlideAdapter);
		m_flingGallery.setAutoSwitch(true);
		initGrid();

		bulletinAdapter.setStrList(bulletins);
		listview_txkeinfo.setAdapter(bulletinAdapter);
		listview_txkeinfo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The position indexes the engine's bulletins list. BulletinDetail reads
						// the chosen bulletin from its static CurBulletin field.
						BulletinDetail.CurBulletin = bulletins.get(arg2);
						Intent intent = new Intent();
						intent.setClass(Home.this, BulletinDetail.class);
						startActivity(intent);
					}
				});

		if (bulletins != null && bulletins.size() > 0) {
			lin_bullet1.setVisibility(View.VISIBLE);
			lin_bullet2.setVisibility(View.VISIBLE);
			listview_txkeinfo.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, bulletins.size() * 50-1));
		} else {
			lin_bullet1.setVisibility(View.GONE);
			lin_bullet2.setVisibility(View.GONE);
		}

		setWeather();
		initSpecialSlide();

		blogSortNum = homeengine.blogSortNum;
		initBlogType();
		if (refreshAD1())
			homeengine.refreshTAdPicture(ads1);
		if (refreshAD2())
			homeengine.refreshTAdPicture(ads2);

		mscrollView.scrollTo(rect.left, rect.top);

	}

	/**
	 * Labels the two search buttons with a random count from 110 to 149. Math.random()*40
	 * truncates to 0..39, and then 110 is added.
	 */
	private void initRecTaobao() {
		int linerandom = (int) (Math.random() * 40) + 110;
		btn_reclines.setText("特价线路\n(" + linerandom + ")");

		int hotelrandom = (int) (Math.random() * 40) + 110;
		btn_recHotel.setText("精品客栈\n(" + hotelrandom + ")");

	}

	/**
	 * Rebuilds the flight rows from lpfList and binds a fresh adapter on each call. If there are
	 * no rows, the new adapter gets no list.
	 */
	public void initGrid() {
		initRecFlightData();
		m_gridAdapter = new GridViewAdapter(this);
		if (m_hashList != null && m_hashList.size() > 0)
			m_gridAdapter.setObjectList(m_hashList);
		gridview.setAdapter(m_gridAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int arg2, // The position of the view in the adapter
					long arg3 // The row id of the item that was clicked
			) {
				HashMap<String, Object> item = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);
				// Header rows carry a "city" key and are ignored. Only fare rows, which hold
				// fromcity, tocity and date, start a search.
				if (!item.containsKey("city")) {
					String start = item.get("fromcity").toString();
					String end = item.get("tocity").toString();
					String date = item.get("date").toString();
					searchFlight(start, end, date);
				}
			}
		});

	}

	/**
	 * Flattens lpfList into m_hashList. Each route adds a header map (tocity, fromcity, empty
	 * city), then one map per fare (price, date, both cities, empty details). Example: a route
	 * with two fares adds three rows. A null lpfList leaves the earlier rows unchanged.
	 */
	private void initRecFlightData() {

		if (lpfList != null) {
			priceflightslist.clear();
			m_hashList.clear();
			priceflightslist.addAll(lpfList.getLowPriceFlights());
			for (LowPriceFlights item : priceflightslist) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tocity", item.getToCity());
				map.put("fromcity", item.getFromCtiy());
				map.put("city", "");
				m_hashList.add(map);
				for (LowPriceFlight flight : item.getLowprices()) {
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("price", flight.getPrice());
					map1.put("date", flight.getDate());
					map1.put("tocity", item.getToCity());
					map1.put("fromcity", item.getFromCtiy());
					map1.put("details", "");
					m_hashList.add(map1);

				}
			}

		}
	}

	/**
	 * Rejects an empty city first and then an empty date, each with a toast. Otherwise it passes
	 * the three values to FlightSearchList as the citystart, cityend and date extras.
	 */
	private void searchFlight(String start, String end, String date) {
		if (start == null || start.length() < 1 || end == null
				|| end.length() < 1) {

			Toast.makeText(this, "出发城市或者到达城市不能为空！！！", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (date == null || date.length() < 1) {

				Toast.makeText(this, "日期不对", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, FlightSearchList.class);
				Bundle bundle = new Bundle();
				bundle.putString("citystart", start);
				bundle.putString("cityend", end);
				bundle.putString("date", date);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}

	/**
	 * Re-reads the engine's weather and shows today's entry, dayArray[0]. Nothing changes while
	 * that entry is missing.
	 */
	public void setWeather() {
		weather = homeengine.weather;
		if (weather != null && weather.dayArray[0] != null) {
			String high;
			String low;
			String city;

			int icon;
			String tianqi;
			Calendar rightNow = Calendar.getInstance();
			// hour is the current hour plus one, so the day icon and text are used while
			// HOUR_OF_DAY is 6 through 16. At 16:30 hour is 17, which counts as day; at 17:00 it
			// is 18, which counts as night.
			int hour = rightNow.get(Calendar.HOUR_OF_DAY) + 1;
			Log.i("time", hour + "");
			if (hour < 18 && hour > 6) {
				icon = weather.dayArray[0].dIcon;
				tianqi = weather.dayArray[0].dTianqi;
			} else {
				icon = weather.dayArray[0].nIcon;
				tianqi = weather.dayArray[0].nTianqi;
			}
			// The icon code is used directly as an index into SResources.img_t.
			img_t.setImageResource(SResources.img_t[icon]);
			txt_weather.setText(tianqi);
			high = weather.dayArray[0].hi + "°";
			low = weather.dayArray[0].low + "°";
			city = weather.iLoc.city;
			txt_city.setText(city);
			txt_minNum.setText(low);
			txt_maxNum.setText(high);
		}
	}

	public void initBlogType() {
		// The labels change only when exactly six counts arrived. The index order differs from the
		// button order: travel uses index 3 and concession info uses index 2.
		if (blogSortNum != null && blogSortNum.length == 6) {
			btn_organizedtour.setText("组团拼团\n(" + blogSortNum[0] + ")");
			btn_evalution.setText("特产评价\n(" + blogSortNum[1] + ")");
			btn_travel.setText("到此一游\n(" + blogSortNum[3] + ")");
			btn_befriend.setText("非诚勿扰\n(" + blogSortNum[4] + ")");
			btn_concessioninfo.setText("优惠信息\n(" + blogSortNum[2] + ")");
			btn_free.setText("随兴而发\n(" + blogSortNum[5] + ")");

		}

	}

	/**
	 * Sets the first tab's title from specials and gives the slide three parallel lists. A special
	 * without a picture URL adds no URL but still adds a price and a tag, so urllist can be
	 * shorter than the other two. With no specials, the slide is left as it was.
	 */
	public void initSpecialSlide() {
		TextView txt_spe = (TextView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		txt_spe.setText(specials.getTitle());
		List<String> urllist = new ArrayList<String>();
		List<String> pricelist = new ArrayList<String>();
		List<String> taglist = new ArrayList<String>();

		if (specials.getSpecials() != null && specials.getSpecials().size() > 0) {
			for (int i = 0; i < specials.getSpecials().size(); i++) {
				SpecialDetails special = specials.getSpecials().get(i);

				if (special.getPic() != null && special.getPic().picUrl != null) {
					urllist.add(special.getPic().picUrl);
				}
				pricelist.add("￥" + special.getLow_price());
				String tag = special.getTag() + " " + special.getRecInfo();
				taglist.add(tag);
			}
			slide_special.init(urllist, pricelist, taglist, 3);
		}
	}

	/**
	 * Rebinds ad slot 1 (adPos 1). It hides all three views, copies the first matching ad list
	 * into ads1, and gives up to three of its ads a click handler that opens the ad link through
	 * the redirect URL. If no list matches, or the match is empty, ads1 keeps its earlier
	 * contents. It returns true when ads1 has ads, which tells the caller to request their
	 * pictures.
	 */
	private boolean refreshAD1() {
		int id = 1;
		for (int i = 0; i < iv_ads1.length; i++) {
			iv_ads1[i].setVisibility(View.GONE);
		}
		if (homeengine.mADList == null || homeengine.mADList.size() < 1) {
			return false;
		}
		for (int i = 0; i < homeengine.mADList.size(); i++) {
			TAdList ads = homeengine.mADList.get(i);
			if (ads.getAdPos() == id) {
				if (ads.getAds() != null && ads.getAds().size() > 0) {
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}
		if (ads1.size() < 1)
			return false;
		for (int i = 0; i < iv_ads1.length && i < ads1.size(); i++) {
			final TAd ad = ads1.get(i);

			iv_ads1[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent=new Intent("android.intent.action.VIEW",Uri.parse(url));
						startActivity(myIntent);
					}
				}
			});

		}
		refreshAD1Picture();
		return true;
	}

	/**
	 * 设置图片
	 * */
	private void refreshAD1Picture() {

		// A view is made visible only when RemoteResRefresh reports its picture as existing. A
		// failed read is logged and leaves that view visible without a new bitmap.
		for (int i = 0; i < iv_ads1.length && i < ads1.size(); i++) {

			TAd ad = ads1.get(i);

			if (RemoteResRefresh.exists(ad.getADPic().picUrl)) {
				iv_ads1[i].setVisibility(View.VISIBLE);
				Bitmap bmp;
				try {
					bmp = RemoteResRefresh
							.getpic(ad.getADPic().picUrl);
					iv_ads1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Works like refreshAD1 for slot 2 (adPos 2), but only the first ad is used, in the single
	 * iv_ad2.
	 */
	private boolean refreshAD2() {
		int id = 2;
		iv_ad2.setVisibility(View.GONE);
		if (homeengine.mADList == null || homeengine.mADList.size() < 1) {
			return false;
		}
		for (int i = 0; i < homeengine.mADList.size(); i++) {
			TAdList ads = homeengine.mADList.get(i);
			if (ads.getAdPos() == id) {
				if (ads.getAds() != null && ads.getAds().size() > 0) {
					ads2.clear();
					ads2.addAll(ads.getAds());
				}
				break;
			}
		}
		if (ads2.size() < 1)
			return false;

		final TAd ad = ads2.get(0);

		iv_ad2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = ad.getLink();
				if (url != null && url.length() > 1) {
					url = UiUtils.buildRedirectUrl(url);
					Intent myIntent=new Intent("android.intent.action.VIEW",Uri.parse(url));
					startActivity(myIntent);
				}
			}
		});
		refreshAD2Picture();
		return true;
	}

	private void refreshAD2Picture() {
		// 没有第二个广告位的广告时不处理
		if (ads2.size() < 1)
			return;
		final TAd ad = ads2.get(0);
		if (RemoteResRefresh.exists(ad.getADPic().picUrl)) {
			iv_ad2.setVisibility(View.VISIBLE);
			Bitmap bmp;
			try {
				bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
				iv_ad2.setImageBitmap(bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An intent whose boolean extra quit is true stops MessageService and closes this screen. Any
	 * other intent changes nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			boolean isQuit = extras.getBoolean("quit", false);
			if (isQuit) {
				stopService(new Intent(Home.this, MessageService.class));
				finish();
			}
		}

	}

	/**
	 * Back is consumed and opens the quit confirmation instead of closing the screen. Other keys
	 * go to the default handling. The do/while(false) only provides a block to break out of.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		do {

			if (KeyEvent.KEYCODE_BACK == keyCode) {
				logout();
				ret = true;
				break;
			}

			ret = super.onKeyDown(keyCode, event);

		} while (false);

		return ret;
	}

	/**
	 * 注销
	 */
	private void logout() {
		// Confirming stops MessageService and finishes the screen. Cancelling only closes the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name).setMessage("确定要退出同行客？").setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								stopService(new Intent(Home.this,
										MessageService.class));
								finish();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();// 创建对话框
		dialog.show();
	}

	/**
	 * Detaches the observer before stopping the engine, so no later result reaches this destroyed
	 * screen. It then clears homeengine, which InitDataThread checks before it loads anything.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
		if (homeengine != null) {
			homeengine.setObserver(null);
			homeengine.onStop();
		}
		homeengine = null;

	}

	/**
	 * Parses a descriptor of the form version;link;force=N. Example: "3.0;L;force=1" gives version
	 * 3.0, m_updateLink L and force 1, while "3.0;L" gives link L, an empty remainder and the
	 * default force 2. Force 0 means up to date and shows a toast only when not automatic. Force 1
	 * asks for a required update whose second button quits, and force 2 offers an optional update
	 * whose second button cancels. Any other value shows nothing.
	 */
	private void handleUpdata(String str, boolean isAuto) {

		if (str == null || str.length() < 1) {
			return;
		}
		String headstr = str;
		String version = headstr.substring(0, headstr.indexOf(";"));
		headstr = headstr.substring(headstr.indexOf(";") + ";".length());

		if (headstr.indexOf(";") >= 0)
			m_updateLink = headstr.substring(0, headstr.indexOf(";"));
		else {
			m_updateLink = headstr;
		}

		if (headstr.indexOf(";") >= 0)
			headstr = headstr.substring(headstr.indexOf(";") + ";".length());
		else
			headstr = "";

		if (headstr.indexOf("force=") >= 0) {
			force = headstr.substring(headstr.indexOf("force=")
					+ "force=".length(), headstr.length());
		} else {
			force = "2";
		}

		if (force == null)
			return;

		else if (force.equals("0")) {
			if (!isAuto)
				Toast.makeText(this, "无需更新，当前已是最新版本！", Toast.LENGTH_SHORT)
						.show();

			return;

		} else if (force.equals("1") || force.equals("2")) {
			String msg = "";
			String butonstr;
			if (force.equals("1")) {
				msg = "当前最新版本为V" + version + ",您的版本已经不再被支持，下载新版本？";
				butonstr = "退出";

			} else if (force.equals("2")) {
				msg = "当前最新版本为V" + version + ",是否下载最新版本？";
				butonstr = "取消";
			} else {
				return;
			}

			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
					"查找新版本").setMessage(msg).create();

			// The confirm button opens m_updateLink with ACTION_VIEW. For a required update, the
			// second button stops MessageService and closes the screen.
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent=new Intent("android.intent.action.VIEW",Uri.parse(m_updateLink));
					startActivity(myIntent);
					dialog.dismiss();
				}
			});

			dialog.setButton2(butonstr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (force.equals("1")) {
						stopService(new Intent(Home.this, MessageService.class));
						finish();
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}

	}

	/**
	 * Runs the engine's loaders one after another off the UI thread, and results reach the screen
	 * only through m_observer. homeengine is read once, so if it is null after onDestroy, all
	 * loading is skipped.
	 */
	private class InitDataThread extends Thread {
		@Override
		public void run() {
			HomeEngine engine = homeengine;
			if (engine == null)
				return;
			engine.initHuodong();
			engine.initWeather();
			engine.initPiaobo();
			engine.initNewPiaoCount();
			engine.initSpecial();
			engine.initFlight();
			engine.initBulletin();
			engine.initAd();
		}
	}

	/**
	 * 显示活动对话框，并记录显示时间
	 */
	private void showHuodong() {

		// The due time is compared in seconds, so the dialog appears only while getDueTime() is at
		// or after now. Showing it stores the current time in milliseconds, which isHasShowHuodong
		// reads on the next start to block the automatic display for the rest of that day.
		if (mHuodong != null
				&& mHuodong.getDueTime() >= System.currentTimeMillis() / 1000) {
			HuodongDialog dialog = new HuodongDialog(this, mHuodong);
			dialog.show();
			isHasShowHuodong = true;

			SharedPreferences.Editor editor = mConfig.edit();
			editor.putLong("huodongshowtime", System.currentTimeMillis());
			editor.commit();
		}

	}

}
