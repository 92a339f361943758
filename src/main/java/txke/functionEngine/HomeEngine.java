/*
 * Keeps the data behind a home screen: weather, blog posts with a new-post count, special offers,
 * hotels, cheap flights, news bulletins, ads and one activity item. Each init method reads a
 * cached XML file, parses it into a public field, posts an INIT_* message to the handler, then
 * starts a download when the cache is older than its limit or came out empty (most kinds also when
 * SResources.isLocationChanged is set). Downloads go through HttpEngine with a MSGWHAT_* code;
 * UIHandler parses the reply, refreshes the field, rewrites the cache file and calls
 * EngineObserver.NotifyDataResult. Pictures are requested from the application's shared
 * RemoteResRefresh, and its updates come back through RemoteResourceManagerObserver as REFRESH_*
 * codes.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.HotelDetails;
import txke.entity.HotelList;
import txke.entity.Huodong;
import txke.entity.LowPriceFlightsList;
import txke.entity.Picture;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TBulletin;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.weather.TWeather;
import txke.weather.TWeatherList;
import txke.xmlParsing.BlogXmlParser;
import txke.xmlParsing.BulletinXmlParser;
import txke.xmlParsing.FlightXmlParser;
import txke.xmlParsing.HotelXmlParser;
import txke.xmlParsing.HuodongXmlParser;
import txke.xmlParsing.SpecialXmlParser;
import txke.xmlParsing.TAdXmlParser;
import txke.xmlParsing.WeatherXmlParser;

import belronor.activity.TxkeApplication;

public class HomeEngine {
	/**
	 * Tags every picture request made here; RemoteResRefresh updates whose first int is not this
	 * value are ignored by RemoteResourceManagerObserver.
	 */
	public static final int FUNENGINE_HOME_ID = 12;
	
	/**
	 * Posted by the init methods after a cache load, so the observer is told on the handler's
	 * thread rather than inside the init call; these values share one switch with the MSGWHAT_*
	 * codes and must not overlap them.
	 */
	private static final int INIT_WEATHER = 11;// 从本地加载天气完成
	private static final int INIT_PIAIBO = 12;//从本地加载飘博完成
	private static final int INIT_SPRCIAL = 13;//从本地加载特价完成
	private static final int INIT_HOTEL = 14;// 从本地完成加载热销酒店
	private static final int INIT_FLIGHT = 15; // 从本地完成加载机票特价
	private static final int INIT_BULLETIN = 16; //从本地完成加载新闻
	private static final int INIT_AD = 17;//从本地完成加载广告
	private static final int INIT_HUODONG = 18; //从本地完成加载活动
	private static final int INIT_NEWPIAOCOUNT = 19;

	/**
	 * Each value is both the request code handed to HttpEngine.begineGet and the code the observer
	 * receives for that kind, whether the data came from the network or from the cache.
	 */
	public static final int MSGWHAT_WEATHER = 1;
	public static final int MSGWHAT_PIAIBO = 2;
	public static final int MSGWHAT_SPRCIAL = 3;
	public static final int MSGWHAT_HOTEL = 4; // 下载热销酒店
	public static final int MSGWHAT_FLIGHT = 5; // 下载机票特价
	public static final int MSGWHAT_BULLETIN = 6; //下载新闻
	public static final int MSGWHAT_AD = 7; //下载广告
	public static final int MSGWHAT_HUODONG = 8; //下载活动
	public static final int MSGWHAT_NEWBLOGCOUNT = 9;
	
	/**
	 * Both the cache load and a merge after download keep at most this many bulletins in the shown
	 * list.
	 */
	private final int HOMEBULLETINNUM = 5; //main页面 显示新闻5条
	
	/**
	 * Passed with each picture request and echoed back in the refresher's update, then forwarded
	 * to NotifyDataResult; 51 to 54 stay clear of the data codes 1 to 9, so the observer can tell
	 * a picture update from a data result.
	 */
	public static final int REFRESH_PIAOBO = 51;
	public static final int REFRESH_SPECIAL = 52; 
	public static final int REFRESH_HOTEL = 53; 
	public static final int REFRESH_AD = 54; 
	
	/**
	 * Public results read by the screen after a notification; they are refilled on the handler's
	 * thread, so readers on another thread can see a list mid-change.
	 */
	public TWeather weather;
	public List<BlogBase> bloglist;
	public String[] blogSortNum;
	public SpecialList specials;
	public HotelList hotels;
	public LowPriceFlightsList lowpriceflightslist;
	public List<TBulletin> bulletins;
	public Huodong mHuodong;
	public List<TAdList> mADList;
 
	/**
	 * May stay null; every notification checks it, so results that arrive before setObserver are
	 * dropped.
	 */
	private EngineObserver m_observer;
	public String m_datadir;
	private Context m_context;
	private RemoteResourceManagerObserver mResourcesObserver;
	private RemoteResRefresh mRrm;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this engine, so
	 * construction must happen on a thread with a Looper, and all parsing and file writes in
	 * handleMessage run on that thread.
	 */
	private Handler handler = new UIHandler();

	/**
	 * The context must be an Activity whose Application is a TxkeApplication, otherwise the casts
	 * below throw ClassCastException.
	 */
	public HomeEngine(Context c) {
		m_context = c;
		m_datadir = m_context.getFilesDir().getAbsolutePath();
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm = ((TxkeApplication) ((Activity) m_context).getApplication()).getRemoteResourceRefresh();
		// Registering here is what makes onStop necessary: the shared refresher holds this
		// observer from construction on.
		mRrm.addObserver(mResourcesObserver);
		// The collections start empty, never null, so the init methods can test size() before
		// anything has loaded.
		bloglist = new ArrayList<BlogBase>();
		specials = new SpecialList();
		hotels = new HotelList();
		bulletins = new ArrayList<TBulletin>();
		lowpriceflightslist = new LowPriceFlightsList();
		mADList = new ArrayList<TAdList>();	
	}

	/**
	 * Set this before calling the init methods if the cache-load notifications matter, because
	 * they are posted during those calls.
	 */
	public void setObserver(EngineObserver ob) {
		this.m_observer = ob;
	}

	/**
	 * Takes this engine off the shared refresher. The screen that made the engine calls it when it
	 * closes; without it the refresher keeps the engine and its screen for good.
	 */
	public void onStop() {
		mRrm.deleteObserver(mResourcesObserver);
	}
	/**
	 * Merges freshly downloaded bulletin XML into the cache file, new items first, then older
	 * cached items, up to 50 in total. Example: 30 new and 40 cached give 30 new plus the first 20
	 * cached, wrapped in one list element.
	 */
	private void storeBulletin(String httpStr) {
		// An empty reply leaves the cache untouched.
		if (httpStr == null || httpStr.length() < 1) return;
		String filepath = m_context.getFilesDir() + FileResources.FILE_BULLETIN;
		String res = FileEngine.read(filepath);
		// With no cache yet the raw reply is stored as it came, without rebuilding.
		if (res == null || res.length() < 1) {
			FileEngine.write(filepath, httpStr, false);
		} else {
			String storeStr = "";
			int count = 0;
			// Splitting on the closing tag leaves each item's text before a split point; the piece
			// after the last closing tag holds no opening tag and is skipped below.
			String[] httpList = httpStr.split("</item>");
			if( httpList == null || httpList.length < 1) return;
			for (int i = 0; i < httpList.length; i++) {
				String tem = httpList[i];
				int pos = tem.indexOf("<item>");
				// substring(pos) drops whatever precedes the opening tag, such as the list header,
				// and the closing tag removed by split is appended back.
				if(pos >= 0){
					count++;
					storeStr += tem.substring(pos) + "</item>";
				}
			}
			if(storeStr == null || storeStr.length() <  1) return;
			// 50 or more new items replace the cache outright, and all of them are kept, so the
			// file can hold more than 50 here.
			if (count >= 50) {
				storeStr = "<list>" + storeStr + "</list>";
				FileEngine.write(filepath, storeStr, false);
			} else {
				// Cached items are appended after the new ones until the combined count reaches
				// 50.
				String[] resList = res.split("</item>");
				if(resList != null && resList.length >0){
					for(int i = 0; i < resList.length; i++){
						String tem = resList[i];
						int pos = tem.indexOf("<item>");
						if(pos >= 0){
							count++;
							storeStr += tem.substring(pos) + "</item>";
							if(count >= 50) break;
						}
					}
				}
				// The rebuilt items get a fresh list wrapper, so whatever else surrounded them in
				// the reply or the old file is not kept.
				storeStr = "<list>" + storeStr + "</list>";
				FileEngine.write(filepath, storeStr, false);
			}
		}
	}
	
	/**
	 * Receives picture-ready updates from the shared RemoteResRefresh and hands the REFRESH_* code
	 * on to the engine's observer.
	 */
	private class RemoteResourceManagerObserver implements Observer {
 
		@Override
		public void update(Observable observable, Object data) {
			// The update data is an int array: index 0 is the engine id given to installpic, index
			// 1 the REFRESH_* code.
			if (((int[]) data)[0] == FUNENGINE_HOME_ID){
				updateimage(((int[]) data)[1]);
			}
		}
 
		private void updateimage(int id) {
			if (m_observer != null)
				m_observer.NotifyDataResult(id);
		}
	}

	// 图片bytes转化bitmap的接口函数
	public Bitmap bytes2Bitmap(byte[] b) {
		// An empty array gives null without decoding; decodeByteArray itself also returns null
		// when the bytes are not a known image format.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	//	http 访问本地读取inputstream
	public InputStream getInputStream(String path){
		// The file is read as a string and turned back into bytes with the platform default
		// charset, so non-ASCII content passes through two conversions.
		return new ByteArrayInputStream(FileEngine.read(path).getBytes());
	}
	// 从地址中获取新的byte[]数据，1是天气，2飘博，3特价
	private final class UIHandler extends Handler {

		/**
		 * Download replies carry a "done" flag in the message data and an Object array in obj
		 * whose element 1 is the response body; the INIT_* cases carry nothing and only notify.
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSGWHAT_WEATHER:
				// Without the flag set the message is dropped with no notification.
				if (msg.getData().getBoolean("done")) {
					byte b[] = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(
							(byte[]) ((Object[]) msg.obj)[1]);
					WeatherXmlParser WeatherXml = new WeatherXmlParser();
					TWeatherList temweatherlist = null;
					try {
						temweatherlist = WeatherXml.loadWeatherList(is);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					// The cache file is rewritten only when the reply parsed; the first entry of
					// the list becomes the shown weather.
					if (temweatherlist != null) {
						weather = temweatherlist.getWeather(0);
						String wpath = m_datadir + FileResources.FILE_WEATHER;
						FileEngine.writebytes(wpath, b);
					}
					// The observer is notified even when parsing failed, in which case weather
					// keeps its earlier value.
					if (m_observer != null)
						m_observer.NotifyDataResult(1);
				}
				break;

			case MSGWHAT_PIAIBO:
				if (msg.getData().getBoolean("done")) {
					byte bb[] = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bb);
					BlogXmlParser blogxml = new BlogXmlParser();
					List<BlogBase> temllist = blogxml.getBlog(is);
					// Only a non-empty list replaces bloglist and the cache; an empty or failed
					// reply ends without any notification.
					if (temllist != null && temllist.size() > 0) {
						String filepath = m_context.getFilesDir() + FileResources.FILE_HOMEPIAOBO;
						FileEngine.writebytes(filepath, bb);
						bloglist.clear();
						bloglist.addAll(temllist);
						// Each post with an avatar URL gets a picture request; finished pictures
						// return as REFRESH_PIAOBO through the refresher.
						for (int i = 0; i < temllist.size(); i++) {
							if (temllist.get(i).getAvatar() != null
									&& temllist.get(i).getAvatar().picUrl != null)
							RemoteResRefresh.installpic(
										temllist.get(i).getAvatar().picUrl,
									REFRESH_PIAOBO, m_context, FUNENGINE_HOME_ID);
						}
						if (m_observer != null)
							m_observer.NotifyDataResult(2);
					}
				}
				break;
			case MSGWHAT_SPRCIAL:
				if (msg.getData().getBoolean("done")) {
					byte b[] = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(
							(byte[]) ((Object[]) msg.obj)[1]);
					SpecialXmlParser SpecialXml = new SpecialXmlParser();
					SpecialList temList = SpecialXml.getSpecial(is);
					// A reply without special items leaves specials and the cache as they were,
					// but the observer below is still notified.
					if (temList != null && temList.getSpecials() != null
							&& temList.getSpecials().size() > 0) {
						specials.setPage(temList.getPage());
						specials.setSubtitle(temList.getSubtitle());
						specials.setTitle(temList.getTitle());
						specials.setTotalpage(temList.getTotalpage());
						specials.setSpecials(temList.getSpecials());

						// Unlike initSpecial, pictures are requested here without checking
						// RemoteResRefresh.exists first.
						for (int i = 0; i < specials.getSpecials().size(); i++) {
							Picture pic;
							pic = specials.getSpecials().get(i).getPic();
							if (pic != null)
								RemoteResRefresh.installpic(pic.picUrl, REFRESH_SPECIAL,
										m_context, FUNENGINE_HOME_ID);
						}

						String filepath = m_datadir + FileResources.FILE_HOMESPECIAL;
						FileEngine.writebytes(filepath, b);
					}
					if (m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_SPRCIAL);
				}
				break;
				
			case MSGWHAT_HOTEL: 
				if(msg.getData().getBoolean("done")){
					byte b[] = (byte[]) ( (Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream((byte [])((Object[])msg.obj)[1]);
					HotelXmlParser SpecialXml = new HotelXmlParser();
					HotelList tempHotels = SpecialXml.getHotel(is);
					// The cache is written before the fields are copied, and only when the reply
					// holds at least one hotel.
					if (tempHotels != null && tempHotels.getHotels() != null && tempHotels.getHotels().size() > 0){
						String filepath = m_context.getFilesDir() + FileResources.FILE_HOMEHOTEL;
						FileEngine.writebytes(filepath, b);
						
						hotels.setTitle(tempHotels.getTitle());
						hotels.setSubtitle(tempHotels.getSubtitle());
						hotels.setPage(tempHotels.getPage());
						hotels.setTotalpage(tempHotels.getTotalpage());
						hotels.setHotels(tempHotels.getHotels());
						List<HotelDetails> hotellist = hotels.getHotels();
						for(int i = 0; i < hotellist.size(); i++){
							Picture pic = hotellist.get(i).getPic();
							if(pic != null)
								RemoteResRefresh.installpic(pic.picUrl, REFRESH_HOTEL, m_context, FUNENGINE_HOME_ID);
						}
					}
					// Notified for every finished reply, including ones that held no hotels.
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_HOTEL);
				}
				break;
			case MSGWHAT_FLIGHT:
				if(msg.getData().getBoolean("done")){
					byte[] data = (byte[])((Object[]) msg.obj)[1];
					// An empty or null body skips both parsing and the notification.
					if(data != null && data.length > 0){
						InputStream in = new ByteArrayInputStream(data);
						FlightXmlParser parser = new FlightXmlParser();
						LowPriceFlightsList temList = parser.getlowPriceFlight(in);
						// Title, paging and the flight list are copied into the existing object,
						// so references held to lowpriceflightslist stay valid.
						if(temList != null && temList.getLowPriceFlights() != null && temList.getLowPriceFlights().size() > 0){
							String filepath = m_context.getFilesDir() + FileResources.FILE_HOMEFLIGHT;
							FileEngine.writebytes(filepath, data);
							lowpriceflightslist.setTitle(temList.getTitle());
							lowpriceflightslist.setSubtitle(temList.getSubtitle());
							lowpriceflightslist.setPage(temList.getPage());
							lowpriceflightslist.setTotalpage(temList.getTotalpage());
							lowpriceflightslist.setLowPriceFlights(temList.getLowPriceFlights());
							
						}
						// Reached for any non-empty body, even if it parsed to no flights.
						if(m_observer != null)
							m_observer.NotifyDataResult(MSGWHAT_FLIGHT);
					}
				}
				break;
			case MSGWHAT_BULLETIN:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[])((Object[])msg.obj)[1];
					if(data != null && data.length > 0){
						InputStream in = new ByteArrayInputStream(data);
						BulletinXmlParser parser = new BulletinXmlParser();
						List<TBulletin> temList = parser.getBulletin(in);
						// New items go in front of the current ones and only the first
						// HOMEBULLETINNUM survive. Example: 3 new and 5 shown give the 3 new plus
						// the first 2 previously shown.
						if(temList != null && temList.size() > 0){
							List<TBulletin> mergeList = new ArrayList<TBulletin>();
							mergeList.addAll(temList);
							mergeList.addAll(bulletins);
							bulletins.clear();
							for(int i = 0; i < HOMEBULLETINNUM && i < mergeList.size(); i++){
								bulletins.add(mergeList.get(i));
							}
							// The raw reply, decoded with the default charset, is merged into the
							// cache file by storeBulletin.
							storeBulletin(new String (data));
						}
						if(m_observer != null)
							m_observer.NotifyDataResult(MSGWHAT_BULLETIN);
					}
				}
				break;
			case MSGWHAT_AD:
				if(msg.getData().getBoolean("done")){
					byte[] data = (byte[])((Object[]) msg.obj)[1];
					if(data != null && data.length > 0){
						InputStream in = new ByteArrayInputStream(data);
						TAdXmlParser parser = new TAdXmlParser();
						List<TAdList> temList = parser.getTAd(in);
						// A reply that parses to no ad lists leaves mADList and the cache file
						// unchanged.
						if(temList != null && temList.size() > 0){
							mADList.clear();
							mADList.addAll(temList);
							FileEngine.writebytes(m_context.getFilesDir() + FileResources.FILE_AD, data);
						}
						if(m_observer != null)
							m_observer.NotifyDataResult(MSGWHAT_AD);
					}
				}
				break;
			case MSGWHAT_HUODONG:
				if(msg.getData().getBoolean("done")){
					byte[] data = (byte[])((Object[]) msg.obj)[1];
					if(data != null && data.length > 0){
						InputStream in = new ByteArrayInputStream(data);
						HuodongXmlParser parser = new HuodongXmlParser();
						Huodong temHuodong = parser.getHuodong(in);
						// A null parse keeps the previous activity item and the old cache file.
						if(temHuodong != null){
							mHuodong = temHuodong;
							FileEngine.writebytes(m_context.getFilesDir() + FileResources.FILE_HUODONG, data);
						}
						if(m_observer != null)
							m_observer.NotifyDataResult(MSGWHAT_HUODONG);
					}
				}
				break;
			case MSGWHAT_NEWBLOGCOUNT:
				if(msg.getData().getBoolean("done")){
					// The count reply is cached before parsing, so even a body that does not parse
					// overwrites the cached count file.
					byte b[] = (byte[]) ( (Object[]) msg.obj)[1];
					String filepath = m_context.getFilesDir() + FileResources.FILE_HOMENEWPIAOBOCOUNT;
					FileEngine.writebytes(filepath, b);
					String countStr = new String(b);
					// blogSortNum may become null here when the body has no newBlogCnt value.
					blogSortNum = parseNewPiaoCount(countStr);
					if (m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_NEWBLOGCOUNT);
				}
				break;
			case INIT_WEATHER:// 完成从本地加载天气
				if (m_observer != null)
					m_observer.NotifyDataResult(1);
				break;
			case INIT_PIAIBO:// 完成从本地加载飘博
				if (m_observer != null)
					m_observer.NotifyDataResult(2);
				break;
			// Falls through into the next case, so the observer receives MSGWHAT_NEWBLOGCOUNT and
			// then MSGWHAT_SPRCIAL.
			case INIT_NEWPIAOCOUNT :
				if (m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_NEWBLOGCOUNT);
				// 继续执行下一分支
			case INIT_SPRCIAL:// 完成从本地加载特价
				if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_SPRCIAL);
				break;
			case INIT_HOTEL://完成从本地加载热销酒店
				if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_HOTEL);
				break;
			case INIT_FLIGHT: //完成从本地加载机票特价
				if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_FLIGHT);
				break;
			case INIT_BULLETIN: //完成从本地加载新闻
				if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_BULLETIN);
				break;
			case INIT_AD: //完成从本地加载广告
				if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_AD);
				break;
			case INIT_HUODONG: //完成从本地加载活动
				if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_HUODONG);
				break;
			}
		}
	}
	/**
	 * 解析最新帖子数量 格式：1,2,3,4
	 * */
	private String[] parseNewPiaoCount(String content) {
		// Returns null for empty content, a document UiUtils.getDoc cannot build, a missing
		// newBlogCnt element, or an element with no child; otherwise the comma-separated text,
		// "1,2,3,4" giving four strings.
		String[] tBlogCount = null;
		if (content == null || content.length() < 1)
			return tBlogCount;
		Document doc = UiUtils.getDoc(content, m_context);
		if (null == doc)
			return tBlogCount;
		tBlogCount = null;
		NodeList nodeList = doc.getElementsByTagName("newBlogCnt");
		if (null != nodeList && nodeList.getLength() > 0) {
			// Only the first newBlogCnt element is read; later ones are ignored.
			Node node = nodeList.item(0);
			if (node.getFirstChild() != null) {
				tBlogCount = node.getFirstChild().getNodeValue().split(",");
			}
		}
		return tBlogCount;
	}
	
	/**
	 * Loads cached weather, then downloads when the cache is past the age limit of 3 given to
	 * FileEngine.isOutDate, failed to parse, or the location changed.
	 */
	public void initWeather() {
		String filepath = m_context.getFilesDir() + FileResources.FILE_WEATHER;
		String content = FileEngine.read(filepath);
		TWeatherList temweatherlist = null;
		if (content != null && content.length() > 0) {
			InputStream is = new ByteArrayInputStream(content.getBytes());
			WeatherXmlParser WeatherXml = new WeatherXmlParser();
			try {
				temweatherlist = WeatherXml.loadWeatherList(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// The INIT message is sent only for a parsed cache, so the observer is not told about
			// an unreadable file.
			if (temweatherlist != null) {
				weather = temweatherlist.getWeather(0);
				Message msg = Message.obtain();
				msg.what = INIT_WEATHER;
				handler.sendMessage(msg);
			}
		}
		if (FileEngine.isOutDate(filepath, 3) || temweatherlist == null ||
				SResources.isLocationChanged) {
			downloadWeather();
		}
	}

	/**
	 * Fills bloglist from the cached blog file, requests avatar pictures, and downloads when the
	 * cache is past limit 1, left the list empty, or the location changed.
	 */
	public void initPiaobo() { // 从本地获得飘博信息
		String filepath = m_context.getFilesDir() + FileResources.FILE_HOMEPIAOBO;
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream is = new ByteArrayInputStream(content.getBytes());
			BlogXmlParser blogxml = new BlogXmlParser();
			List<BlogBase> temTripPiaobo = blogxml.getBlog(is);
			// A non-null list is applied even when empty; then bloglist is empty and the check
			// below triggers a download.
			if (temTripPiaobo != null) {
				bloglist.clear();
				bloglist.addAll(temTripPiaobo);

				String imgurl = null;
				for (int i = 0; i < temTripPiaobo.size(); i++) {
					if (temTripPiaobo.get(i).getAvatar() != null)
						imgurl = temTripPiaobo.get(i).getAvatar().picUrl;
					if (imgurl != null && imgurl.length() > 0) {
						 RemoteResRefresh.installpic(imgurl,
								REFRESH_PIAOBO, m_context, FUNENGINE_HOME_ID);
						 
					}
				}
				Message msg = Message.obtain();
				msg.what = INIT_PIAIBO;
				handler.sendMessage(msg);
			}
		}
		// bloglist.size() is tested rather than the parse result, so a list kept from an earlier
		// load also counts as present.
		if (FileEngine.isOutDate(filepath, 1) || bloglist.size() < 1 ||
				SResources.isLocationChanged) {
			downloadPiao();
		}
	}

	/**
	 * Unlike the other init methods, this one posts its message and starts a download on every
	 * call, even when the cache is missing or unreadable.
	 */
	public void initNewPiaoCount(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_HOMENEWPIAOBOCOUNT;
		String content = FileEngine.read(filepath);
		blogSortNum = parseNewPiaoCount(content);
		Message msg = Message.obtain();
		msg.what = INIT_NEWPIAOCOUNT;
		handler.sendMessage(msg);
		downLoadNewPiaoCount();
	}
	/**
	 * 从网络获取飞友最新帖子数量
	 * */
	private void downLoadNewPiaoCount(){
		// The reply returns to UIHandler as MSGWHAT_NEWBLOGCOUNT.
		String url = SResources.HOST_NAME + SResources.LINK_GETPIAOBLOGCOUNT;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_NEWBLOGCOUNT,
				handler, m_context, false);
	}
	/**
	 * Loads cached specials, requests their pictures, and downloads when the cache is past limit
	 * 8, empty, or the location changed.
	 */
	public void initSpecial() {
		String filepath = m_context.getFilesDir() + FileResources.FILE_HOMESPECIAL;
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream is = new ByteArrayInputStream(content.getBytes());
			SpecialXmlParser SpecialXml = new SpecialXmlParser();
			SpecialList temList = SpecialXml.getSpecial(is);
			if (temList != null && temList.getSpecials() != null
					&& temList.getSpecials().size() > 0) {
				specials.setPage(temList.getPage());
				specials.setSubtitle(temList.getSubtitle());
				specials.setTitle(temList.getTitle());
				specials.setTotalpage(temList.getTotalpage());
				specials.setSpecials(temList.getSpecials());
				for (int i = 0; i < specials.getSpecials().size(); i++) {
					Picture pic;
					pic = specials.getSpecials().get(i).getPic();
					// Pictures for which RemoteResRefresh.exists returns true are not requested
					// again.
					if (pic != null && !RemoteResRefresh.exists(pic.picUrl))
						RemoteResRefresh.installpic(pic.picUrl, REFRESH_SPECIAL, m_context,
								FUNENGINE_HOME_ID);						
				}
				Message msg = Message.obtain();
				msg.what = INIT_SPRCIAL;
				handler.sendMessage(msg);
			}
		}
		// specials.getSpecials() is read without a null check, so it relies on SpecialList holding
		// a non-null list from construction on.
		if (FileEngine.isOutDate(filepath, 8) || specials.getSpecials().size() < 1 ||
				SResources.isLocationChanged) {
			downloadSpecial();
		}
	}
	
	/**
	 * Same flow as initSpecial for hotels, with age limit 8.
	 */
	public void initHotel(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_HOMEHOTEL;
		String content = FileEngine.read(filepath);
		if(content != null && content.length() > 0){
			InputStream is = new ByteArrayInputStream(content.getBytes());
			HotelXmlParser hotelXml = new HotelXmlParser();
			HotelList temList = hotelXml.getHotel(is);
			// Only the result object is null-checked here; the hotel list inside it is used
			// directly in the loop and the check below.
			if (temList != null) {
				hotels.setTitle(temList.getTitle());
				hotels.setSubtitle(temList.getSubtitle());
				hotels.setPage(temList.getPage());
				hotels.setTotalpage(temList.getTotalpage());
				hotels.setHotels(temList.getHotels());
				for(int i = 0; i < hotels.getHotels().size(); i++){
					Picture pic = hotels.getHotels().get(i).getPic();
					if(pic != null && !RemoteResRefresh.exists(pic.picUrl))
						RemoteResRefresh.installpic(pic.picUrl, REFRESH_HOTEL, m_context, FUNENGINE_HOME_ID);
				}
				Message msg = Message.obtain();
				msg.what = INIT_HOTEL;
				handler.sendMessage(msg);
			}
		}
		if(FileEngine.isOutDate(filepath, 8) || hotels.getHotels().size() < 1 ||
				SResources.isLocationChanged){
			downloadHotel();
		}
	}
	
	/**
	 * Loads cached cheap flights without picture requests; downloads when the cache is past limit
	 * 3, empty, or the location changed.
	 */
	public void initFlight(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_HOMEFLIGHT;
		String content = FileEngine.read(filepath);
		if(content != null && content.length() > 0){
			InputStream is = new ByteArrayInputStream(content.getBytes());
			FlightXmlParser flightXml = new FlightXmlParser();
			LowPriceFlightsList temList = flightXml.getlowPriceFlight(is);
			if(temList != null && temList.getLowPriceFlights() != null &&
					temList.getLowPriceFlights().size() > 0){
				lowpriceflightslist.setTitle(temList.getTitle());
				lowpriceflightslist.setSubtitle(temList.getSubtitle());
				lowpriceflightslist.setPage(temList.getPage());
				lowpriceflightslist.setTotalpage(temList.getTotalpage());
				lowpriceflightslist.setLowPriceFlights(temList.getLowPriceFlights());
				Message msg = Message.obtain();
				msg.what = INIT_FLIGHT;
				handler.sendMessage(msg);
			}
		}
		if(FileEngine.isOutDate(filepath, 3) || lowpriceflightslist.getLowPriceFlights().size() < 1 ||
				SResources.isLocationChanged){
			downloadFlight();
		}
	}
	/**
	 * Shows up to HOMEBULLETINNUM cached bulletins; the full cache of up to 50 items stays on disk
	 * for storeBulletin to merge into.
	 */
	public void initBulletin(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_BULLETIN;
		String content = FileEngine.read(filepath);
		List<TBulletin> temList = null;
		if(content != null && content.length() > 0){
			InputStream is = new ByteArrayInputStream(content.getBytes());
			BulletinXmlParser bulletinXml = new BulletinXmlParser();
			temList = bulletinXml.getBulletin(is);
			if(temList != null && temList.size() > 0){
				bulletins.clear();
				for(int i = 0; i < HOMEBULLETINNUM && i < temList.size(); i++)
					bulletins.add(temList.get(i));
				Message msg = Message.obtain();
				msg.what = INIT_BULLETIN;
				handler.sendMessage(msg);
			}
		}
		// No location check here: only the age limit of 2 or an empty parse start a download.
		if(FileEngine.isOutDate(filepath, 2) || temList == null || temList.size() < 1)
			downloadBulletin();
	}
	/**
	 * The cached activity file is decoded as UTF-8 and the result assigned directly, so a failed
	 * parse sets mHuodong to null.
	 */
	public void initHuodong(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_HUODONG;
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(content.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HuodongXmlParser huodongXml = new HuodongXmlParser();
			mHuodong = huodongXml.getHuodong(is);
			Message msg = Message.obtain();
			msg.what = INIT_HUODONG;
			handler.sendMessage(msg);
		}
		// A null activity after loading, or the age limit of 48, triggers the download.
		if(FileEngine.isOutDate(filepath, 48) || mHuodong == null )
			downloadHuodong();
	}
	/**
	 * Loads cached ads and downloads when the cache is past limit 1 or yields no ad lists.
	 */
	public void initAd(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String content = FileEngine.read(filepath);
		List<TAdList> temList = null;
		if (content != null && content.length() > 0) {
			InputStream is = new ByteArrayInputStream(content.getBytes());
			TAdXmlParser bulletinXml = new TAdXmlParser();
			temList = bulletinXml.getTAd(is);
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
			// Posted whenever the file had content, so the observer hears MSGWHAT_AD even when
			// parsing produced nothing.
			Message msg = Message.obtain();
			msg.what = INIT_AD;
			handler.sendMessage(msg);
		}
		if(FileEngine.isOutDate(filepath, 1) || temList == null || temList.size() < 1 )
			downloadAd();
	}
	
	/**
	 * Requests each ad picture whose URL is longer than one character; finished pictures come back
	 * as REFRESH_AD through the refresher.
	 */
	public void refreshTAdPicture(List<TAd> adlist) {
		if(adlist == null || adlist.size() < 1) return;
		for(int i = 0; i < adlist.size(); i++) {
			TAd ad = adlist.get(i);
			if(ad.getADPic() != null && ad.getADPic().picUrl != null 
					&& ad.getADPic().picUrl.length() > 1) {
				RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD, m_context, FUNENGINE_HOME_ID);
			}
		}
	}
	/**
	 * 网络获取天气信息
	 */
	public void downloadWeather() {
		// Like the other download methods, this only starts the request; the reply is handled
		// later by UIHandler under the given MSGWHAT_* code.
		String url = SResources.HOST_NAME + SResources.LINK_WEATHER;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_WEATHER, handler, m_context, false);
	}

	/**
	 * 网络获取飘博信息
	 */
	public void downloadPiao() {
		String url = SResources.HOST_NAME + SResources.LINK_GETFELLOWBLOG;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_PIAIBO, handler, m_context, false);
	}

	/**
	 * 网络获取特价信息
	 */
	public void downloadSpecial() {
		// The special and hotel requests both add the same type=1 query to their endpoint.
		String url = SResources.HOST_NAME + SResources.NET_SPECIALRECO + "?type=1";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SPRCIAL, handler, m_context, false);
	}
	
	/**
	 * 网络获得热销酒店信息
	 */
	public void downloadHotel(){
		String url = SResources.HOST_NAME + SResources.NET_HOTELRECO + "?type=1";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_HOTEL, handler, m_context, false);
	}
	
	/**
	 * 网络获得机票特价信息
	 */
	public void downloadFlight(){
		// Unlike the other requests, the flight path is written here instead of coming from
		// SResources.
		String url = SResources.HOST_NAME + "/3g20/airline/lowPrice.html";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FLIGHT, handler, m_context, false);
	}
	
	/**
	 * 从网络获取新闻信息
	 */
	public void downloadBulletin(){
		String url = SResources.HOST_NAME + SResources.LINK_BULLETIN;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_BULLETIN, handler, m_context, false);
	}
	
	/**
	 * 从网络获取广告信息
	 */
	public void downloadAd(){
		String url = SResources.HOST_NAME + SResources.LINK_ADVERTISE;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_AD, handler, m_context, false);
	}
	
	
	/**
	 * 从网络获取活动信息
	 */
	private void downloadHuodong(){
		String url = SResources.HOST_NAME + SResources.LINK_HUODONG;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_HUODONG, handler, m_context, false);
	}
	
}
