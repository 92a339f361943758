/*
 * An Android screen with three recommendation sections, each drawn from one JourneyMustEngine: up
 * to three specials, up to three hotels, and a grid of low-price flight routes. It also has a
 * search box that opens a web search in the browser. onCreate creates the engine, attaches
 * m_observer and asks the engine to load each section. initControl binds the views into parallel
 * three-slot arrays, and initData fills them from whatever the engine already holds. Later,
 * NotifyDataResult redraws one section or one image each time the engine reports a task. Clicks
 * open detail or section screens, or start a flight search from a grid cell. The observer is
 * attached in onCreate and onResume and detached in onDestroy.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import txke.control.GridViewAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.HotelDetails;
import txke.entity.HotelList;
import txke.entity.LowPriceFlight;
import txke.entity.LowPriceFlights;
import txke.entity.LowPriceFlightsList;
import txke.entity.Picture;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.JourneyMustEngine;
import txke.tools.UiUtils;

public class JourncyMustActivity extends Activity implements  View.OnClickListener {
	/**
	 * The engine's section objects and the item lists taken from them are assigned once in
	 * onCreate and never replaced. The observer callbacks read these references rather than asking
	 * the engine again.
	 */
	private SpecialList specials;
	private HotelList hotels;
	private List<SpecialDetails> splist;
	private List<HotelDetails> holist;
	private LowPriceFlightsList lpfList;
	private List<LowPriceFlights> lowpriceflightslist;
	private ImageView img_ad1;
	/**
	 * The eight slot arrays run in parallel, so index i in each one belongs to the same on-screen
	 * item. initControl sizes all of them to three.
	 */
	public ImageView[] ivspes;
	public ImageView[] ivhotels;
	private LinearLayout[] specil;
	private LinearLayout[] hotel;
	private TextView[] txtspecial;
	private TextView[] txthotel;
	private TextView[] txtspecialprice;
	private TextView[] txthotelprice;
	private TextView tvspe1;
	private TextView tvspe2;
	private TextView tvho1;
	private TextView tvho2;
	private TextView tvfl1;
	private TextView tvfl2;
	private Button bn;
	private EditText  edt_search;
	private ImageButton btn_search;
	private LinearLayout ll1, ll2, ll3;
	private GridView m_gridView;
	private GridViewAdapter m_gridAdapter;
	private JourneyMustEngine jme;
	private List<TAd> ads1;
	/**
	 * The flight grid's rows, built by initRecFlightData. Each route adds one header map with a
	 * "city" key, followed by one map per price that carries a "details" key.
	 */
	private ArrayList<HashMap<String, Object>> flist;     
	private EngineObserver m_observer=new EngineObserver(){

		public void NotifyDataProcess(int taskId, int percent) {
		}

		// Dispatches on the engine's task id. The section cases rebuild a whole section, and the
		// numbered refresh cases reload one image slot.
		public void NotifyDataResult(int taskId) {
			switch(taskId)
			{
			case JourneyMustEngine.MSGWHAT_JMSPECIAL:
				// All special slots are hidden first, so a shorter result leaves no stale slot
				// showing. For example, a list of two items ends with slots 0 and 1 visible and
				// slot 2 gone.
				int iind1=0;
				for(iind1=0;iind1<specil.length;iind1++)
				{
					specil[iind1].setVisibility(View.GONE);
				}
				// The loop stops at whichever is smaller, the list size or the slot count. Unlike
				// initData, the label here joins the tag and the rec info with a space.
				for(iind1=0; iind1<splist.size()&& iind1< specil.length; iind1++)
				{
					specil[iind1].setVisibility(View.VISIBLE);
				txtspecial[iind1].setText(splist.get(iind1).getTag()+" "+splist.get(iind1).getRecInfo());
				String pricestr=splist.get(iind1).getLow_price();
				// The currency sign is added only to a non-empty price. A null or empty price is
				// passed through unchanged.
				if(pricestr!=null&&pricestr.length()>0)pricestr="￥"+pricestr;
				txtspecialprice[iind1].setText(pricestr);
					try {
				
						// An IOException from getpic is only printed, and the slot keeps whatever
						// image it showed before.
						if (splist.get(iind1).getPic() != null) {
							Bitmap bitmap = RemoteResRefresh.getpic(splist.get(iind1).getPic().picUrl);
							ivspes[iind1].setImageBitmap(bitmap);
						} 
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				updateTitle();
				break;
			case JourneyMustEngine.MSGWHAT_JMHOTEL:
				int iind2=0;
				for(iind2=0;iind2<hotel.length;iind2++)
				{
					hotel[iind2].setVisibility(View.GONE);
				}
				// Bounded by txthotel.length, which is three, the same as the hotel slot count.
				for(iind2=0; iind2<holist.size()&& iind2< txthotel.length; iind2++)
				{
					hotel[iind2].setVisibility(View.VISIBLE);
					txthotel[iind2].setText(holist.get(iind2).getTag()+" "+holist.get(iind2).getRecInfo());
					String pricestr=holist.get(iind2).getLow_price();
					if(pricestr!=null&&pricestr.length()>0)pricestr="￥"+pricestr;
					txthotelprice[iind2].setText(pricestr);
						try {
					
							if (holist.get(iind2).getPic() != null) {
								Bitmap bitmap = RemoteResRefresh.getpic(holist.get(iind2).getPic().picUrl);
								ivhotels[iind2].setImageBitmap(bitmap);
							} 
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					
				}
				updateTitle();
				break;
			case JourneyMustEngine.MSGWHAT_JMFLIGHT:
				// Rebuilds the flight grid from the engine's current data. This needs flist, which
				// initData creates.
				initGrid();
				updateTitle();
				break;
			case JourneyMustEngine.JMSPECIALAD1_REFRESH:
											    // Reloads only slot 0. It expects splist to hold at
											    // least one item with a non-null picture.
											    try {
												Bitmap bitmap = RemoteResRefresh.getpic(splist.get(0).getPic().picUrl);
												ivspes[0].setImageBitmap(bitmap);
					
												} catch (IOException e){
													e.printStackTrace();
												}
				break;
			case JourneyMustEngine.JMSPECIALAD2_REFRESH:
											    try {	
				// The same as the slot 0 case, but for index 1, so splist needs at least two
				// items.
				Bitmap bitmap = RemoteResRefresh.getpic(splist.get(1).getPic().picUrl);
				ivspes[1].setImageBitmap(bitmap);
					
			} catch (IOException e) {
				e.printStackTrace();
			}
				break;
			case JourneyMustEngine.JMSPECIALAD3_REFRESH:
											    try {	
				// Slot 2 needs at least three items in splist.
				Bitmap bitmap = RemoteResRefresh.getpic(splist.get(2).getPic().picUrl);
				ivspes[2].setImageBitmap(bitmap);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
				break;
			case JourneyMustEngine.JMHOTEL1_REFRESH:
											    try {	
				// Hotel slot refreshes mirror the special ones and expect holist to hold at least
				// index+1 items with pictures.
				Bitmap bitmap = RemoteResRefresh.getpic(holist.get(0).getPic().picUrl);
				ivhotels[0].setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
				break;
			case JourneyMustEngine.JMHOTEL2_REFRESH:
						    try {	
			Bitmap bitmap = RemoteResRefresh.getpic(holist.get(1).getPic().picUrl);
			ivhotels[1].setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
				break;
			case JourneyMustEngine.JMHOTEL3_REFRESH:
						    try {	
			Bitmap bitmap = RemoteResRefresh.getpic(holist.get(2).getPic().picUrl);
			ivhotels[2].setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
				break;
			case JourneyMustEngine.REFRESH_AD:
				// Redraws the banner from ads1, which refreshAD1 fills.
				refreshAD1Picture();
				break;
			}
		}
	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeymust);
		lowpriceflightslist = new ArrayList<LowPriceFlights>();
		this.jme=new JourneyMustEngine(this);
		this.initEngine();
		jme.initSpecialClassify();
		jme.initRecHotel();
		jme.initFlight();
		specials=jme.specials;
		hotels = jme.hotels;
		lpfList = jme.lowpriceflightslist;
		splist = this.specials.getSpecials();
		holist = this.hotels.getHotels();
		ads1 = new ArrayList <TAd>();
		if(jme.mADList.size()<1)jme.initAd();
		this.initControl();
		this.initData();
	}
	
	/**
	 * Also called from onResume, so the observer is attached again after onDestroy or anything
	 * else has set it to null.
	 */
	private void initEngine()
	{
		if (jme != null){
			jme.setObserver(m_observer);
		}
	}
	/**
	 * Looks up every view and stores it in the three-slot arrays. It registers this activity as
	 * the click listener for the slots, the section headers, the back button and the search
	 * button. It then has UiUtils adjust the image and slot layouts.
	 */
	public void initControl()
	{   
		MBottomBar mb=(MBottomBar)this.findViewById(R.id.mb);
		if (mb!=null){
			mb.setParent(4, true);
		}
		
		this.edt_search=(EditText)findViewById(R.id.edit_search);
		this.btn_search=(ImageButton)findViewById(R.id.imgbtn_search);
		this.btn_search.setOnClickListener(this);
		this.ivspes=new ImageView[3];
		this.ivhotels=new ImageView[3];
		specil=new LinearLayout[3];
		hotel=new LinearLayout[3];
		txtspecial=new TextView[3];
		txthotel=new TextView[3];
		txtspecialprice=new TextView[3];
		txthotelprice=new TextView[3];
		tvspe1=(TextView)findViewById(R.id.jm_specialaddress);
		tvspe2=(TextView)findViewById(R.id.jm_special_adwords);
		tvho1=(TextView)findViewById(R.id.jm_hoteladdress);
		tvho2=(TextView)findViewById(R.id.jm_hotel_adwords);
		tvfl1=(TextView)findViewById(R.id.jm_flightbook);
		tvfl2=(TextView)findViewById(R.id.jm_flight_adwords);
		bn=(Button)findViewById(R.id.btn_back);
		ll1=(LinearLayout)findViewById(R.id.jm_tospechome);
		ll2=(LinearLayout)findViewById(R.id.jm_tohotelhome);
		ll3=(LinearLayout)findViewById(R.id.jm_toflighthome);
		ivspes[0]=(ImageView)findViewById(R.id.jm_special_ad1);
		ivspes[1]=(ImageView)findViewById(R.id.jm_special_ad2);
		ivspes[2]=(ImageView)findViewById(R.id.jm_special_ad3);
		ivhotels[0]=(ImageView)findViewById(R.id.jm_hotel_ad1);
		ivhotels[1]=(ImageView)findViewById(R.id.jm_hotel_ad2);
		ivhotels[2]=(ImageView)findViewById(R.id.jm_hotel_ad3);
		m_gridView=(GridView) findViewById(R.id.jm_gridView);
		specil[0]=(LinearLayout)findViewById(R.id.lin_specil1);
		specil[1]=(LinearLayout)findViewById(R.id.lin_specil2);
		specil[2]=(LinearLayout)findViewById(R.id.lin_specil3);
		hotel[0]=(LinearLayout)findViewById(R.id.hotel1);
		hotel[1]=(LinearLayout)findViewById(R.id.hotel2);
		hotel[2]=(LinearLayout)findViewById(R.id.hotel3);
		txtspecial[0]=(TextView)findViewById(R.id.txt_special1);
		txtspecial[1]=(TextView)findViewById(R.id.txt_special2);
		txtspecial[2]=(TextView)findViewById(R.id.txt_special3);
		txthotel[0]=(TextView)findViewById(R.id.txt_hotel1);
		txthotel[1]=(TextView)findViewById(R.id.txt_hotel2);
		txthotel[2]=(TextView)findViewById(R.id.txt_hotel3);
		txtspecialprice[0]=(TextView)findViewById(R.id.txt_price1);
		txtspecialprice[1]=(TextView)findViewById(R.id.txt_price2);
		txtspecialprice[2]=(TextView)findViewById(R.id.txt_price3);
		txthotelprice[0]=(TextView)findViewById(R.id.txt_hotel_price1);
		txthotelprice[1]=(TextView)findViewById(R.id.txt_hotel_price2);
		txthotelprice[2]=(TextView)findViewById(R.id.txt_hotel_price3);
		img_ad1 = (ImageView) findViewById(R.id.imgview_ad1_1);
		bn.setOnClickListener(this);
		specil[0].setOnClickListener(this);
		specil[1].setOnClickListener(this);
		specil[2].setOnClickListener(this);
		hotel[0].setOnClickListener(this);
		hotel[1].setOnClickListener(this);
		hotel[2].setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		UiUtils.adjustImageView(this, img_ad1, 0, 0);
		for (int i=0;i<3;i++) {
			UiUtils.adjustImageView(this, ivspes[i], 8,0);
			UiUtils.adjustImageView(this, ivhotels[i], 8,0);
			UiUtils.setLinearLayout(this, specil[i]);
			UiUtils.setLinearLayout(this, hotel[i]);
		}
	}   
	/**
	 * Draws the first state from the data the engine already holds. Each slot shows only the
	 * item's tag, not the rec info. When an item has no picture, or RemoteResRefresh.exists
	 * reports none for its URL, the slot falls back to img_default. It ends by building the flight
	 * grid, setting the section headings and labelling the back button.
	 */
	public void initData()
	{
		//refresh AD1
		if(refreshAD1())
		{
			refreshAD1Picture();
			// The engine is asked to refresh the ad pictures only after the banner has been drawn
			// from what is already available.
			jme.refreshTAdPicture(ads1);
		}
		
		// Created here and nowhere else. initGrid, and through it the MSGWHAT_JMFLIGHT callback,
		// depends on this having run.
		flist = new ArrayList<HashMap<String, Object>>();
		int i=0;
		for(;i<specil.length;i++)
		{
			specil[i].setVisibility(View.GONE);
		}
		if(splist!=null)
		{
		for(i=0; i<splist.size()&& i< ivspes.length; i++)
		{
			specil[i].setVisibility(View.VISIBLE);
			txtspecial[i].setText(splist.get(i).getTag());
			String pricestr=splist.get(i).getLow_price();
			if(pricestr!=null&&pricestr.length()>0)pricestr="￥"+pricestr;
			txtspecialprice[i].setText(pricestr);
			if(splist.get(i).getPic() != null && RemoteResRefresh.exists(splist.get(i).getPic().picUrl))
			{
				try {
			
					Picture pic = splist.get(i).getPic();
					if(pic != null){
						Bitmap bitmap = RemoteResRefresh.getpic(splist.get(i).getPic().picUrl);
						ivspes[i].setImageBitmap(bitmap);
						}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}else {
				ivspes[i].setImageResource(R.drawable.img_default);
			}		
		}
		}
		// Hotels go through the same hide-then-show pass as specials, so every slot beyond the
		// list size stays hidden.
		for(i=0;i<hotel.length;i++)
			{
				hotel[i].setVisibility(View.GONE);
			}
		if(holist!=null)
				{	
				for(i=0; i<holist.size()&& i< ivhotels.length; i++)
					{
					hotel[i].setVisibility(View.VISIBLE);
					txthotel[i].setText(holist.get(i).getTag());
					String pricestr=holist.get(i).getLow_price();
					if(pricestr!=null&&pricestr.length()>0)pricestr="￥"+pricestr;
					txthotelprice[i].setText(pricestr);
					if(holist.get(i).getPic() != null && RemoteResRefresh.exists(holist.get(i).getPic().picUrl))
					{
						try {
					
							Picture pic = holist.get(i).getPic();
							if(pic != null){
								Bitmap bitmap = RemoteResRefresh.getpic(holist.get(i).getPic().picUrl);
								 ivhotels[i].setImageBitmap(bitmap);
								}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}	
					}else {
						ivhotels[i].setImageResource(R.drawable.img_default);
					}		
					}
				}
		initGrid();
		updateTitle();
		bn.setText("返回");
	}
	/**
	 * For each heading and subheading, the engine's text is used only when it is longer than one
	 * character; otherwise the fixed default is shown. For example, a null, empty or one-character
	 * title all show the default.
	 */
	private void updateTitle()
	{
		String specialtitle=specials.getTitle();
		if(specialtitle!=null&&specialtitle.length()>1)
			tvspe1.setText(specialtitle);
		else
			tvspe1.setText("特产");
		
		String specialsubtitle=specials.getSubtitle();
		if(specialsubtitle!=null&&specialsubtitle.length()>1)
			tvspe2.setText(specialsubtitle);
		else
			tvspe2.setText("特产必备，带回去给家人尝尝");
		
		String hoteltitle=hotels.getTitle();
		if(hoteltitle!=null&&hoteltitle.length()>1)
			tvho1.setText(hoteltitle);
		else
			tvho1.setText("酒店");
		
		String hotelsubtitle=hotels.getSubtitle();
		if(hotelsubtitle!=null&&hotelsubtitle.length()>1)
			tvho2.setText(hotelsubtitle);
		else
			tvho2.setText("小编精心推荐，让你的旅途更温馨");
		
		String flighttitle=lpfList.getTitle();
		if(flighttitle!=null&&flighttitle.length()>1)
			tvfl1.setText(flighttitle);
		else
			tvfl1.setText("机票预订");
		
		String flightsubtitle=lpfList.getSubtitle();
		if(flightsubtitle!=null&&flightsubtitle.length()>1)
			tvfl2.setText(flightsubtitle);
		else
			tvfl2.setText("飞来飞去，也可以很便宜");
		
		
	}
	/**
	 * Flattens the routes into grid rows. A route A→B with two prices becomes three rows: a header
	 * with "city" set to "", then two price rows, each with price, date, both cities and an empty
	 * "details". When the engine's list is null, nothing is cleared and the earlier rows remain.
	 */
	private void initRecFlightData() {
		if(jme.lowpriceflightslist!=null)
		{
			lowpriceflightslist.clear();
			flist.clear();
			lowpriceflightslist.addAll(jme.lowpriceflightslist.getLowPriceFlights());
			for(LowPriceFlights item:lowpriceflightslist){
				HashMap<String,Object> map = new HashMap<String,Object>();           
				map.put("city", "");                
				map.put("tocity", item.getToCity());
				map.put("fromcity", item.getFromCtiy());
				flist.add(map);
				for(LowPriceFlight thinprice:item.getLowprices()){
					HashMap<String,Object> thismap = new HashMap<String,Object>();           
					thismap.put("price", thinprice.getPrice());             
					thismap.put("date", thinprice.getDate());    
					thismap.put("tocity", item.getToCity());
					thismap.put("fromcity", item.getFromCtiy());
					thismap.put("details", "");
					flist.add(thismap);
				}
			}
		}
	}
	
	/**
	 * Each call builds a new adapter from freshly rebuilt rows and sizes the grid to show every
	 * row without scrolling.
	 */
	private void initGrid() {
		m_gridAdapter = new GridViewAdapter(this);
		//query data from engine
		initRecFlightData();
		//push data into adapter
		m_gridAdapter.setObjectList(flist);
		
		m_gridView.setAdapter(m_gridAdapter);
		int num = 4;
		// Ceiling division over four columns. For example, 6 rows give 6/4 = 1 with a remainder,
		// so 2 rows, and a height of 2*50-5 = 95 pixels.
		int rowCount = flist.size()%num==0? flist.size()/num : flist.size()/num + 1;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, rowCount * 50-5);
		m_gridView.setLayoutParams(params);
		
		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
				// A cell's map decides its action. A header cell, keyed by "city", is only logged.
				// A price cell, keyed by "details", searches for that route and date.
				if(item.containsKey("city")){
					Log.e("===city====",item.get("city").toString());
				}else if(item.containsKey("details")){
				Log.e("=====date=====",item.get("date").toString());
				String start = item.get("fromcity").toString();
				String end = item.get("tocity").toString();
				String date = item.get("date").toString();
				searchFlight(start, end, date);
				}
			}
		});
	}
	/**
	 * Start and end must be non-empty, and the date must be non-empty. Any failure shows a toast
	 * and returns without navigating. Valid input is sent to FlightSearchList under the keys
	 * citystart, cityend and date.
	 */
	public void searchFlight(String start, String end,String date){
		if(start==null||start.length()<1||end==null||end.length()<1)
		{
			Toast.makeText(this, "出发城市或者到达城市不能为空！！！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(date==null||date.length()<1)
		{
			Toast.makeText(this, "日期不对", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, FlightSearchList.class);
		Bundle bundle = new Bundle();
		bundle.putString("citystart", start);
		bundle.putString("cityend", end);
		bundle.putString("date", date);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Passes the stop on to the engine. The observer stays attached until onDestroy.
		jme.onStop();
	}

	/**
	 * Views are matched by identity against the stored references. The item for a detail screen is
	 * handed over through the static detail field of SpecialDetail or HotelDetail, so that field
	 * must be set before startActivity. The size checks keep a click from reaching past the end of
	 * the list.
	 */
	public void onClick(View v) {
		if(v==specil[0])
		{
			if(splist.size()>=1){
				Intent intent = new Intent();
				SpecialDetail.detail=splist.get(0);
				intent.setClass(this,SpecialDetail.class);				
				startActivity(intent);
			}
		}
		else if(v==specil[1])
		{
			if(splist.size()>=2){
				Intent intent = new Intent();
				SpecialDetail.detail=splist.get(1);
				intent.setClass(this,SpecialDetail.class);
				
				startActivity(intent);
			}
		}
		else if(v==specil[2])
		{
		
			if(splist.size()>=3){
				Intent intent = new Intent();
				SpecialDetail.detail=splist.get(2);
				intent.setClass(this,SpecialDetail.class);
				startActivity(intent);
			}
		}
		else if(v==hotel[0])
		{
			if(holist.size()>=1){
				Intent intent = new Intent();
				HotelDetail.detail=holist.get(0);
				intent.setClass(this,HotelDetail.class);
				
				startActivity(intent);
			}
		}
		else if(v==hotel[1])
		{
			if(holist.size()>=2){
				Intent intent = new Intent();
				HotelDetail.detail=holist.get(1);
				intent.setClass(this,HotelDetail.class);
				
				startActivity(intent);
			}
		}
		else if(v==hotel[2])
		{
			if(holist.size()>=3){
				Intent intent = new Intent();
				HotelDetail.detail=holist.get(2);
				intent.setClass(this,HotelDetail.class);
			
				startActivity(intent);
			}
		}
		else if(v==bn)
		{
			finish();
		}
		else if(v==ll1)
		{
			Intent intent = new Intent();
			intent.setClass(this, SpecialMain.class);				
			startActivity(intent);
		}
		else if(v==ll2)
		{
			Intent intent = new Intent();
			intent.setClass(this, HotelMain.class);				
			startActivity(intent);
		}
		else if(v==ll3)
		{
			Intent intent = new Intent();
			intent.setClass(this, FlightMainActivity.class);				
			startActivity(intent);
		}
		else if (v==this.btn_search){
			// An empty query shows a toast and stops. Otherwise the query is URL-encoded as UTF-8,
			// appended to the search address, wrapped by UiUtils.buildRedirectUrl and opened with
			// ACTION_VIEW.
			String key = edt_search.getText().toString();
			if (key==null || key.length()<1){
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String url="http://s.m.taobao.com/search.htm?q=";
			try {
				url = url+URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			url = UiUtils.buildRedirectUrl(url);
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(myIntent);
	}
	}
	/**
	 * On the path guarded by cancelAD, it looks for the ad list whose position is 26 and copies
	 * its ads into ads1. It binds the banner's click to the first ad's link, draws the picture,
	 * and returns true; it returns false when no ads are found. initData calls refreshAD1Picture
	 * and refreshTAdPicture only when this returns true.
	 */
	private boolean refreshAD1()
	{
		// the ad slot is switched off, so no ad is ever shown here
		boolean cancelAD=true;
		// The banner is hidden first and becomes visible only when refreshAD1Picture finds a
		// picture for it.
		img_ad1.setVisibility(View.GONE);
		if(!cancelAD)
		{	
			if(jme.mADList!=null&&jme.mADList.size()>=1)
			{
				
				for(int i=0;i<jme.mADList.size();i++)
				{
					TAdList ads = jme.mADList.get(i);
					if(ads.getAdPos()==26)
					{
						if(ads.getAds()!=null&&ads.getAds().size()>0)
						{	ads1.clear();
							ads1.addAll(ads.getAds());	
						}
						break;
					}
					
				}
				if(ads1.size()<1)
					return false;
				final TAd ad=ads1.get(0);
				img_ad1.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						String url=ad.getLink();
						// A link of one character or less is ignored, so the click does nothing.
						if (url!=null && url.length()>1){
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							JourncyMustActivity.this.startActivity(myIntent);
						}
					}	
				}
				);
				refreshAD1Picture();
				
				return true;
			}
			return false;
		}
		return false;
	}
	/**
	 * Needs ads1 to be non-empty, since it reads index 0. The banner is shown only when
	 * RemoteResRefresh.exists reports the first ad's picture; a failed load leaves it visible
	 * without a new bitmap.
	 */
	private void refreshAD1Picture()
	{
		
		TAd ad=ads1.get(0);
		if(RemoteResRefresh.exists(ad.getADPic().picUrl))
		{
			img_ad1.setVisibility(View.VISIBLE);
			try {
				Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
				img_ad1.setImageBitmap(bmp);
			} catch (IOException e) {
			e.printStackTrace();
				}
				}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Attaches the observer again so engine results reach this screen while it is in the
		// foreground.
		this.initEngine();
	}
	@Override
	protected void onDestroy()
	{
		// Unbinds the bottom bar's service and detaches the observer, so later engine callbacks no
		// longer reach this destroyed activity. The engine reference is then dropped.
		super.onDestroy();
		MBottomBar mb=(MBottomBar)this.findViewById(R.id.mb);
		if (mb!=null){
			mb.unBindService();
		}

		if (jme!=null){
			jme.setObserver(null);
		}
		jme=null;
	}
}
