/*
 * Shows a paged list of merchant search results in one of two modes, hotel or special, chosen by
 * the "type" extra, and lets the user re-sort that list. Results come from a static engine,
 * hotelEngine or specialEngine, which a calling screen may set before starting this one;
 * initEngine creates one only when none was set, then registers m_observer on it. Every download
 * call is answered through m_observer.NotifyDataResult, which advances the page counter, refreshes
 * the adapter and detects the last page. The sort buttons and scrolling to the bottom both call
 * the same engine download methods with mKeyword, mSortType and mNextPage.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.MerchantReferralAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.HotelHomepageEngine;
import txke.functionEngine.SpecialHomepageEngine;
import txke.tools.UiUtils;

public class SearchResult extends Activity implements View.OnClickListener {
	/**
	 * These values are compared with the "type" extra; any other value, including 0 when the extra
	 * is missing, skips every type-specific branch in this class.
	 */
	public final static int TYPE_SPECIAL=1;
	public final static int TYPE_HOTEL=2;
	private Button  btn_back,btn_search,btn_sort1,btn_sort2,btn_sort3;
	private TextView txt_title,txt_subtitle,txt_prompt;
	private LinearLayout lin_sort;
	private ListView listview;
	private ImageView img_ad1[];
	private List<TAd> ads1;
	private MerchantReferralList mTraderList;
	private MerchantReferralAdapter traderAdapter;
	private String mCity;
	private String mKeyword;
	private int type=0;
	/**
	 * isContinuous is true only when btn_sort1 is pressed twice in a row with no other button
	 * pressed in between; isLastFouse records whether the previous click was btn_sort1.
	 */
	private boolean isContinuous=false;//是否是连续点击
	private boolean isLastFouse=false;
	/**
	 * Static so a calling activity can assign its engine before startActivity, which shares that
	 * engine's result list with this screen.
	 */
	public static HotelHomepageEngine hotelEngine;
	public static SpecialHomepageEngine specialEngine;
	/**
	 * 排序类别：
	 * 价格升序、价格降序、最近成交量降序、信誉度降序
	 */
	private final String SORT_PRICE_ASC="price_asc";
	private final String SORT_PRICE_DESC="price_desc";
	private final String SORT_VOLUME_DESC="volume_desc";
	private final String SORT_CREDIT_DESC="credit_desc";
	/**
	 * mSortType always holds one of the SORT_ constants and is sent with every download request.
	 */
	private String mSortType;
	private int mPriceRange;
	/**
	 * mNextPage is the page to request next and starts at 1; mResultCount is the merchant count
	 * after the last handled result; isEnd blocks scroll loading until a sort change clears it.
	 */
	private int mNextPage;
	private int mResultCount;
	private boolean isEnd;
	
	/**
	 * Set only when this activity created the engine itself, so onDestroy removes the observer
	 * only from engines made here.
	 */
	private boolean isDeleteHotelObserver=false;
	private boolean isDeleteSpecialObserver=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_searchresult);
		
		mSortType=SORT_PRICE_ASC;
		mNextPage=1;
		isEnd=false;
		mResultCount=0;
		// pricerange falls back to 0 when the extra is absent; the other extras keep their
		// defaults if there is no bundle.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			mCity=bundle.getString("city");
			mKeyword=bundle.getString("keyword");
			type=bundle.getInt("type");
			mPriceRange=bundle.getInt("pricerange", 0);
		}
		initControl();
		initEngine();
		
		ads1=new ArrayList<TAd>();
		// The engine must exist at this point, so initEngine has to run first. mTraderList is the
		// engine's own result list; it is reset so rows from an earlier search do not remain while
		// page 1 loads.
		if(type==TYPE_HOTEL)
		{
			if(hotelEngine.mADList.size()<1)
				hotelEngine.initAd();
			mTraderList=hotelEngine.mSearchList;
			mTraderList.reset();
			hotelEngine.downloadHotelSearch(this, mKeyword, mCity, mPriceRange, mSortType, mNextPage);
		}
		else if(type==TYPE_SPECIAL)
		{
			if(specialEngine.mADList.size()<1)
				specialEngine.initAd();
			mTraderList=specialEngine.mrsearlist;
			mTraderList.reset();
			String key=mKeyword;
			specialEngine.downloadSpecialSearch(this, key, mSortType, mNextPage);
		}
		
		// initData runs after the first download has started; it creates the adapter and hands it
		// the list from mTraderList.getMerchants().
		initData();
	}
	/**
	 * 设置回调数据接口
	 */
	private void initEngine(){
		if(type==TYPE_HOTEL)
		{
			if(hotelEngine==null)
			{
				isDeleteHotelObserver=true;
				hotelEngine=new HotelHomepageEngine(SearchResult.this);
			}
			hotelEngine.setObserver(m_observer);
		}
		else if(type==TYPE_SPECIAL)
		{
			if(specialEngine==null)
			{
				isDeleteSpecialObserver=true;
				specialEngine=new SpecialHomepageEngine(SearchResult.this);
			}
			specialEngine.setObserver(m_observer);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the observer again on every resume, because the static engine can be passed to
		// other screens, as btn_search does with HotelSearch.
		initEngine();
	}
	public void onClick(View v) {
		// The label returns to its ascending text on every click, so the descending text appears
		// only right after a repeated press has switched the order to descending.
		btn_sort1.setText("价格从低到高");
		if(v==btn_sort1){
			if(isLastFouse){
				isContinuous=true;
			}else{
				isContinuous=false;
			}
			isLastFouse=true;
		}else{
			isLastFouse=false;
		}
		if(v==btn_back)
		{
			finish();
		}
		else if(v==btn_search)
		{
			if(type==TYPE_HOTEL)
			{
				Intent intent=new Intent();
				// The engine is handed over through HotelSearch's static field before this screen
				// finishes.
				HotelSearch.hotelEngine=hotelEngine;
				intent.setClass(SearchResult.this, HotelSearch.class);
				startActivity(intent);
				finish();
			}
		}
		else if(v==btn_sort1)
		{
			// Trace: the first press (isContinuous false) sets ascending; a second press switches
			// ascending to descending and shows the descending label; a third switches back to
			// ascending.
			if(isContinuous){
				if(mSortType.equals(SORT_PRICE_DESC)){
					mSortType=SORT_PRICE_ASC;
				}else if(mSortType.equals(SORT_PRICE_ASC)){
					mSortType=SORT_PRICE_DESC;
					btn_sort1.setText("价格从高到低");
				}
			}else{
				mSortType=SORT_PRICE_ASC;
			}
			
			btn_sort1.setBackgroundResource(R.drawable.shape_cornerorange_left);
			btn_sort2.setBackgroundResource(R.color.trans);
			btn_sort3.setBackgroundResource(R.color.trans);
			// Any sort change restarts paging: page 1, isEnd false, count 0, and an empty list;
			// notifying the adapter makes the old rows disappear before the new page arrives.
			mNextPage=1;
			isEnd=false;
			mResultCount=0;
			mTraderList.reset();
			if(type==TYPE_HOTEL)
			{
				hotelEngine.downloadHotelSearch(this, mKeyword, mCity, mPriceRange, mSortType, mNextPage);
			}
			else if(type==TYPE_SPECIAL)
			{
				String key=mKeyword;
				specialEngine.downloadSpecialSearch(this, key, mSortType, mNextPage);
			}
			
			traderAdapter.notifyDataSetChanged();
		}
		else if(v==btn_sort2)
		{
			// btn_sort2 and btn_sort3 reload only when the sort actually changes, so pressing the
			// active one again does nothing.
			if(!mSortType.equals(SORT_VOLUME_DESC))
			{
				btn_sort1.setBackgroundResource(R.color.trans);
				btn_sort2.setBackgroundResource(R.drawable.shape_cornerorange_center);
				btn_sort3.setBackgroundResource(R.color.trans);
				mSortType=SORT_VOLUME_DESC;
				mNextPage=1;
				isEnd=false;
				mResultCount=0;
				mTraderList.reset();
				if(type==TYPE_HOTEL)
				{
					hotelEngine.downloadHotelSearch(this, mKeyword, mCity, mPriceRange, mSortType, mNextPage);
				}
				else if(type==TYPE_SPECIAL)
				{
					String key=mKeyword;
					specialEngine.downloadSpecialSearch(this, key, mSortType, mNextPage);
				}
				
				traderAdapter.notifyDataSetChanged();
			}
			
		}
		else if(v==btn_sort3)
		{
			if(!mSortType.equals(SORT_CREDIT_DESC))
			{
				btn_sort1.setBackgroundResource(R.color.trans);
				btn_sort2.setBackgroundResource(R.color.trans);
				btn_sort3.setBackgroundResource(R.drawable.shape_cornerorange_right);
				mSortType=SORT_CREDIT_DESC;
				mNextPage=1;
				isEnd=false;
				mResultCount=0;
				mTraderList.reset();
				if(type==TYPE_HOTEL)
				{
					hotelEngine.downloadHotelSearch(this, mKeyword, mCity, mPriceRange, mSortType, mNextPage);
				}
				else if(type==TYPE_SPECIAL)
				{
					String key=mKeyword;
					specialEngine.downloadSpecialSearch(this, key, mSortType, mNextPage);
				}
				
				traderAdapter.notifyDataSetChanged();
			}
			
		}
	}
	public void initControl()
	{
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null){
			mb.setParent(4, false);	
			}
		txt_title=(TextView) findViewById(R.id.txt_title);
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_search=(Button) findViewById(R.id.btn_search);
		txt_subtitle=(TextView) findViewById(R.id.txt_subtitle);
		lin_sort=(LinearLayout) findViewById(R.id.lin_sort);
		btn_sort1=(Button) findViewById(R.id.btn_sort1);
		btn_sort2=(Button) findViewById(R.id.btn_sort2);
		btn_sort3=(Button) findViewById(R.id.btn_sort3);
		listview=(ListView) findViewById(R.id.listview);
		img_ad1=new ImageView[3];
		img_ad1[0]=(ImageView) findViewById(R.id.imgview_ad1_1);
		img_ad1[1]=(ImageView) findViewById(R.id.imgview_ad1_2);
		img_ad1[2]=(ImageView) findViewById(R.id.imgview_ad1_3);
		txt_prompt=(TextView) findViewById(R.id.txt_prompt);
		
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_sort1.setOnClickListener(this);
		btn_sort2.setOnClickListener(this);
		btn_sort3.setOnClickListener(this);
		
		if(type==TYPE_SPECIAL)
		{
			btn_search.setVisibility(View.INVISIBLE);
			txt_subtitle.setText(getResources().getString(R.string.search_eval));
			lin_sort.setVisibility(View.VISIBLE);
		}
		else if(type==TYPE_HOTEL)
		{
			txt_subtitle.setText(getResources().getString(R.string.hotel_search));
			lin_sort.setVisibility(View.VISIBLE);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			// arg2 is the clicked row position and indexes the merchant list directly. A merchant
			// with a null link is ignored; otherwise the link is passed through buildRedirectUrl
			// and opened with an ACTION_VIEW intent.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MerchantReferral trader=mTraderList.getMerchants().get(arg2);
				String url=trader.getTaobaolink();
				if(url!=null)
				{
					url=UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
				}
				
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row visible. The non-empty
				// check keeps an empty search from requesting page after page. mNextPage advances
				// only in the observer, so stopping at the bottom again before a result arrives
				// requests the same page again.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1)
				{
					//滚动到底部时加载下一页
					//是否是最后一页
					if(!isEnd&&mTraderList.getMerchants().size()>0)
					{
						if(type==TYPE_HOTEL)
						{
							hotelEngine.downloadHotelSearch(SearchResult.this, mKeyword, mCity, mPriceRange, mSortType, mNextPage);
						}
						else if(type==TYPE_SPECIAL)
						{
							String key=mKeyword;
							specialEngine.downloadSpecialSearch(SearchResult.this, key, mSortType, mNextPage);
						}
						
					}
					
				
				}
			}
			
		});
		
		UiUtils.adjustImageView(this, img_ad1[0],0,0);

		UiUtils.adjustImageView(this, img_ad1[1],0,0);

		UiUtils.adjustImageView(this, img_ad1[2],0,0);

	}
	/**
	 * Fills the ad views first, then binds the adapter. The adapter type follows the mode, 1 for
	 * special and 2 for hotel. In hotel mode the title joins city and keyword, e.g. city "A" and
	 * keyword "B" give "A-B", or shows the keyword alone when the city is null or empty.
	 */
	public void initData(){
		
		if(type==TYPE_SPECIAL)
		{
			if(refreshAD1_special())
			{
				refreshAD1Picture();
				specialEngine.refreshTAdPicture(ads1);
			}
			
		}
		else if(type==TYPE_HOTEL)
		{
			if(refreshAD1_hotel())
			{
				refreshAD1Picture();
				hotelEngine.refreshTAdPicture(ads1);
			}
			
		}
		traderAdapter=new MerchantReferralAdapter(SearchResult.this);
		traderAdapter.setM_list(mTraderList.getMerchants());

		if(type==TYPE_SPECIAL)
		{
			traderAdapter.setType(1);
			txt_title.setText(mKeyword);
		}
		else if(type==TYPE_HOTEL)
		{
			traderAdapter.setType(2);
			if(mCity!=null&&mCity.length()>0)
			{
				txt_title.setText(mCity+"-"+mKeyword);
			}
			else
			{
				txt_title.setText(mKeyword);
			}
		}
		listview.setAdapter(traderAdapter);
	}
	//刷新广告
	private boolean refreshAD1_special(){
		// Hides all three ad views first and returns true only after making at least one visible;
		// while cancelAD is true it returns false right after hiding them.
		for(int i=0;i<img_ad1.length;i++)
		{
			img_ad1[i].setVisibility(View.GONE);
		}
		
		int id = 29;
		//广告展示已关闭
		boolean cancelAD = true;
		
		if(cancelAD){
			return false;
		}
		else{
			if(specialEngine.mADList == null || specialEngine.mADList.size() < 1) 
				return false;
			else{
				// Takes the first ad group whose position equals id; ads1 is replaced only when
				// that group has ads, otherwise it keeps its earlier contents.
				for(int i = 0; i < specialEngine.mADList.size(); i++){
					TAdList ads = specialEngine.mADList.get(i);
					if(ads.getAdPos() == id){
						if(ads.getAds() != null && ads.getAds().size() > 0){
							ads1.clear();
							ads1.addAll(ads.getAds());
						}
						break;
					}
				}
				if(ads1.size() < 1)
					return false;
				// Shows and wires only min(3, ads1.size()) views; each click opens the ad link
				// after buildRedirectUrl, provided the link is longer than one character.
				for(int i = 0;i<img_ad1.length && i<ads1.size();i++){
					final TAd ad = ads1.get(i);
					img_ad1[i].setVisibility(View.VISIBLE);
					
					img_ad1[i].setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							String url = ad.getLink();
							if(url != null && url.length() > 1){
								url=UiUtils.buildRedirectUrl(url);
								//跳转到网页
								Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(myIntent);
							}
						}
						
					});
				}
				return true;
			}
			}

	}
	
	private boolean refreshAD1_hotel(){
		for(int i=0;i<img_ad1.length;i++)
		{
			img_ad1[i].setVisibility(View.GONE);
		}
		
		int id = 31;
		//广告展示已关闭
		boolean cancelAD = true;
		
		if(cancelAD){
			return false;
		}
		else{
			if(hotelEngine.mADList == null || hotelEngine.mADList.size() < 1) 
				return false;
			else{
				for(int i = 0; i < hotelEngine.mADList.size(); i++){
					TAdList ads = hotelEngine.mADList.get(i);
					if(ads.getAdPos() == id){
						if(ads.getAds() != null && ads.getAds().size() > 0){
							ads1.clear();
							ads1.addAll(ads.getAds());
						}
						break;
					}
				}
				if(ads1.size() < 1)
					return false;
				for(int i = 0;i<img_ad1.length && i<ads1.size();i++){
					final TAd ad = ads1.get(i);
					img_ad1[i].setVisibility(View.VISIBLE);
					
					img_ad1[i].setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							String url = ad.getLink();
							if(url != null && url.length() > 1){
								url=UiUtils.buildRedirectUrl(url);
								//跳转到网页
								Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(myIntent);
							}
						}
						
					});
				}
				return true;
			}
		}
		
	}
	
	/**
	 * Skips any ad whose picture is not yet available from RemoteResRefresh. It runs again when
	 * the observer receives code 106, so pictures that arrive later fill in. On an IOException
	 * that view keeps its previous image.
	 */
	private void refreshAD1Picture(){
		for(int i = 0;i<img_ad1.length && i<ads1.size();i++){
			final TAd ad = ads1.get(i);
			if(!RemoteResRefresh.exists(ad.getADPic().picUrl))
				continue;
			img_ad1[i].setVisibility(View.VISIBLE);
			Bitmap bmp;
			try {
				bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
				img_ad1[i].setImageBitmap(bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null){
			mb.unBindService();	
			}
		// Clears the shared result list and drops the observer. The engine is detached only when
		// this screen created it, but both static references are cleared in every case.
		mTraderList.reset();
		m_observer=null;
		if(hotelEngine!=null&&isDeleteHotelObserver)
		{
			hotelEngine.setObserver(null);
		}
		if(specialEngine!=null&&isDeleteSpecialObserver)
		{
			specialEngine.setObserver(null);
		}
		hotelEngine=null;
		specialEngine=null;
	}
	private EngineObserver m_observer = new EngineObserver(){

		public void NotifyDataProcess(int taskId, int params) {
			
		}

		// Trace of paging: page 1 returns 20 merchants, so 0 < 20 sets mResultCount to 20 and
		// mNextPage to 2. If page 2 adds nothing, 20 < 20 is false and isEnd becomes true.
		public void NotifyDataResult(int nCode) {
			switch(nCode)
			{
			case HotelHomepageEngine.MSGWHAT_SEARCHHOTEL:
			case SpecialHomepageEngine.MSGWHAT_SEARCHSPECIAL:
				// An empty first result hides the sort bar and shows the prompt; the comparison
				// that follows, 0 < 0, is false, so isEnd is also set.
				if(mTraderList.getMerchants().size()<1)
				{
					lin_sort.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				if(mResultCount<mTraderList.getMerchants().size())
				{
					lin_sort.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
					mResultCount=mTraderList.getMerchants().size();
					mNextPage++;
					traderAdapter.notifyDataSetChanged();
				}
				else
				{
					isEnd=true;
				}
				break;
			case 103:
				traderAdapter.notifyDataSetChanged();
				break;
			case -20:
				Toast.makeText(SearchResult.this, "网络错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 106:
				refreshAD1Picture();
				break;
			}
		}

	};


	
}
