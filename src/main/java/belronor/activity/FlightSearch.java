/*
 * Runs the flight search form. Cities come from the launch extras, the city picker or the search
 * history, and the date comes from the calendar screen. Picker results are stored in fields by
 * onActivityResult and reach the views in onResume through initData. A valid query is handed to
 * FlightSearchList. One FlightEngine is shared through static fields, and its observer redraws the
 * ad images when ad data arrives.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.FlightEngine;
import txke.tools.Base64;
import txke.tools.UiUtils;

public class FlightSearch extends Activity implements View.OnClickListener{
	 
	
	 private static final int HISTORY = 1;
	 private static final int SELECTDATE = 2;
	 private static final int SELECTCITY = 3;
	 /**
	  * Shared across screens: searchFlight copies it into FlightSearchList.m_engine, the history
	  * button into FlightHistory.m_flightEngine, and finish() sets it back to null.
	  */
	 public static FlightEngine m_flightEngine;//全局变量
	 private List<TAd> ads1;
	 private TextView m_date;
	 private ImageButton imgBtn_start;  //出发城市按钮
	 private ImageButton imgBtn_end;    //到达城市按钮
	 private ImageButton imgBtn_date;   //日期按钮
	 private Button btn_search;         //搜索按钮
	 private Button btn_history;        //历史按钮
	 private Button btn_back_flight;    //返回按钮
	 private TextView txt_title;        //顶部标题
	 private LinearLayout lin_recFlight;        //返程行
	 private LinearLayout lin_date;     //日期行
	 private AutoCompleteTextView  m_start;       //起始地
	 private AutoCompleteTextView  m_end;         //到达地
	 private LinearLayout lin_ad;
	 private String startCity = null;
	 private String endCity = null;
	 private String searchDate = null;
	 /**
	  * Records which city button opened the picker, 1 for departure and 2 for arrival, so
	  * onActivityResult fills the right field; 0 means the returned city is dropped.
	  */
	 private int btnType = 0;
	 private ImageView[] img_ad1;
	 /**
	  * True only when this activity built the engine, so finish() detaches the observer only from
	  * an engine it created.
	  */
	 private boolean isDeleteObserver = false;
	 
	 private LinearLayout lin_flighthomead;

	 private EngineObserver m_observer = new EngineObserver() {
		//更新界面下载到的数据
		@Override
		public void NotifyDataResult(int taskId) {
			switch (taskId) {
			case FlightEngine.REFRESH_AD:
				refreshAD1Picture();//设置图片
				break;

			default:
				break;
			}
		}
		@Override
		public void NotifyDataProcess(int taskId,int process) {
		}
	};
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.flight_ticketbook);//加载机票查询页面
	        Bundle bundle =this.getIntent().getExtras();
	        if (bundle != null) {
				startCity = bundle.getString("citystart");
				endCity=bundle.getString("cityend");
			}
	        initEngine();//初始化后台机票引擎
	        ads1 = new ArrayList<TAd>();
			// Ad data is requested only when the engine holds no ad lists yet; the result comes
			// back later through m_observer.
			if (m_flightEngine.mADList.size() < 1) {
				m_flightEngine.initAd();//下载广告信息
			}
	        initControl();
	        // Opens the calendar at once so a date is picked first; the pick returns to
	        // onActivityResult under SELECTDATE.
	        imgBtn_date.performClick();//模拟点击日期按钮，打开日历
	 }
	 
	/**
     * 初始化后台引擎
     */
    private void initEngine() {
		// A new engine is built only when no screen has shared one in. The observer is attached in
		// both cases, so REFRESH_AD reaches this screen.
		if(m_flightEngine == null){
			isDeleteObserver = true;
			m_flightEngine = new FlightEngine(this);
		}
		m_flightEngine.setObserver(m_observer);
	}
    
    /**
	 * 初始化界面组件
	 */
	public void initControl(){
		
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(4,false);//设置父页面
		}
		lin_recFlight = (LinearLayout)findViewById(R.id.lin_retflight);
		lin_recFlight.setVisibility(View.GONE);//隐藏行程查询
		m_start = (AutoCompleteTextView)findViewById(R.id.flight_start);  //绑定图形组件
		m_end = (AutoCompleteTextView)findViewById(R.id.flight_end);
		imgBtn_start = (ImageButton)findViewById(R.id.imgbtn_start);
		imgBtn_end = (ImageButton)findViewById(R.id.imgbtn_end);
		lin_date = (LinearLayout)findViewById(R.id.lin_date);
		imgBtn_date = (ImageButton)findViewById(R.id.imgbtn_date);
		m_date = (TextView)findViewById(R.id.txt_date);
		btn_search = (Button)findViewById(R.id.btn_search);
		btn_history = (Button)findViewById(R.id.btn_history);
		btn_back_flight = (Button)findViewById(R.id.btn_back_flight);
		txt_title = (TextView)findViewById(R.id.txt_title);
		lin_flighthomead = (LinearLayout)findViewById(R.id.lin_flighthomead);
		lin_flighthomead.setVisibility(View.GONE);
		lin_ad = (LinearLayout)findViewById(R.id.lin_ad);
		lin_ad.setVisibility(View.VISIBLE);
		
		m_start.setText(startCity);//设置起始地
		m_end.setText(endCity);//设置目的地
		
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad2_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad2_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad2_3);
		
		imgBtn_start.setOnClickListener(this);
		imgBtn_end.setOnClickListener(this);
		imgBtn_date.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_back_flight.setOnClickListener(this);
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On return from a picker this runs after onActivityResult, so initData shows the city and
		// date just stored. initEngine also re-attaches this observer, because FlightSearchList
		// sets its own observer on the same shared engine.
		initEngine();
		initData();
	}
	
	@Override
	public void onClick(final View v) {
		if(v == imgBtn_start){
			
			btnType = 1;
			Intent intent = new Intent();
			intent.setClass(this, FlightCityAct.class);
			startActivityForResult(intent, SELECTCITY);
			
		}else if(v == imgBtn_end){
			
			btnType = 2;
			Intent intent = new Intent();
			intent.setClass(this, FlightCityAct.class);
			startActivityForResult(intent, SELECTCITY);
			
		}else if(v == imgBtn_date || v == lin_date){
			Intent intent = new Intent();
			Bundle bundle=new Bundle();
			intent.putExtras(bundle);
			intent.setClass(this, CalendarAct.class);
			startActivityForResult(intent, SELECTDATE);
		}
		else if(v == btn_search){
			String start = String.valueOf(m_start.getText());   //获取输入框中出发城市
			String end = String.valueOf(m_end.getText());       //到达城市
			String date = String.valueOf(m_date.getText());     //出发日期
			searchFlight(start,end,date);
		}
		else if(v == btn_history){
			// History opens only when the engine reports at least one saved search; a pick comes
			// back under HISTORY with startCity and endCity extras.
			ArrayList<String> strinfo = m_flightEngine.getSearchHistory();
			if(strinfo != null && strinfo.size() > 0){
				Intent intent = new Intent();
				intent.setClass(this, FlightHistory.class);
				FlightHistory.m_flightEngine = m_flightEngine;
				Bundle extras = new Bundle();
				extras.putInt("type", 1);
				intent.putExtras(extras);
				startActivityForResult(intent, HISTORY);
			}else{
				Toast.makeText(this, "您当前没有查询历史", Toast.LENGTH_SHORT).show();
			}
		}
		else if(v == btn_back_flight){
			finish();
		}
	}

	public void initData(){    //初始化广告和界面数据
		// When ads for position 36 exist, the stored pictures are drawn at once and the ad list is
		// passed to the engine to refresh.
		if(refreshAD1()){
			refreshAD1Picture();
			m_flightEngine.refreshTAdPicture(ads1);
		}
		// The text boxes are rewritten only when both cities are known.
		if(endCity != null && startCity != null){
			m_start.setText(startCity);//设置起始地
			m_end.setText(endCity);//设置目的地
		}
		txt_title.setText(startCity != null && endCity != null ? startCity+"-"+endCity : "");//设置标题
		m_date.setText(searchDate);//设置时间
	}
	 
	private void searchFlight(String start,String end,String date){
		// A null or empty city or date stops with a toast before any history is written.
		if (start==null || start.length()<1 || end==null ||end.length()<1) {
			Toast.makeText(this, "出发城市或者到达城市不能为空！！！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (date==null || date.length()<1) {
			Toast.makeText(this, "日期不对", Toast.LENGTH_SHORT).show();
			return;
		}
		// The history key is the two cities joined by a dash, Base64-encoded from UTF-8 bytes,
		// with a colon appended. For example, Wuhan and Xian give the Base64 of "Wuhan-Xian"
		// followed by ":". Java always supports UTF-8, so the catch is not reached.
		String key = start+"-"+end;
        try {
			String code=Base64.encode(key.getBytes("UTF-8"));
			code=code+":";
        	m_flightEngine.setSearchHistory(code);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
		// The engine must be handed over before finish(), because finish() sets m_flightEngine to
		// null.
		FlightSearchList.m_engine = m_flightEngine;
		Intent intent = new Intent();
		intent.setClass(this, FlightSearchList.class);
		Bundle bundle = new Bundle();
		bundle.putString("citystart", start);
		bundle.putString("cityend", end);
		bundle.putString("date", date);
		bundle.putBoolean("isrtn", true);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch only updates fields, and onResume displays them. A cancelled picker, or a
		// result with no extras, leaves the fields unchanged.
		if(requestCode == HISTORY){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					startCity = bundle.getString("startCity");
					endCity = bundle.getString("endCity");
				}
			}
		}else if(requestCode == SELECTDATE){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					searchDate = bundle.getString("date");
				}
			}
		}else if(requestCode == SELECTCITY){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String city = bundle.getString("city");
					if(btnType == 1)
						startCity = city;
					else if(btnType == 2)
						endCity = city;
				}
			}
		}
		
	}
	
	/**
	 * Hides all three ad views, then copies the ads of the first list at position 36 into ads1.
	 * The loop stops at that first match even when the list is empty, and an empty list leaves
	 * ads1 as it was. Returns false when ads1 is empty or no ad lists exist. Otherwise it sets a
	 * click handler on each of the first min(3, ads1.size()) views; refreshAD1Picture makes them
	 * visible.
	 */
	private boolean refreshAD1(){
		int id = 36;
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		
		if(m_flightEngine.mADList != null && m_flightEngine.mADList.size() >= 1){
			for (int i = 0; i < m_flightEngine.mADList.size(); i++) {
				TAdList ads = m_flightEngine.mADList.get(i);
				if(ads.getAdPos() != id){
					continue;
				}
				if(ads.getAds() != null && ads.getAds().size() > 0){
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
			if(ads1.size() < 1)
				return false;
			for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
				final TAd ad = ads1.get(i);
				img_ad1[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Links of one character or fewer are ignored; longer links go through
						// buildRedirectUrl and open with ACTION_VIEW.
						String url = ad.getLink();
						if(url != null && url.length() > 1){
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url)); 
							startActivity(myIntent);
						}
					}
				});
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A view is shown only when RemoteResRefresh already holds its picture. If reading the picture
	 * fails, the view stays visible with its previous image. With five ads, only indices 0 to 2
	 * are drawn.
	 */
	private void refreshAD1Picture(){
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if(RemoteResRefresh.exists(ad.getADPic().picUrl)){
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp =RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void finish() {
		// Drops the observer and the static engine before the normal finish, so the next
		// FlightSearch builds a new engine unless another screen supplies one.
		m_observer = null;
		if (m_flightEngine != null && isDeleteObserver)
			m_flightEngine.setObserver(null);
		m_flightEngine = null;
		super.finish();
	}
	
}
