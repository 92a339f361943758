/*
 * Shows the hotel booking home page: a title, a sliding strip of recommended hotels, a list of
 * latest messages, a list of recommended shops and up to three ad images. onCreate builds a
 * HotelHomepageEngine, asks it to load each section and reads its lists through fields. It then
 * finds the views (initControl), fills them from whatever the lists hold now (initData) and
 * finally registers m_observer. When the engine reports a section through NotifyDataResult, the
 * observer rebuilds the slide or resizes and refreshes the matching list. Clicks open detail,
 * search or browser pages, and the engine is handed to the next page through that page's static
 * field.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.adapter.DynamicMSGAdapter;
import txke.adapter.MerchantReferralAdapter;
import txke.control.MBottomBar;
import txke.control.PageSlide_extendView;
import txke.engine.RemoteResRefresh;
import txke.entity.DynamicMSG;
import txke.entity.HotelDetails;
import txke.entity.HotelList;
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.HotelHomepageEngine;
import txke.listener.OnClickViewFlipperListener;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * 酒店预订首页
 */
public class HotelMain extends Activity implements View.OnClickListener {
	
		/**
		 * 		控 件
		 */
		//返回按钮
		private Button btn_back;
		//搜索按钮
		private Button btn_search;
		//页面标题
		private TextView title;
		/**
		 * Header above the recommended-hotel slide; it shows the title of mRecHotelList when one
		 * is present.
		 */
		private TextView txt_hotel;
		private ListView listview_news;		// 最新动態推薦列表
		private ListView listview_recommend;	// 个人化推荐推薦列表
		
		/**
		 * Paged strip of recommended hotels, three per page; its page indexes are used directly as
		 * positions in mRecHotelList's hotels.
		 */
		private PageSlide_extendView slide;
		
		/** 广告图广告 */
		private ImageView[] img_ad1;
		/**
		 * Ads for ad position 30, taken from the engine's ad lists; ad i is shown in img_ad1[i],
		 * so at most the first three are used.
		 */
		private List<TAd> ads1;
		
		//列表项高度，根据控件的高度动态计算
		private int high;							//只针对记录数为5时的动态计算
		
		//酒店首页商引擎
		private HotelHomepageEngine  mHotelEngine;
		/**
		 * Feeds listview_news from mDynamicMsgList; it is notified whenever the engine reports
		 * messages.
		 */
		private DynamicMSGAdapter mDynamicAdapter;
		/**
		 * Feeds listview_recommend from the merchant list with type 2; it is notified both when
		 * the list arrives and when its pictures are refreshed.
		 */
		private MerchantReferralAdapter mRecHotelShopAdapter;
		
		//推荐商家列表
		private MerchantReferralList mRecHotelShopList;

