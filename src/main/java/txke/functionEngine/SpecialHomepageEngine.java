/*
 * Loads and refreshes the data behind a featured-products home screen: featured lists, dynamic
 * messages, recommended merchants, search results, "everyone loves to buy" items and ads. Each
 * init method first parses a cached XML file from app-private storage into the shared public lists
 * and queues their pictures. It starts an HTTP GET only when the cache is stale, empty or
 * SResources.isLocationChanged is set. Responses arrive on UIHandler, which parses them into the
 * same lists, writes some back to the cache and calls the EngineObserver with the request's
 * MSGWHAT code. Finished pictures arrive through RemoteResourceManagerObserver, which forwards
 * their *_REFRESH code; set the observer before starting requests and call onStop when done.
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
import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.Picture;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.xmlParsing.DynamicMsgXmlParser;
import txke.xmlParsing.MerchantReferralXmlParser;
import txke.xmlParsing.SpecialXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

/**
 * 首页engine
 */
public class SpecialHomepageEngine {

	/**
	 * Each MSGWHAT code serves twice: as the what of an HTTP request's Message and as the code
	 * handed to EngineObserver.NotifyDataResult once that data has been stored.
	 */
	public static final int MSGWHAT_SPECIALCLASSIF = 1;
	public static final int MSGWHAT_SPECIALMSG = 2;
	public static final int MSGWHAT_SPECIALRECO = 3;
	public static final int MSGWHAT_RECOSPECIAL = 5;
	public static final int MSGWHAT_GUESSLIKE = 6;
	public static final int MSGWHAT_SEARCHSPECIAL = 14;//特色搜索的meesage
	/**
	 * Each REFRESH code is attached to the picture downloads it starts and comes back through
	 * RemoteResourceManagerObserver; 101-106 do not overlap the MSGWHAT values, so one
	 * NotifyDataResult callback can carry both kinds.
	 */
	public static final int SPECIALCLASSIF_REFRESH = 101;
	public static final int SPECIALRECO_REFRESH = 102;	
	public static final int SEARCHSPECIAL_REFRESH = 103;//搜索
	public static final int SPECIALDETAILSLIDE_REFRESH = 104;//细节		
	public static final int RECOSPECIAL_REFRESH = 105;
	public static final int REFRESH_AD = 106;//广告的id
	/**
	 * Passed with every picture download started here; RemoteResourceManagerObserver forwards only
	 * updates whose first int equals this value.
	 */
	public static final int FUNENGINE_SPECIALHOMEPAGE_ID =  7;//引擎的id
	
	/**
	 * May be null, in which case results are still stored in the lists but no one is notified.
	 */
	private EngineObserver m_observer;
	private RemoteResRefresh mRrm;
	private RemoteResourceManagerObserver mResourcesObserver;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the engine, and handleMessage runs on that thread.
	 */
	private Handler handler = new UIHandler();
	private Context m_context;
	/**
	 * Sent, encoded, as the username parameter of the guess-like request.
	 */
	public String m_username;
	
	/**
	 * Holds the same files directory the cache reads use; the handler appends the cache file names
	 * straight onto it when writing.
	 */
	public String m_userdir;
	//要显示的动态分类
	public List<DynamicMSG> msgList;
	//要显示特色首页的
    public MerchantReferralList mrlist;
	/**
	 * Filled only by responses to downloadSpecialTrader.
	 */
	public MerchantReferralList mrlist1;
	/**
	 * Search responses append to this list's merchants, so results build up across pages until the
	 * caller empties it.
	 */
	public MerchantReferralList mrsearlist;
	public SpecialList speciallist;
	public SpecialList mGuessLikeList;
	public List<TAdList> mADList;
	/**
	 * The context must be an Activity: it is cast to reach TxkeApplication and its shared
	 * RemoteResRefresh, and any other Context throws ClassCastException. The resource observer is
	 * registered here and stays registered until onStop.
	 */
	public SpecialHomepageEngine(Context context) {
		m_context=context;
		String m_FileDir = m_context.getFilesDir().getAbsolutePath();//私有存储文件的位置
		m_username = UiUtils.getCurUserName(context);
		m_userdir=m_FileDir;
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm=((TxkeApplication)((Activity)m_context).getApplication()).getRemoteResourceRefresh();
		mRrm.addObserver(mResourcesObserver);		
		msgList=new ArrayList<DynamicMSG>();
		mrlist=new MerchantReferralList();//特色精选的
		mrlist1=new MerchantReferralList();//特色的推荐商家
		mrsearlist=new MerchantReferralList();//特色首页搜索
		speciallist=new SpecialList();//精选列表
		mGuessLikeList = new SpecialList(); // 大家都爱买
		mADList = new ArrayList<TAdList>();
	}
	/**
	 * 将引擎的通知设置为主Activity
	 * @param observer A implementation of {@link EngineObserver}
	 * */
	public void setObserver(EngineObserver observer) {
		this.m_observer = observer;
	}
	
