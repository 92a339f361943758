/*
 * Loads and refreshes the hotel section's data: recommended hotels, short dynamic messages,
 * recommended merchants, search results, "guess you like" hotels and ads. Each init method first
 * fills a public list from a cached XML file under the app's files directory, then starts an
 * HttpEngine GET when the cache is out of date, the list is empty or SResources.isLocationChanged
 * is set. Responses come back as Messages to UIHandler, which parses the XML, rewrites some
 * caches, refills the shared lists, asks RemoteResRefresh for pictures and calls
 * EngineObserver.NotifyDataResult with a result code. Picture completions reach the
 * RemoteResourceManagerObserver registered in the constructor, and onStop must unregister it.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.DynamicMSG;
import txke.entity.HotelDetails;
import txke.entity.HotelList;
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.Picture;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.Base64;
import txke.tools.UiUtils;
import txke.xmlParsing.DynamicMsgXmlParser;
import txke.xmlParsing.HotelXmlParser;
import txke.xmlParsing.MerchantReferralXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

/**
 * The public list fields are created once and then refilled in place, so a screen can hold the
 * references and re-read them whenever NotifyDataResult fires.
 */
public class HotelHomepageEngine {
	/**
	 * Passed to every installpic call and compared in RemoteResourceManagerObserver.update, so
	 * that only picture events started by this engine are forwarded.
	 */
	public static final int FUNENGINE_HOTELHOMEPAGE_ID = 6;  //酒店功能ID
	private Context m_context;

	private EngineObserver m_observer;// 观察者
	/**
	 * A Handler created with no Looper argument binds to the constructing thread's Looper, so the
	 * engine must be built on a thread that has one, and every handleMessage case runs on that
	 * thread.
	 */
	private Handler handler = new UIHandler();
	private RemoteResRefresh mRrm;
	private RemoteResourceManagerObserver mResourcesObserver;// 界面刷新
	public List<TAdList> mADList;
	public HotelList mRecHotelList;
	public List<DynamicMSG> mDynamicMSGList;
	/**
	 * Filled only by MSGWHAT_RECHOTELSHOP_HOMEPAGE responses, while detail-page merchants go to
	 * mDetailRecHotelShopList.
	 */
	public MerchantReferralList mHomePageRecHotelShopList;
	public String m_username;		//用户名
	public HotelList mGuessLikeList;
	public MerchantReferralList mDetailRecHotelShopList;
	/**
	 * Search pages are appended here by the MSGWHAT_SEARCHHOTEL case rather than replacing earlier
	 * pages.
	 */
	public MerchantReferralList mSearchList;
	
	/**
	 * These are the Message.what values given to begineGet, and on success the handler calls
	 * NotifyDataResult with the same number, 1 to 6.
	 */
	public static final int MSGWHAT_HOTELMSG = 2; //获取酒店短链
	public static final int MSGWHAT_RECHOTEL = 1; //获取推荐酒店List
	public static final int MSGWHAT_RECHOTELSHOP_HOMEPAGE = 3;	//获取推荐商家List
	public static final int MSGWHAT_SEARCHHOTEL = 4;		//获取搜索列表
	public static final int MSGWHAT_RECOHOTELSHOP_DETAIL = 5;	//获取商家详情页推荐的商家List
	public static final int MSGWHAT_GUESSLIKE = 6;			//猜你喜欢
	
	/**
	 * Picture refresh codes 101 to 106 travel through installpic and come back unchanged to
	 * NotifyDataResult, so they must stay distinct from 1 to 6 and from -20.
	 */
	public static final int REFRESH_AD = 106;				//引擎更新广告资源
	
	public static final int HOMEPAGE_REC_HOTEL = 101;		//酒店首页推荐
	public static final int HOMEPAGE_REC_HOTELSHOP = 102;	//商家首页推荐
	public static final int SEARCHHOTEL_REFRESH = 103;		//搜索页商家推荐
	public static final int DETAIL_HOTEL = 104;				//详情页酒店图片
	public static final int DETAIL_REC_HOTELSHOP = 105;		//详情页商家推荐
	