		//酒店推荐列表
		private HotelList mRecHotelList;
		/**
		 * These three fields point at the lists the engine exposes; they are read once in onCreate
		 * and then used by the observer and the click handlers.
		 */
		private List<DynamicMSG> mDynamicMsgList;
		
		
		/**
		 * 监听远程资源获取变化者
		 */
		private EngineObserver m_observer = new EngineObserver() {
			
			/**
			 * 用于监听取得数据情况
			 *
			 * @param dataId    数据 ID编号
			 */
			@Override
			public void NotifyDataResult(int dataId) {
				// One branch per loaded section; each reads the list that was taken from the
				// engine for that id.
				if (dataId == HotelHomepageEngine.MSGWHAT_RECHOTEL) {
					ArrayList<String> urlList = new ArrayList<String>();
					List<String> pricelist = new ArrayList<String>();
					List<String> taglist = new ArrayList<String>();
					// Only a title of two or more characters replaces the header text here.
					String title =  mRecHotelList.getTitle();
					if (title != null && title.length() > 1)
						txt_hotel.setText(title);

					// Builds three parallel lists with one entry per hotel: picture URL, price
					// with a yen sign (a low price of 288 gives ￥288), and tag followed by the
					// recommendation text.
					for (int i = 0; i < mRecHotelList.getHotels().size(); i++) {
						HotelDetails hotel = mRecHotelList.getHotels().get(i);
						urlList.add(hotel.getType_pic().picUrl);
						pricelist.add("￥" + hotel.getLow_price());
						taglist.add(hotel.getTag() + " " + hotel.getRecInfo());
					}
					// Rebuilds the slide the same way initSlide does, so the page indexes still
					// match the reloaded hotel order.
					slide.init(urlList, pricelist, taglist, 3);		//pagesize=3
				} else if (dataId == HotelHomepageEngine.MSGWHAT_HOTELMSG) {
					// The height is 51 per message minus one, e.g. 4 messages give 203. With no
					// messages the height is left as it is.
					if (mDynamicMsgList.size() > 0)
					listview_news.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							mDynamicMsgList.size() * 51 - 1));
					mDynamicAdapter.notifyDataSetChanged();
				}else if (dataId == HotelHomepageEngine.MSGWHAT_RECHOTELSHOP_HOMEPAGE) {
					// Height is one row height per merchant, e.g. 4 merchants give 4 * high
					// pixels; there is no size check here, so an empty list gets height zero.
					listview_recommend.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							mRecHotelShopList.getMerchants().size() * high));
					mRecHotelShopAdapter.notifyDataSetChanged();
				}
				
				// Picture notifications are tested in a separate chain, after the data chain
				// above.
				if (dataId == HotelHomepageEngine.HOMEPAGE_REC_HOTEL) {	// 图片刷新
					// Picture ids only redraw views; the lists behind them are not rebuilt.
					slide.getVf().notifyDataSetChanged();
				}else if (dataId == HotelHomepageEngine.HOMEPAGE_REC_HOTELSHOP) {	// 九宫格图片刷新
					mRecHotelShopAdapter.notifyDataSetChanged();
				}else if (dataId == HotelHomepageEngine.REFRESH_AD) {
					// Shows any ad pictures that are now available.
					refreshAD1Picture();
				}
			}
			
			/**
			 * 用于监听取得数据的过程情况
			 *
			 * @param dataId    数据 ID编号
			 * @param nProcess    进度
			 */
			@Override
			public void NotifyDataProcess(int dataId,int nProcess){
			}
		};	
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hotel_main);

			// One engine per page instance; onDestroy clears its observer and then drops it.
			mHotelEngine = new HotelHomepageEngine(this);
			
			// Starts loading the three sections; their results come back through m_observer once
			// it is registered.
			mHotelEngine.initRecHotel();
			mHotelEngine.initDynamicMsg();
			mHotelEngine.initRecHotelShop();
			
			mRecHotelList = mHotelEngine.mRecHotelList;
			mRecHotelShopList = mHotelEngine.mHomePageRecHotelShopList;
			mDynamicMsgList = mHotelEngine.mDynamicMSGList;
			
			// Created before initData, because refreshAD1 fills and reads it.
			ads1 = new ArrayList<TAd>();
			//广告配置
			if (mHotelEngine.mADList.size() < 1)
				mHotelEngine.initAd();
			
			mRecHotelShopAdapter = new MerchantReferralAdapter(this);
			mDynamicAdapter = new DynamicMSGAdapter(this);
			// high is the per-row height used to size listview_recommend.
			high = UiUtils.getListHigh(this, 5);	//初始化，参数为5
			
			// Order matters: the views must be found before initData fills them, and the observer
			// is attached last, since every callback writes to those views and adapters.
			initControl();
			initData();
			initEngine();
		}
		
		
		/**
		 * 初始化引擎
		 */
		private void initEngine(){
			if(mHotelEngine != null){
				mHotelEngine.setObserver(m_observer);
			}
		}
		
		@Override
		protected void onResume(){
			super.onResume();
			// Attached again on each resume, so this page is the engine's observer whenever it is
			// in front; onDestroy detaches it.
			initEngine();
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			if(v == btn_back){
				finish();
			}else if(v == btn_search){
				Intent intent = new Intent();
				// The search page reads this engine from its static field, so the field is set
				// before the activity starts.
				HotelSearch.hotelEngine = mHotelEngine;
				intent.setClass(this, HotelSearch.class);

				startActivity(intent);
			}
		}
		
		/**
		 * 初始化控件
		 */
		public void initControl(){
			//设置底部标签栏选中项
	        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
	        if(mb != null){
	        	mb.setParent(4,false);
	        }
			btn_back = (Button) findViewById(R.id.btn_back);
			btn_search = (Button) findViewById(R.id.btn_search);
			title = (TextView) findViewById(R.id.txt_title);
			txt_hotel = (TextView) findViewById(R.id.txt_hotel_main);
			listview_news = (ListView) findViewById(R.id.listview_news);
			listview_recommend = (ListView) findViewById(R.id.listview_recommend);
			slide = (PageSlide_extendView) findViewById(R.id.hotel_slide);
			
			// Opens the hotel under the tapped slide page. The page index is used as a position in
			// the hotel list, so the slide must be built from that list in the same order, as
			// initSlide and the observer do.
			slide.setListener(new OnClickViewFlipperListener() {
				
				@Override
				public void onClickListener(int currentPage) {
					Intent intent = new Intent();
					// HotelDetail reads the engine and the chosen hotel from its static fields, so
					// both are set before startActivity.
					HotelDetail.hotelEngine = mHotelEngine;
					HotelDetail.detail = mRecHotelList.getHotels().get(currentPage);
					intent.setClass(HotelMain.this, HotelDetail.class);
					startActivity(intent);
				}
			});
			
			// The layout has three fixed ad slots; refreshAD1 and refreshAD1Picture never go past
			// this length.
			img_ad1 = new ImageView[3];	// 默认先构建3个广告
			img_ad1[0] = (ImageView) findViewById(R.id.imgview_ad1_1);
			img_ad1[1] = (ImageView) findViewById(R.id.imgview_ad1_2);
			img_ad1[2] = (ImageView) findViewById(R.id.imgview_ad1_3);

			
			btn_back.setOnClickListener(this);
			btn_search.setOnClickListener(this);


			// 设定广告图片长宽
			UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
			UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
			UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
		}
		
		/**
		 * 初始化数据
		 * 	初始化记录和推送信息
		 */
		public void initData() {
			
			//广告数据初始化、界面展现
			if(refreshAD1()){
				refreshAD1Picture();
				mHotelEngine.refreshTAdPicture(ads1);
			}
			/** 设置酒店首页标题 */
			String specialtitle;
			// A located city prefixes the title; without one the plain title is used.
			if (SResources.LOCATIONCITY != null) {
				specialtitle = SResources.LOCATIONCITY + "酒店预订";
			} else 
				specialtitle = "酒店预订"; 
			title.setText(specialtitle);

			// 加载推荐列表
			String title = mRecHotelList.getTitle();
			// Any non-empty title replaces the header text.
			if (title != null && title.length() > 0)
				txt_hotel.setText(title);
			
			initSlide();
			
			/** 最新动態初始化 */
			mDynamicAdapter.setM_list(mDynamicMsgList);
			listview_news.setAdapter(mDynamicAdapter);
			// The height is set only when there are messages; otherwise the layout's own height
			// stays.
			if (mDynamicMsgList != null && mDynamicMsgList.size() > 0) {
				listview_news.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						mDynamicMsgList.size() * 51 - 1
						));	// 按记录数设定列表高度
																					
			}
			
			listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is the tapped row's position in mDynamicMsgList.
					DynamicMSG msg = mDynamicMsgList.get(arg2);
					String url = msg.getLink();
					if (url != null && url.startsWith("http://")) {
						url = UiUtils.buildRedirectUrl(url);

						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					} else {
						Intent msgintent = new Intent();
						SearchResult.hotelEngine = mHotelEngine;
						msgintent.setClass(HotelMain.this, SearchResult.class);
						Bundle bundle = new Bundle();
						// An empty city with type 2 makes this a hotel search by keyword alone,
						// with no price range.
						bundle.putString("city", "");
						bundle.putInt("type", 2);
						bundle.putString("keyword", msg.getSellname());
						msgintent.putExtras(bundle);
						
						startActivity(msgintent);
					}
					
				}
				
			});
			
			/** 商家推荐初始化 */			
			mRecHotelShopAdapter.setM_list(mRecHotelShopList.getMerchants());	
			mRecHotelShopAdapter.setType(2);	// 类型为酒店
			listview_recommend.setAdapter(mRecHotelShopAdapter);
						
			listview_recommend.setAdapter(mRecHotelShopAdapter);
			//判断有多少行数据
			if (mRecHotelShopList != null && mRecHotelShopList.getMerchants().size() > 0)
			listview_recommend.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					mRecHotelShopList.getMerchants().size() * high));//更新下布局的参数！
			
			listview_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// A shop without a link does nothing on tap.
					MerchantReferral hotelshop = mRecHotelShopList.getMerchants().get(arg2);
					String url = hotelshop.getTaobaolink();
					if (url != null) {
						url = UiUtils.buildRedirectUrl(url);

						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
					
				}
				
			});
		}

		/**
		 * Fills the slide from the hotels already in mRecHotelList, three per page; with no hotels
		 * the slide is initialised with empty lists.
		 */
		public void initSlide() {
			ArrayList<String> recourllist = new ArrayList<String>();
			List<String> pricelist = new ArrayList<String>();
			List<String> taglist = new ArrayList<String>();
			for (int i = 0; i < mRecHotelList.getHotels().size(); i++) {
				Log.i("econ", String.valueOf(i));
				HotelDetails hotel = mRecHotelList.getHotels().get(i);
				recourllist.add(hotel.getType_pic().picUrl);
				pricelist.add("￥" + hotel.getLow_price());
				// 再类别代码后面加数据源提供的说明文本信息
				String tag = hotel.getTag() + " " + hotel.getRecInfo();
				taglist.add(tag);
			}
			slide.init(recourllist, pricelist, taglist, 3);
		}
		
		private boolean refreshAD1(){
			// Only the ad list whose position is 30 feeds these slots.
			final int pre = 30;
			
			boolean canceldAD = true;
			// All ad slots are hidden first.
			for(int i = 0; i < img_ad1.length; ++i){
				img_ad1[i].setVisibility(View.GONE);	// 默认为不可见
				
			}
			if(canceldAD){ 	//广告已取消，不显示
				return false;
			}
			
			if(mHotelEngine.mADList == null || mHotelEngine.mADList.size() < 1)
				return false;
			
			for( int i = 0; i<mHotelEngine.mADList.size();++i){
				TAdList ads = mHotelEngine.mADList.get(i);
				if(ads.getAdPos() != pre){ 		// 指定相应广告ID的广告列表
					continue;
				}
				if(ads.getAds() != null && ads.getAds().size() > 0){
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
			
			if(ads1.size() < 1){
				return false;	// 如果没有特定广告列表的广告
			}
			
			for (int i = 0; i < img_ad1.length; ++i) {
				if (i >= ads1.size())
					break;
				final TAd ad = ads1.get(i);
				img_ad1[i].setVisibility(View.VISIBLE);
				img_ad1[i].setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					if (url != null && url.length() > 1) {
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
				}
				});
			}
			return true;
		}

		/**
		 * 更新广告图片
		 */
		private void refreshAD1Picture(){
			// Walks at most min(3, ads1.size()) slots, e.g. with 2 ads only slots 0 and 1.
			for (int i = 0; i < img_ad1.length; ++i) {
				if (i >= ads1.size())
					break;
				TAd ad = ads1.get(i);

				// Only pictures that RemoteResRefresh reports as existing are shown; any other
				// slot keeps its current state until a later REFRESH_AD.
				if(RemoteResRefresh.exists(ad.getADPic().picUrl)){
					img_ad1[i].setVisibility(View.VISIBLE);
					try {
						Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
						img_ad1[i].setImageBitmap(bmp);
					} catch (IOException e) {
						// A read failure leaves the slot visible without a new image.
						e.printStackTrace();
					}
				}
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.app.Activity#onDestroy()
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
	    	// Releases the bottom bar's bound service.
	    	MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
	    	if(mb != null){
	    		mb.unBindService();
	    	}
			if(mHotelEngine != null){
				// Detaches m_observer, whose callbacks write to this page's views, before the
				// engine is dropped.
				mHotelEngine.setObserver(null);
			}
			mHotelEngine = null;
		}
}