	//停止业务引擎
	public void onStop(){
		// Detaches from the shared RemoteResRefresh so picture updates stop reaching this engine;
		// HTTP responses already queued still reach the handler.
		mRrm.deleteObserver(mResourcesObserver);
	}
	/**
	 * 初始化精细列表
	 */
	public void initSpecialClassify() {
		// Cache first: the stored XML is shown at once, and the network is used only when the
		// check below asks for it.
		String filepath = m_context.getFilesDir() + File.separator + FileResources.FILE_SPECIALEmco;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			SpecialXmlParser parser = new SpecialXmlParser();
			SpecialList temspeciallist = parser.getSpecial(in);
			if (temspeciallist != null) {
				List<SpecialDetails> temSpecialList = temspeciallist.getSpecials();
				if (temSpecialList != null && temSpecialList.size() > 0) {
					// Copies the parsed fields into the existing speciallist instead of replacing
					// it, so any code holding that reference sees the new content.
					speciallist.setPage(temspeciallist.getPage());
					speciallist.setSubtitle(temspeciallist.getSubtitle());
					speciallist.setTitle(temspeciallist.getTitle());
					speciallist.setTotalpage(temspeciallist.getTotalpage());
					speciallist.setSpecials(temSpecialList);
					
					for(int i=0;i<temSpecialList.size();i++){
						if(temSpecialList.get(i).getPic()!=null){
							Log.i("rrrurl", temSpecialList.get(i).getPic().picUrl);
							// Each picture URL is queued under SPECIALCLASSIF_REFRESH, which comes
							// back to the observer when that picture is ready.
							RemoteResRefresh.installpic(temSpecialList.get(i).getPic().picUrl, SPECIALCLASSIF_REFRESH, m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
						}
					}
				}
			}
		}

		// Refetches when the file is out of date by the isOutDate check with 8, when nothing
		// usable was loaded, or when the location changed; with a fresh, non-empty cache and no
		// location change, no request is made.
		if (FileEngine.isOutDate(filepath, 8)
				|| speciallist.getSpecials().size() < 1 || SResources.isLocationChanged) {
			downloadSpecialClassify();
		}

	}
	
	/**
	 * 初始化动态消息
	 */
	public void initDynamicMSG() {
		String filepath = m_context.getFilesDir() + File.separator + FileResources.FILE_SPECIALMSG;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			DynamicMsgXmlParser parser = new DynamicMsgXmlParser();
			List<DynamicMSG> temList = parser.getNewMsg(in);
			if (temList != null && temList.size() > 0) {
				// Appends rather than replaces; the network path in UIHandler clears msgList
				// before refilling it.
				msgList.addAll(temList);
			}
		}

