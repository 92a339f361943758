/*
 * Shows flight results for a city pair and date. onCreate starts a download on the shared
 * FlightEngine. On FLIGHT_SEARCH the observer copies the engine's list into m_UiFlightList, has
 * the engine sort it by style and timeStyle, and switches between the list and a no-results
 * prompt. FlightSort returns new sort values. The calendar returns a date that swaps the cities
 * and searches again. A tapped flight goes to FlightDetails together with the engine.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.FlightSearchAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TFlight;
import txke.entity.TFlightList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.FlightEngine;
import txke.tools.UiUtils;

public class FlightSearchList extends Activity implements View.OnClickListener{

	/**
	 * Set by FlightSearch before launch; onDestroy sets it to null.
	 */
	public static FlightEngine m_engine;
	public static final int SEARCHRETFLIGHT = 2;
	public static final int SORT = 1;
	private String startCity;
	private String endCity;
	private String date;//查询日期
	private String title = "";//顶部标题栏
	/**
	 * Sort choices returned by FlightSort. In initData, style values 1 to 4 each select a label,
	 * and any other value keeps the current label.
	 */
	private int style = 1;
	private int timeStyle = 1;
	/**
	 * Read from the isrtn extra; decides which FlightDetails static field receives a tapped
	 * flight.
	 */
	private boolean isRtn = false;
	
	private TextView txt_title;//显示顶部标题
	private ListView listview_sort;
	private FlightSearchAdapter adapter;
	private TextView txt_sort;
	private Button btn_back_search;
	private Button btn_searchreturn;
	private List<TFlight> m_UiFlightList;
	// This screen's own search result; the shared engine may hold a later screen's.
	private TFlightList m_flightList;
	private LinearLayout lin_sort;
	private ImageView[] img_ad1;
	private List<TAd> ads1;
	private TextView txt_prompt;
	/**
	 * True only when this screen built the engine, so only then does onDestroy remove the observer
	 * from it.
	 */
	private boolean isDeleteObserver = false;
	
	//声明对EngineObserver对象
	private EngineObserver m_observer = new EngineObserver() {
		@Override
			public void NotifyDataProcess(int taskId, int processItem) {
			}
			@Override
			public void NotifyDataResult(int taskId) {
				switch (taskId) {
				case FlightEngine.FLIGHT_SEARCH:{
					// A callback that arrives after m_engine has been cleared is ignored.
					if (m_engine == null) break;
					// Keeps this result so that a later re-sort from the sort screen works on it
					// without a new download.
					m_flightList = m_engine.m_flightList;
					if (m_engine.m_flightList !=null && m_engine.m_flightList.getFlightList()!=null) {
						// The list is refilled in place because the adapter holds this same
						// object. sort then gets the engine's list, this list and the current
						// style and timeStyle.
						m_UiFlightList.clear();//清空结果列表
						m_UiFlightList.addAll(m_engine.m_flightList.getFlightList());//从引擎结果加到列表
						m_engine.sort(m_engine.m_flightList.getFlightList(), m_UiFlightList, style, timeStyle);
						adapter.notifyDataSetChanged();//更新机票数据和列表
					}else{//没有找到任何符合条件的机票信息
						m_UiFlightList.clear();//清除列表
						adapter.notifyDataSetChanged();//更新机票数据和列表
					}
					//显示没有查询到的提示信息
					if(m_UiFlightList == null || m_UiFlightList.size() < 1){
						listview_sort.setVisibility(View.GONE);
						txt_prompt.setVisibility(View.VISIBLE);//显示没有找到任何符合条件的机票
					}else{
						listview_sort.setVisibility(View.VISIBLE);
						txt_prompt.setVisibility(View.GONE);
					}	
				}break;
				case FlightEngine.REFRESH_AD:{
					refreshAD1Picture();//设置广告图片
				}break;
				default:break;
				}
			}
	 }; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//给窗体加载新的布局
		setContentView(R.layout.flight_searchresult);//显示查询结果，或者没有查询的信息
		// Created before initControl, because bindSearchList hands this list to the adapter.
		m_UiFlightList = new ArrayList<TFlight>();
		//接受从上个界面传过来的起始地，目的地，查询的日期。
		Bundle bundle = this.getIntent().getExtras();//获取上一个页面的值
		// getExtras must be non-null here, as it is when FlightSearch sends citystart, cityend,
		// date and isrtn.
		startCity = bundle.getString("citystart");
		endCity = bundle.getString("cityend");
		date=bundle.getString("date");
		isRtn = bundle.getBoolean("isrtn", false);//是否查询回程
		initControl();//加载布局控件
		// The engine must exist before mADList is read, and the observer must be attached before
		// the download so that FLIGHT_SEARCH reaches m_observer.
		initEngine();//初始化后台引擎
		ads1 = new ArrayList<TAd>();
		if(m_engine.mADList.size() < 1){
			m_engine.initAd();
		}
		m_engine.downloadFlightSearch(this,startCity, endCity, date);//下载机票查询	
		initData();
	}
	/**
     * 初始化后台引擎
     */
    private void initEngine() {
    	//内存中没有的时候，重新初始化对象
		if(m_engine != null){
			m_engine.setObserver(m_observer);
		}else {
			isDeleteObserver = true;
			m_engine = new FlightEngine(this);
			m_engine.setObserver(m_observer);
		}
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}
	@Override
	public void onClick(View v) {
		if(v == btn_back_search){//点击返回按钮，返回上一个查询界面
			 finish();
		}else if(v == btn_searchreturn){//查询返程，选择日期
			Intent intent = new Intent();
			intent.setClass(FlightSearchList.this, CalendarAct.class);
			startActivityForResult(intent, SEARCHRETFLIGHT);
		}else if(v == lin_sort){
			Intent intent = new Intent();
			intent.setClass(this, FlightSort.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putInt("resultSort", style);
			bundle.putInt("resultTime", timeStyle);
			intent.putExtras(bundle);
			startActivityForResult(intent, SORT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == SORT){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					style = bundle.getInt("style");//排序方式
					timeStyle = bundle.getInt("timeStyle");
					// initData updates the sort label first. The re-sort then uses the saved
					// m_flightList, so nothing is downloaded again; with no result yet, only the
					// adapter is refreshed.
					initData();
					//更新排序
					if(m_flightList != null)
						m_engine.sort(m_flightList.getFlightList(), m_UiFlightList, style, timeStyle);
					adapter.notifyDataSetChanged();
					//显示没有查询到的提示信息
					if(m_UiFlightList == null || m_UiFlightList.size() < 1){
						listview_sort.setVisibility(View.GONE);
						txt_prompt.setVisibility(View.VISIBLE);
					}else{
						listview_sort.setVisibility(View.VISIBLE);
						txt_prompt.setVisibility(View.GONE);
					}
				}
			}
		}else if(requestCode == SEARCHRETFLIGHT){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					date = bundle.getString("date");
					// Swaps departure and arrival for the return trip and updates the title, then
					// downloads. The old flights stay listed until FLIGHT_SEARCH arrives.
					String tem = startCity;
					startCity = endCity;
					endCity = tem;
					initData();
					m_engine.downloadFlightSearch(this, startCity, endCity, date);
				}
			}
		}
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initControl() {
		
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(4,false);//设置父页面
		}
		txt_title = (TextView)findViewById(R.id.txt_title);
		listview_sort = (ListView)findViewById(R.id.listview_sort);     //绑定列表组件查询结果
		bindSearchList();
		btn_back_search = (Button)findViewById(R.id.btn_back_search);//返回按钮，返回到上一个查询界面
		btn_searchreturn = (Button)findViewById(R.id.btn_searchreturn);
		lin_sort = (LinearLayout)findViewById(R.id.lin_sort);   //排序方式
		txt_sort = (TextView)findViewById(R.id.txt_sort);
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
		
		btn_back_search.setOnClickListener(this);
		btn_searchreturn.setOnClickListener(this);
		lin_sort.setOnClickListener(this);
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}
	
	private void initData(){
		if(refreshAD1()){
			refreshAD1Picture();
			m_engine.refreshTAdPicture(ads1);
		}
		// Drops the part before the first dash when at least two characters precede it and a
		// second dash follows. For "yyyy-MM-dd" the first dash is at 4 and another is at 7, so the
		// title gets "MM-dd". "MM-dd" has no second dash and is kept whole.
		String dateStr = date;
		int pos1 = dateStr.indexOf("-");
		if(pos1 > 1 && pos1 < dateStr.length() && dateStr.indexOf("-", pos1+1) > pos1)
			dateStr = dateStr.substring(pos1 + 1);
		title = startCity+"-"+endCity+" "+dateStr;//title是顶部显示行程日期
		txt_title.setText(title);
		if(style == 1){
			txt_sort.setText(this.getResources().getString(R.string.txt_default_Sort));
		}else if(style == 2){
			txt_sort.setText(this.getResources().getString(R.string.sort_hightolow));
		}else if(style == 3){
			txt_sort.setText(this.getResources().getString(R.string.sort_earlytonight));
		}else if(style == 4){
			txt_sort.setText(this.getResources().getString(R.string.sort_nighttoearly));
		}
	}
	/**
	 * Each tap passes the flight and the engine through FlightDetails static fields, and passes
	 * the title and both cities as extras; isRtn only decides which static field holds the flight.
	 */
	public void bindSearchList(){
		adapter = new FlightSearchAdapter(this, m_UiFlightList);
		listview_sort.setAdapter(adapter);
		listview_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TFlight flight = m_UiFlightList.get(position);
					if(isRtn){
						FlightDetails.mRtnFlightInfo = flight;
						FlightDetails.m_engine = m_engine;
						Intent intent = new Intent();
						intent.setClass(FlightSearchList.this, FlightDetails.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("startCity", startCity);
						bundle.putString("endCity", endCity);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						FlightDetails.info = flight;//传递数据
						FlightDetails.m_engine = m_engine;
						Intent intent = new Intent();
						intent.setClass(FlightSearchList.this, FlightDetails.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("startCity", startCity);
						bundle.putString("endCity", endCity);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
	}
	
	private boolean refreshAD1(){
		int id = 36;
		for (int i = 0; i < img_ad1.length; i++) {
			img_ad1[i].setVisibility(View.GONE);
		}
		
		// With cancelAD true, the method returns false right after hiding the views, so initData
		// draws no ad pictures.
		boolean cancelAD = true;//关闭广告显示
		if(cancelAD)
			return false;
		
		if(m_engine.mADList != null && m_engine.mADList.size() >= 1){
			for (int i = 0; i < m_engine.mADList.size(); i++) {
				TAdList ads = m_engine.mADList.get(i);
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
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
	
	private void refreshAD1Picture(){
		// Shows a view only when its picture is already held by RemoteResRefresh; at most three
		// ads are drawn.
		for (int i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			TAd ad = ads1.get(i);
			if(RemoteResRefresh.exists(ad.getADPic().picUrl)){
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bottom bar's service binding, then clears the observer and the static
		// engine; FlightDetails keeps the reference it was given on item tap.
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
		m_observer = null;
		if (m_engine != null && isDeleteObserver)
			m_engine.setObserver(null);
		m_engine = null;
	}

}