	/**
	 * The context is cast to Activity and its Application to TxkeApplication, so any other context
	 * type throws ClassCastException here.
	 */
	public HotelHomepageEngine(Context context) {
		m_context = context;
		m_username = UiUtils.getCurUserName(m_context);
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm = ((TxkeApplication) ((Activity) m_context).getApplication())
				.getRemoteResourceRefresh();
		// Registration on the shared RemoteResRefresh lasts until onStop removes it.
		mRrm.addObserver(mResourcesObserver);
		
		mRecHotelList = new HotelList();
		mHomePageRecHotelShopList = new MerchantReferralList();
		mDynamicMSGList = new ArrayList<DynamicMSG>();
		mDetailRecHotelShopList = new MerchantReferralList();
		mSearchList = new MerchantReferralList();
		mGuessLikeList = new HotelList();
		mADList = new ArrayList<TAdList>();
	}

	public void setObserver(EngineObserver observer) {
		m_observer = observer;
	}

	/**
	 * Without this call the shared RemoteResRefresh keeps a reference to this engine and goes on
	 * forwarding picture events to a stopped screen.
	 */
	public void onStop() {
		mRrm.deleteObserver(mResourcesObserver);
	}

	/**
	 * Copies the cached fields into the existing mRecHotelList, then downloads if the file is out
	 * of date by FileEngine.isOutDate with threshold 8, if the list is still empty, or if the
	 * location changed.
	 */
	public void initRecHotel() {
		String filepath = m_context.getFilesDir() + File.separator
				+ "/data/rechotel.dat";
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream in = new ByteArrayInputStream(content.getBytes());
			HotelList temList = (new HotelXmlParser()).getHotel(in);
			if (temList != null) {
				mRecHotelList.setTitle(temList.getTitle());
				mRecHotelList.setSubtitle(temList.getSubtitle());
				mRecHotelList.setPage(temList.getPage());
				mRecHotelList.setTotalpage(temList.getTotalpage());
				mRecHotelList.setHotels(temList.getHotels());
			}
		}
		if (FileEngine.isOutDate(filepath, 8) || mRecHotelList.getHotels().size() < 1 || SResources.isLocationChanged) {
			downloadHotelReco();
		}
	}

	/**
	 * Cached messages are appended here, and a later MSGWHAT_HOTELMSG response clears the list
	 * before refilling it. This cache uses threshold 1, not 8.
	 */
	public void initDynamicMsg() {
		String filepath = m_context.getFilesDir() + File.separator
				+ "/data/hoteldynamicmsg.dat";
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			List<DynamicMSG> temList = (new DynamicMsgXmlParser())
					.getNewMsg(in);
			if (temList != null) {
				mDynamicMSGList.addAll(temList);
			}
		}
		if (FileEngine.isOutDate(filepath, 1) || mDynamicMSGList.size() < 1 || SResources.isLocationChanged) {
			downloadHotelMSG();
		}
	}

	/**
	 * Passing null to downloadHotelTrader selects the homepage request, whose answer fills
	 * mHomePageRecHotelShopList.
	 */
	public void initRecHotelShop() {
		String filepath = m_context.getFilesDir() + File.separator
				+ "/data/rechotelshop.dat";
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			MerchantReferralList temList = (new MerchantReferralXmlParser())
					.getMerchantReferral(in);
			if (temList != null) {
				mHomePageRecHotelShopList.setTitle(temList.getTitle());
				mHomePageRecHotelShopList.setSubtitle(temList.getSubtitle());
				mHomePageRecHotelShopList.setPage(temList.getPage());
				mHomePageRecHotelShopList.setTotalpage(temList.getTotalpage());
				mHomePageRecHotelShopList.setMerchants(temList.getMerchants());
			}
		}
		if (FileEngine.isOutDate(filepath, 8) || mHomePageRecHotelShopList.getMerchants().size() < 1 || SResources.isLocationChanged) {
			downloadHotelTrader(null);
		}
	}

	/**
	 * 下载酒店首页推荐
	 */
	public void downloadHotelReco() {
		// The answer arrives in UIHandler as MSGWHAT_RECHOTEL and lands in mRecHotelList.
		String url = SResources.HOST_NAME + SResources.NET_HOTELRECO + "?type=4";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_RECHOTEL,
				handler, m_context, false);
	}
	
	/**
	 * 下载酒店猜你喜欢数据
	 */
	public void downloadHotelGuessLike(String sellid,Context context){
		// Uses the user name captured in the constructor and the caller's context rather than
		// m_context, with both query values passed through HttpEngine.encodeParam.
		String url = SResources.HOST_NAME + "/3g20/taobao/guessulike.html" + "?username=" + HttpEngine.encodeParam(m_username) + "&sell_id=" + HttpEngine.encodeParam(sellid) +"&type=2";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GUESSLIKE, handler, context, true, 180L);
	}

	/**
	 * 下载酒店短链
	 */
	public void downloadHotelMSG() {
		String url = SResources.HOST_NAME
				+ SResources.LINK_DYNAMICMSG + "?type=2";
		HttpEngine.getHttpEngine()
				.begineGet(url, MSGWHAT_HOTELMSG, handler, m_context, false);
	}

	/**
	 * 下载商家推荐
	 */
	public void downloadHotelTrader(String hotelid) {
		// The hotel id picks both the query and where the answer goes. Given null or "" the bare
		// URL is fetched with code 3 for the homepage list. Given "12" the URL gets "?hotel_id=12"
		// and code 5 routes the answer into mDetailRecHotelShopList.
		String url = SResources.HOST_NAME + SResources.NET_HOTELTRADER;
		int command = MSGWHAT_RECHOTELSHOP_HOMEPAGE;
		if (hotelid != null && hotelid.length() > 0) {
			url += "?hotel_id=" + hotelid;
			command = MSGWHAT_RECOHOTELSHOP_DETAIL;
		}
		HttpEngine.getHttpEngine().begineGet(url, command, handler, m_context,
				false);
	}
	
	/**
	 * Hits the search endpoint but tags the request MSGWHAT_RECOHOTELSHOP_DETAIL, so the results
	 * replace mDetailRecHotelShopList instead of appending to mSearchList.
	 */
	public void downloadDetailHotelTrader(String city,String keyword) {
		String url = SResources.HOST_NAME + SResources.NET_HOTELSEAR
				+ "?city="+HttpEngine.encodeParam(city)+"&keyword="+HttpEngine.encodeParam(keyword);
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_RECOHOTELSHOP_DETAIL, handler, m_context,
				false,480L);
	}

	/**
	 * 加载酒店详情图片
	 */
	public void downloadHotelDetailPicture(HotelDetails hotel) {
		// Requests the main picture and then each entry of the picture list, all tagged
		// DETAIL_HOTEL, so the observer gets code 104 once for each picture that completes.
		if (hotel != null) {
			List<Picture> picList = hotel.getPicList();
			if (hotel.getPic() != null) {
				if (!RemoteResRefresh.exists(hotel.getPic().picUrl)) {

				}
				RemoteResRefresh.installpic(hotel.getPic().picUrl, DETAIL_HOTEL, m_context, FUNENGINE_HOTELHOMEPAGE_ID);
			}
			if (picList != null) {
				for (int i = 0; i < picList.size(); i++) {
					Picture pic = picList.get(i);
					RemoteResRefresh.installpic(pic.picUrl, DETAIL_HOTEL, m_context, FUNENGINE_HOTELHOMEPAGE_ID);
				}
			}
		}
	}

	public void downloadHotelSearch(Context context, String keyword, String city, int pricerange, String sort, int page) {
		String url = SResources.HOST_NAME + SResources.NET_HOTELSEAR;
		
		// If encoding threw, url would keep only the base address with no query. UTF-8 is always
		// supported, so in practice the query is always added.
		try {
			url = url + "?city=" + URLEncoder.encode(city, "UTF-8")
					+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8")
					+ "&page=" + page + "&price=" + pricerange + "&sort=" + sort;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Each page's merchants are appended to mSearchList, so after asking for pages 1 and 2 the
		// list holds both pages' entries.
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHHOTEL, handler, context, true, 180L);
	}
	
	/**
	 * The keyword is skipped when it occurs anywhere in the file's text as a substring, and
	 * otherwise is handed to FileEngine.write with append set to true.
	 */
	public void setSearchHistory(String keyword) {
		boolean isExist = false;
		
		// History lives under a per-user folder, and the user name is read again on each call
		// rather than taken from m_username.
		String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.FILE_HOTELSEARHISTORY;
		
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() > 0) {
			if (info.indexOf(keyword) > -1) {
				isExist = true;
			}
		}
		
		if (!isExist) {
			FileEngine.write(m_filepath, keyword, true);
		}
	}
	
	/**
	 * Returns null, not an empty list, when the file is missing or empty, so callers must check
	 * for null.
	 */
	public ArrayList<String> getSearchHistory() {
		String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.FILE_HOTELSEARHISTORY;
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() >= 1) {
			ArrayList<String> strList = new ArrayList<String>();
			// String.split drops trailing empty strings, so text such as "YQ==:Yg==:" written by
			// deleteSearchHistory yields two entries, not three.
			String[] items = info.split(":");
			for (int i = 0; i < items.length; i++) {
				// new String uses the platform charset, which is UTF-8 on Android, matching the
				// UTF-8 bytes encoded in deleteSearchHistory.
				String realStr = new String(Base64.decode(items[i]));
				strList.add(realStr);
			}
			return strList;
		}
		return null;
	}
	
	public void clearSearchHistory() {
		String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.FILE_HOTELSEARHISTORY;
		FileEngine.delete(m_filepath);
	}
	
	/**
	 * Overwrites the file (append false) so that it holds exactly the given entries, each
	 * Base64-encoded and followed by ":". An empty list writes an empty string.
	 */
	public void deleteSearchHistory(ArrayList<String> strList) {
		String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.FILE_HOTELSEARHISTORY;
		String newString = "";
		for (String s : strList) {
			try {
				String encoded = Base64.encode(s.getBytes("UTF-8"));
				newString += encoded + ":";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (newString != null) {
			FileEngine.write(m_filepath, newString, false);
		}
	}
	
	/**
	 * Replaces mADList only when the cached file parses to at least one entry, and starts no
	 * download itself.
	 */
	public void initAd() {
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			List<TAdList> temList = (new TAdXmlParser()).getTAd(in);
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
		}
	}
	
	/**
	 * Ads with no picture or with a URL of one character or fewer are skipped, and each requested
	 * picture reports back with code 106.
	 */
	public void refreshTAdPicture(List<TAd> adlist){
		if (adlist == null || adlist.size() < 1 ) {
			return;
		}
		TAd ad;
		for (int i = 0; i < adlist.size(); i++) {
			ad = adlist.get(i);
			if(ad.getADPic()!=null && ad.getADPic().picUrl != null && ad.getADPic().picUrl.length() >1)
			{
				RemoteResRefresh.installpic(ad.getADPic().picUrl,
						REFRESH_AD, m_context,FUNENGINE_HOTELHOMEPAGE_ID);
			}

		}
	}

	/**
	 * Every case acts only when the message data has "done" set to true. msg.obj is an Object[]
	 * whose index 1 holds the response bytes.
	 */
	private final class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGWHAT_RECHOTEL:
				if (msg.getData().getBoolean("done")) {
					Object[] httpdata = (Object[]) msg.obj;
					byte[] data = (byte[]) httpdata[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						HotelList tempHotels = (new HotelXmlParser()).getHotel(is);
						
						if (tempHotels != null && tempHotels.getHotels() != null && tempHotels.getHotels().size() > 0) {
							// The cache is rewritten only after the parse yields at least one
							// hotel, so an empty or broken response keeps the old file and the
							// current list.
							String filepath = m_context.getFilesDir() + File.separator + "/data/rechotel.dat";
							FileEngine.writebytes(filepath, data);
							
							mRecHotelList.setTitle(tempHotels.getTitle());
							mRecHotelList.setSubtitle(tempHotels.getSubtitle());
							mRecHotelList.setPage(tempHotels.getPage());
							mRecHotelList.setTotalpage(tempHotels.getTotalpage());
							mRecHotelList.setHotels(tempHotels.getHotels());
							
							HotelDetails hotel;
							List<HotelDetails> hotellist = mRecHotelList.getHotels();
							for (int i = 0; i < hotellist.size(); i++) {
								hotel = hotellist.get(i);
								if (hotel.getPic() != null) {
									// Each picture is tagged 101, so the screen is told again
									// through the resource observer as each picture arrives.
									RemoteResRefresh.installpic(hotel.getPic().picUrl, HOMEPAGE_REC_HOTEL, m_context, FUNENGINE_HOTELHOMEPAGE_ID);
								}
							}
							
							if (m_observer != null) {
								m_observer.NotifyDataResult(1);
							}
						}
					}
				}
				break;
			case MSGWHAT_HOTELMSG:
				if (msg.getData().getBoolean("done")) {
					Object[] httpdata = (Object[]) msg.obj;
					byte[] data = (byte[]) httpdata[1];
					// Unlike the other cases the bytes are not checked for null or zero length
					// before parsing.
					InputStream is = new ByteArrayInputStream(data);
					List<DynamicMSG> tempMsgs = (new DynamicMsgXmlParser())
							.getNewMsg(is);
					if (tempMsgs != null && tempMsgs.size() > 0) {
						String filepath = m_context.getFilesDir()
								+ File.separator + "/data/hoteldynamicmsg.dat";
						FileEngine.writebytes(filepath, data);
						// Clearing first removes whatever initDynamicMsg appended from the cache,
						// so the list holds only the fresh messages.
						mDynamicMSGList.clear();
						mDynamicMSGList.addAll(tempMsgs);
						if (m_observer != null) {
							m_observer.NotifyDataResult(2);
						}
					}
				}
				break;
			case MSGWHAT_RECHOTELSHOP_HOMEPAGE:
				if (msg.getData().getBoolean("done")) {
					Object[] httpdata = (Object[]) msg.obj;
					byte[] data = (byte[]) httpdata[1];
					if (data != null && data.length > 0) {
						// Parses the same bytes that are held in data.
						InputStream in = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
						MerchantReferralList temList = (new MerchantReferralXmlParser()).getMerchantReferral(in);
						if (temList != null && temList.getMerchants() != null && temList.getMerchants().size() > 0) {
							String filepath = m_context.getFilesDir() + File.separator + "/data/rechotelshop.dat";
							FileEngine.writebytes(filepath, data);
							mHomePageRecHotelShopList.setTitle(temList.getTitle());
							mHomePageRecHotelShopList.setSubtitle(temList.getSubtitle());
							mHomePageRecHotelShopList.setPage(temList.getPage());
							mHomePageRecHotelShopList.setTotalpage(temList.getTotalpage());
							mHomePageRecHotelShopList.setMerchants(temList.getMerchants());
							
							MerchantReferral hotelshop;
							List<MerchantReferral> merchantlist = mHomePageRecHotelShopList.getMerchants();
							for (int i = 0; i < merchantlist.size(); i++) {
								hotelshop = merchantlist.get(i);
								if (hotelshop.getPic() != null) {
									RemoteResRefresh.installpic(hotelshop.getPic().picUrl, HOMEPAGE_REC_HOTELSHOP, m_context, FUNENGINE_HOTELHOMEPAGE_ID);
								}
							}
							
							if (m_observer != null) {
								m_observer.NotifyDataResult(3);
							}
						}
					}
				}
				break;
			case MSGWHAT_SEARCHHOTEL: 
			{
				if (msg.getData().getBoolean("done")) {
					// The merchants are appended to the existing list, then pictures are requested
					// for the whole list, so pages already shown are requested again.
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
					MerchantReferralList searchHotels = (new MerchantReferralXmlParser()).getMerchantReferral(is);
					if (searchHotels != null) {
						mSearchList.setTitle(searchHotels.getTitle());
						mSearchList.setSubtitle(searchHotels.getSubtitle());
						mSearchList.setPage(searchHotels.getPage());
						mSearchList.setTotalpage(searchHotels.getTotalpage());
						mSearchList.getMerchants().addAll(searchHotels.getMerchants());
					}
					List<MerchantReferral> mrlist = mSearchList.getMerchants();
						if (mrlist != null && mrlist.size() > 0) {

							for (int i = 0; i < mrlist.size(); i++) {
								MerchantReferral hotelShop = mrlist.get(i);
								if (hotelShop.getPic() != null) {
									RemoteResRefresh.installpic(hotelShop.getPic().picUrl, SEARCHHOTEL_REFRESH, m_context, FUNENGINE_HOTELHOMEPAGE_ID);
								}
							}
						}
					// Code 4 is sent whenever "done" is set, even if the parse returned null and
					// nothing was added.
					if (m_observer != null) {
						m_observer.NotifyDataResult(4);
					}
				}
			
				// This flag is checked separately from "done", and reports -20 to the observer.
				if (msg.getData().getBoolean("wrongurl")) {	//地址错误
					if (m_observer != null) {
						m_observer.NotifyDataResult(-20);
					}
				}
			} 
			break;
			case MSGWHAT_RECOHOTELSHOP_DETAIL: 
			{
				// Nothing is cached for this case. A failed or empty parse calls reset() on the
				// list, and code 5 is still sent so the screen can redraw.
				if (msg.getData().getBoolean("done")) {
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
					MerchantReferralList temList = (new MerchantReferralXmlParser()).getMerchantReferral(is);
					
					if (temList != null && temList.getMerchants() != null && temList.getMerchants().size() > 0) {
						mDetailRecHotelShopList.setTitle(temList.getTitle());
						mDetailRecHotelShopList.setSubtitle(temList.getSubtitle());
						mDetailRecHotelShopList.setPage(temList.getPage());
						mDetailRecHotelShopList.setTotalpage(temList.getTotalpage());
						mDetailRecHotelShopList.setMerchants(temList.getMerchants());
					} else {
						mDetailRecHotelShopList.reset();
					}
					List<MerchantReferral> mrlist = mDetailRecHotelShopList.getMerchants();
					if (mrlist != null && mrlist.size() > 0) {
						for (int i = 0; i < mrlist.size(); i++) {
							MerchantReferral hotelShop = mrlist.get(i);
							if (hotelShop.getPic() != null) {
								RemoteResRefresh.installpic(hotelShop.getPic().picUrl, DETAIL_REC_HOTELSHOP, m_context, FUNENGINE_HOTELHOMEPAGE_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(5);
					}
				}
			}break;
			// Nothing is cached and no pictures are requested. Code 6 is sent only when at least
			// one hotel was parsed.
			case MSGWHAT_GUESSLIKE: {
				if (msg.getData().getBoolean("done")) {
					Object[] objs=(Object[])msg.obj;
					byte[] data = (byte[])objs[1];
					
					if(data != null && data.length >0){
						InputStream is = new ByteArrayInputStream(data);
						HotelList tempHotels = (new HotelXmlParser()).getHotel(is);
						if(tempHotels != null && tempHotels.getHotels() != null && tempHotels.getHotels().size() >0){
							mGuessLikeList.setTitle(tempHotels.getTitle());
							mGuessLikeList.setSubtitle(tempHotels.getSubtitle());
							mGuessLikeList.setPage(tempHotels.getPage());
							mGuessLikeList.setTotalpage(tempHotels.getTotalpage());
							mGuessLikeList.setHotels(tempHotels.getHotels());	
							if (m_observer != null) {
								m_observer.NotifyDataResult(6);
							}
						}
					}
				}
			}break;
			}

		}
	}

	// 界面资源加载监听
	private class RemoteResourceManagerObserver implements Observer {

		/**
		 * data is an int[] whose index 0 is the engine id and index 1 the code given to
		 * installpic. For example, installpic(url, 101, ctx, 6) leads to NotifyDataResult(101),
		 * while events for other engine ids are only logged.
		 */
		@Override
		public void update(Observable observable, Object data) {
			if (((int[]) data)[0] == FUNENGINE_HOTELHOMEPAGE_ID) {
				Log.i("rrrid", String.valueOf(((int[]) data)[1]));
				updateimage(((int[]) data)[1]);
			}
			Log.i("rrrengineid", String.valueOf(((int[]) data)[0]));

		}

		private void updateimage(int i) {
			if (m_observer != null) {
				m_observer.NotifyDataResult(i);
			}
		}
	}
}