		// Same refresh rule as the other init methods, but isOutDate is called with 1 here instead
		// of 8.
		if (FileEngine.isOutDate(filepath, 1)
				|| msgList.size() < 1 || SResources.isLocationChanged) {
			downloadSpecialMSG();
		}

	}
	/**
	 * 初始化专精推荐
	 */
	public void initSpecialReco() {
		String filepath = m_context.getFilesDir() + File.separator + FileResources.FILE_SPECIALRECO;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			MerchantReferralXmlParser parser = new MerchantReferralXmlParser();
			// Recommended merchants go into mrlist, the same list the MSGWHAT_SPECIALRECO response
			// fills.
			MerchantReferralList temmrlist = parser.getMerchantReferral(in);
			if (temmrlist != null) {
				List<MerchantReferral> temList = temmrlist.getMerchants();
				if (temList != null && temList.size() > 0) {
					mrlist.setPage(temmrlist.getPage());
					mrlist.setSubtitle(temmrlist.getSubtitle());
					mrlist.setTitle(temmrlist.getTitle());
					mrlist.setTotalpage(temmrlist.getTotalpage());
					mrlist.setMerchants(temList);
					for(int i=0;i<temList.size();i++){
						if(temList.get(i).getPic()!=null){
							Log.i("rrrurl", temList.get(i).getPic().picUrl);
							RemoteResRefresh.installpic(temList.get(i).getPic().picUrl, SPECIALRECO_REFRESH, m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
						}
					}					
				}
			}
		}
		

		if (FileEngine.isOutDate(filepath, 8)
				|| mrlist.getMerchants().size() < 1 || SResources.isLocationChanged) {
			downloadSpecialReco();
		}

	}
    //请求下载专精图片
	public void downloadSpecialDetailPicture(SpecialDetails special) {
		// A null special does nothing; otherwise the cover picture and each slide picture are
		// queued under SPECIALDETAILSLIDE_REFRESH.
		if (special != null) {
			List<Picture> picList = special.getPicList();

			if (special.getPic() != null ){
				if (!RemoteResRefresh.exists(special.getPic().picUrl)) {
				}
				//不控制已经存在的
				RemoteResRefresh.installpic(special.getPic().picUrl,SPECIALDETAILSLIDE_REFRESH , m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
			}
			if (picList != null) {
				for (int i = 0; i < picList.size(); i++) {
					Picture pic = picList.get(i);
                    Log.i("specialdetaillink", pic.picUrl);
					RemoteResRefresh.installpic(pic.picUrl,SPECIALDETAILSLIDE_REFRESH, m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
				}
			}
		}
	}
	
	/**
	 * 下载专精数据
	 */
	public void downloadSpecialClassify() {
		StringBuilder urlBuilder = new StringBuilder(SResources.HOST_NAME);
		// Requests the NET_SPECIALRECO endpoint with type=4; the reply is parsed as a SpecialList
		// under MSGWHAT_SPECIALCLASSIF.
		urlBuilder.append(SResources.NET_SPECIALRECO).append("?type=").append("4");
		Log.i("net", "ok");
		HttpEngine.getHttpEngine().begineGet(urlBuilder.toString(), MSGWHAT_SPECIALCLASSIF, handler, m_context, false);
	}
	/**
	 * 下载动态消息
	 * */
	public void downloadSpecialMSG() {
		StringBuilder urlBuilder = new StringBuilder(SResources.HOST_NAME);
		urlBuilder.append(SResources.NET_SPECIALMSG).append("?type=").append("1");
		HttpEngine.getHttpEngine().begineGet(urlBuilder.toString(), MSGWHAT_SPECIALMSG, handler, m_context, false);
	}
	
	/**
	 * 下载推荐数据
	 */
	public void downloadSpecialReco() {
		StringBuilder urlBuilder = new StringBuilder(SResources.HOST_NAME);
		// Same endpoint as downloadSpecialTrader, but with no product_id, and its reply fills
		// mrlist rather than mrlist1.
		urlBuilder.append(SResources.NET_SPECIALTRADER);
		HttpEngine.getHttpEngine().begineGet(urlBuilder.toString(), MSGWHAT_SPECIALRECO, handler, m_context, false);
	}	
	
	/**
	 * 下载不同精细的详情推荐
	 * @param specialid
	 */
	public void downloadSpecialTrader(String specialid) {
		StringBuilder urlBuilder = new StringBuilder(SResources.HOST_NAME);
		// specialid is appended as given, without URL encoding, unlike the guess-like parameters.
		urlBuilder.append(SResources.NET_SPECIALTRADER).append("?product_id=").append(specialid);
		HttpEngine.getHttpEngine().begineGet(urlBuilder.toString(), MSGWHAT_RECOSPECIAL, handler, m_context, false,480L);
	}
	/**
	 * 请求大家还爱买
	 * @param sellid
	 * @param context
	 */
	public void downloadSpecialGuessLike(String  sellid, Context context) {
		// Both parameters go through HttpEngine.encodeParam; the caller's context, not m_context,
		// is passed to the request.
		String url = SResources.HOST_NAME + "/3g20/taobao/guessulike.html" + "?username=" + HttpEngine.encodeParam(m_username) + "&sell_id=" + HttpEngine.encodeParam(sellid) + "&type=1";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GUESSLIKE, handler, context, true, 180L);
	}
    
	/**
	 * 下载特色检索
	 * @param context
	 * @param keyword 检索词组
	 * @param sort 排序依据
	 * @param page 页面
	 */
	public void downloadSpecialSearch(Context context, String keyword, String sort, int page) {
		String url = SResources.HOST_NAME + SResources.NET_SPECIALSEAR;
		// UTF-8 is a charset every Java runtime must support, so the catch is not expected to run;
		// if it did, the page parameter would be skipped along with the keyword. Example: keyword
		// "tea", page 2, sort "price" gives "...?keyword=tea&page=2&sort=price".
		try {
			url += "?keyword=" + URLEncoder.encode(keyword, "UTF-8");
			url += "&page=" + page;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (sort != null && sort.length() > 0) {
			// sort is appended without encoding and only when non-empty.
			url += "&sort=" + sort;
		}
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHSPECIAL, handler, context, true, 180L);
	}
	
	public void initAd() {
		// Unlike the other cache paths, no File.separator is inserted here. Ads are read from the
		// cache only; this method starts no download, and the list is kept as it is when the file
		// is missing or parses to nothing.
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			TAdXmlParser parser = new TAdXmlParser();
			List<TAdList> temList = parser.getTAd(in);
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
		}
		
	}
	
	public void refreshTAdPicture(List<TAd> adlist) {
		// Ads whose picture URL is null or no longer than one character, such as "" or "x", are
		// skipped.
		if (adlist != null && adlist.size() >= 1) {
			for (int i = 0; i < adlist.size(); i++) {
				TAd ad = adlist.get(i);
				if (ad.getADPic() != null && ad.getADPic().picUrl != null && ad.getADPic().picUrl.length() > 1) {
					RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD, m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
				}
			}
		}
	}
	 
	/**
	 * Every case first checks the "done" flag in the message data and then takes the response body
	 * as the byte[] at index 1 of the Object[] in msg.obj.
	 */
	private final class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//精选列表
			case MSGWHAT_SPECIALCLASSIF:
				if (msg.getData().getBoolean("done")) {
					// The same bytes are parsed and, on success, written unchanged to the cache
					// file.
					byte[] bt1 = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);
					SpecialXmlParser parser = new SpecialXmlParser();

					SpecialList temspeciallist = parser.getSpecial(is);
					if (temspeciallist != null) {
						List<SpecialDetails> temSpecialList = temspeciallist.getSpecials();

						if (temSpecialList != null && temSpecialList.size() > 0) {
							Log.i("classif", "sucess");
							speciallist.setPage(temspeciallist.getPage());
							speciallist.setSubtitle(temspeciallist.getSubtitle());
							speciallist.setTitle(temspeciallist.getTitle());
							speciallist.setTotalpage(temspeciallist.getTotalpage());
							speciallist.setSpecials(temSpecialList);

							// 下载大图片
							for (int i = 0; i < temSpecialList.size(); i++) {
								if (temSpecialList.get(i).getPic() != null) {
									RemoteResRefresh.installpic(temSpecialList.get(i).getPic().picUrl, SPECIALCLASSIF_REFRESH,
											m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
								}
							}
							// The cache is written only after a parse that yields at least one
							// item, so a failed or empty response leaves the previous file in
							// place.
							FileEngine.writebytes(m_userdir + FileResources.FILE_SPECIALEmco, bt1);
							if (m_observer != null) {
								m_observer.NotifyDataResult(MSGWHAT_SPECIALCLASSIF);
							}
						}
					}
				}
				break;
				//动态消息
			case MSGWHAT_SPECIALMSG:
				if (msg.getData().getBoolean("done")) {
					Log.i("specialmsg", "sucess1");
					byte[] bt1 = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
					DynamicMsgXmlParser parser = new DynamicMsgXmlParser();
					List<DynamicMSG> tempMsgs = parser.getNewMsg(is);
					if (tempMsgs != null && tempMsgs.size() > 0) {
						// Replaces the old messages only when the new response holds at least one,
						// which also makes get(0) below safe.
						msgList.clear();
						msgList.addAll(tempMsgs);
						Log.i("dynamicmsg",msgList.get(0).getNickname());
						FileEngine.writebytes(m_userdir + FileResources.FILE_SPECIALMSG, bt1);						
						if (m_observer != null) {
							m_observer.NotifyDataResult(MSGWHAT_SPECIALMSG);
						}	
					}
					
				}

				break;
				//下载特色推荐列表图片
			case MSGWHAT_SPECIALRECO:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[]) ((Object[]) msg.obj)[1];
                    // The body length is logged before parsing.
                    Log.i("specialreco1", String.valueOf(bt1.length));
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
					MerchantReferralXmlParser parser = new MerchantReferralXmlParser();
					MerchantReferralList temmrlist = parser.getMerchantReferral(is);

					if (temmrlist != null) {
						List<MerchantReferral> temrectraderList = temmrlist.getMerchants();

						if (temrectraderList != null && temrectraderList.size() > 0) {
							mrlist.setPage(temmrlist.getPage());
							mrlist.setSubtitle(temmrlist.getSubtitle());
							mrlist.setTitle(temmrlist.getTitle());
							mrlist.setTotalpage(temmrlist.getTotalpage());
							mrlist.setMerchants(temrectraderList);

							// 下载大图片
							for (int i = 0; i < temrectraderList.size(); i++) {
								if (temrectraderList.get(i).getPic() != null) {
									Log.i("rrrurl", temrectraderList.get(i).getPic().picUrl);
									RemoteResRefresh.installpic(temrectraderList.get(i).getPic().picUrl, SPECIALRECO_REFRESH,
											m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
								}								
							}
							FileEngine.writebytes(m_userdir + FileResources.FILE_SPECIALRECO, bt1);
							if (m_observer != null) {
								m_observer.NotifyDataResult(MSGWHAT_SPECIALRECO);
							}
						}
					}
				}

				break;
				//下载推荐除了的精品
			case MSGWHAT_RECOSPECIAL:

				// This result is not cached. The observer is notified whenever parsing returns a
				// list object, even one with no merchants, in which case mrlist1 keeps its
				// previous content.
				if (msg.getData().getBoolean("done")) {
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);

					Log.i("msg_recospecial", "done");
					MerchantReferralXmlParser parser = new MerchantReferralXmlParser();
					MerchantReferralList temmrlist = parser.getMerchantReferral(is);
					if (temmrlist != null) {
						List<MerchantReferral> temList = temmrlist.getMerchants();
						if (temList != null && temList.size() > 0) {
							mrlist1.setPage(temmrlist.getPage());
							mrlist1.setSubtitle(temmrlist.getSubtitle());
							mrlist1.setTitle(temmrlist.getTitle());
							mrlist1.setTotalpage(temmrlist.getTotalpage());
							mrlist1.setMerchants(temList);
							// 下载大图片
							for (int i = 0; i < temList.size(); i++) {
								if (temList.get(i).getPic() != null) {
									Log.i("recotrader", temList.get(i).getPic().picUrl);
									RemoteResRefresh.installpic(temList.get(i).getPic().picUrl, RECOSPECIAL_REFRESH,
											m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
								}
							}
						}
						Log.e("special", temList+"||||"+m_observer);
						if (m_observer != null) {
							m_observer.NotifyDataResult(MSGWHAT_RECOSPECIAL);
							Log.i("msg_recospecial", "done1");
						}
					}
				}

			break;
			//大家都爱买
			case MSGWHAT_GUESSLIKE:
				// Guess-like results queue no pictures and are not cached; the observer hears only
				// when at least one item parsed.
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);
					SpecialXmlParser parser = new SpecialXmlParser();
					SpecialList temspeciallist = parser.getSpecial(is);
					if (temspeciallist != null) {
						List<SpecialDetails> temSpecialList = temspeciallist.getSpecials();
						if (temSpecialList != null && temSpecialList.size() > 0) {
							Log.i("classif", "sucess");
							mGuessLikeList.setPage(temspeciallist.getPage());
							mGuessLikeList.setSubtitle(temspeciallist.getSubtitle());
							mGuessLikeList.setTitle(temspeciallist.getTitle());
							mGuessLikeList.setTotalpage(temspeciallist.getTotalpage());
							mGuessLikeList.setSpecials(temSpecialList);
					
							if (m_observer != null) {
								m_observer.NotifyDataResult(MSGWHAT_GUESSLIKE);
							}
						}
					}
				}
				break;
				//请求特色搜索
			case MSGWHAT_SEARCHSPECIAL:
				
				if (msg.getData().getBoolean("done")) {
					InputStream is = new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
					MerchantReferralXmlParser parser = new MerchantReferralXmlParser();
					MerchantReferralList temmrlist = parser.getMerchantReferral(is);
					if (temmrlist != null) {
						List<MerchantReferral> temList = temmrlist.getMerchants();
						if (temList != null && temList.size() > 0) {
							Log.i("hotelsearch", "done8");
							mrsearlist.setPage(temmrlist.getPage());
							mrsearlist.setSubtitle(temmrlist.getSubtitle());
							mrsearlist.setTitle(temmrlist.getTitle());
							mrsearlist.setTotalpage(temmrlist.getTotalpage());

							// Pages accumulate: two responses of 10 merchants leave 20 in
							// mrsearlist, while page and totalpage reflect the latest response.
							mrsearlist.getMerchants().addAll(temList);
							// 下载大图片
							for (int i = 0; i < temList.size(); i++) {
								if (temList.get(i).getPic() != null) {
									Log.i("rrrurlspecial", temList.get(i).getPic().picUrl);
									RemoteResRefresh.installpic(temList.get(i).getPic().picUrl, SEARCHSPECIAL_REFRESH,
											m_context,FUNENGINE_SPECIALHOMEPAGE_ID);
								}
							}
						}
					}
					// Notifies for any completed search, even one that failed to parse, so the
					// caller hears about every finished request.
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_SEARCHSPECIAL);
					}
				}
				// A request flagged as a wrong URL is reported with the code -20, which does not
				// overlap any MSGWHAT or REFRESH value.
				if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(-20);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	
	private class RemoteResourceManagerObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// data is an int[] of {engine id, refresh code}; for example {7, 101} forwards 101
			// (SPECIALCLASSIF_REFRESH) to the observer, while updates tagged with other engine ids
			// are only logged.
			if (((int[]) data)[0] == FUNENGINE_SPECIALHOMEPAGE_ID) {
				Log.i("rrrid1", String.valueOf(((int[]) data)[1]));
				updateimage(((int[]) data)[1]);
			}
			Log.i("rrrengineid", String.valueOf(((int[]) data)[0]));
		}

		private void updateimage(int i) {
			// The refresh code is passed through unchanged; with no observer set, the update is
			// dropped.
			if (m_observer != null) {
				m_observer.NotifyDataResult(i);
			}
		}

	}
}
