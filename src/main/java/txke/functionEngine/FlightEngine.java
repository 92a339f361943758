/*
 * Fetches and caches flight data for the UI: recommended low-price flights, flight search results,
 * ad lists read from a local file, and a search history file kept per user. Each network request
 * goes through HttpEngine with a request code and the shared UIHandler. The handler's
 * handleMessage parses the returned XML bytes, updates lpfList or m_flightList, and then calls the
 * observer's NotifyDataResult with the same code. A reply that arrives before setObserver is
 * called is stored, but the observer is not told. The sort method filters a flight list by
 * departure window and then orders it by price or time.
 */
package txke.functionEngine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.LowPriceFlightsList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TFlight;
import txke.entity.TFlightList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.Base64;
import txke.tools.UiUtils;
import txke.xmlParsing.FlightXmlParser;
import txke.xmlParsing.TAdXmlParser;

/**
 * 机票业务处理类
 */
public class FlightEngine {

	/**
	 * Replaced as a whole by each search reply that parses; it stays null until the first one
	 * does.
	 */
	public TFlightList m_flightList;
	/**
	 * Updated in place, with title, paging and flights copied field by field, so callers holding
	 * this reference see each refresh.
	 */
	public LowPriceFlightsList lpfList;
	/**
	 * Replaced only when the local ad file parses to a non-empty list.
	 */
	public List<TAdList> mADList;
	public String m_datadir;
	public String m_datadirtemp;
	private Context m_context;

	/**
	 * Passed to RemoteResRefresh as the function id for ad picture downloads.
	 */
	public final static int FUNCTION_FLIGHT_ENGINE = 100;

	// 资源下载结果编辑
	private Handler handler = new UIHandler();

	public FlightEngine(Context context) {
		m_context = context;
		lpfList = new LowPriceFlightsList();
		mADList = new ArrayList<TAdList>();
	}

	public InputStream getInputStream(String answerXML) {
		// The argument is used as a file path: the file's text is read and wrapped as a stream.
		return new ByteArrayInputStream(FileEngine.read(answerXML).getBytes());
	}

	private EngineObserver m_observer;

	public void setObserver(EngineObserver observer) {
		this.m_observer = observer;
	}

	/**
	 * 
	 * 
	 * 下载推荐热门机票
	 */
	public final static int FLIGHT_INFO = 1;

	public void downLoadRecFlight() {
		String url = SResources.HOST_NAME + "/3g20/airline/lowPrice.html";
		// The request code is FLIGHT_SPECIALFLIGHT, so the reply is handled in that branch of
		// UIHandler.
		HttpEngine.getHttpEngine().begineGet(url, FLIGHT_SPECIALFLIGHT, handler, m_context, false);
	}

	/**
	 * 初始化热门机票,包含本地热门机票文件的读取显式，以及即时在线刷新
	 */
	public void initRecFlight() {
		String filepath = m_context.getFilesDir() + "/data/recflight.dat";

		// Cached XML from the last good download; if it is empty or has no flights, lpfList is
		// left unchanged.
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {

			InputStream in = new ByteArrayInputStream(content.getBytes());
			LowPriceFlightsList temList = new FlightXmlParser().getlowPriceFlight(in);
			if (temList != null && temList.getLowPriceFlights() != null && temList.getLowPriceFlights().size() > 0) {
				lpfList.setTitle(temList.getTitle());
				lpfList.setSubtitle(temList.getSubtitle());
				lpfList.setPage(temList.getPage());
				lpfList.setTotalpage(temList.getTotalpage());

				lpfList.setLowPriceFlights(temList.getLowPriceFlights());

			}
		}

		// A download starts when FileEngine.isOutDate(filepath, 6) is true, when no flights are
		// loaded, or when SResources reports a location change; otherwise only the cached data is
		// shown.
		boolean isOut = FileEngine.isOutDate(filepath, 6);
		if (isOut || lpfList.getLowPriceFlights() == null || lpfList.getLowPriceFlights().size() < 1 || SResources.isLocationChanged) {
			downLoadRecFlight();
		}
	}

	/**
	 * 搜索记录
	 * @param history
	 */
	public void setSearchHistory(String history){
		boolean isExist = false;
		String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.REC_FlightHistory;
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() > 0) {
			// This is a plain substring test on the whole file, so a string contained anywhere in
			// an existing entry is not written again.
			if (info.indexOf(history) > -1) {
				isExist = true;
			}
		}
		
		if (!isExist) {
			// Appends the string as given, with no separator added; getSearchHistory splits on ":"
			// and Base64-decodes each part, so callers must pass entries in that form.
			FileEngine.write(m_filepath, history, true);
		}
	}

	
	public ArrayList<String> getSearchHistory() {
		final String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.REC_FlightHistory;
		String info = FileEngine.read(m_filepath);
		
		ArrayList<String> strList = new ArrayList<String>();
		
		if (info != null && info.length() >= 1) {
			// Example: a file holding "QQ==:Qg==:" gives two parts, since split drops trailing
			// empty strings, and they decode to "A" and "B".
			String[] parts = info.split(":");
			for (int i = 0; i < parts.length; i++) {
				// The bytes are turned back into text with the platform default charset.
				String realStr = new String(Base64.decode(parts[i]));//通过base64处理之后，返回字节数组对象，此时需要做一次转换
				strList.add(realStr);
			}
		}
		
		return strList;
	}

	public void deleteSearchHistory(ArrayList<String> strList) {
		final String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.REC_FlightHistory;
		String newString = "";
		// Rewrites the file with each remaining entry encoded as UTF-8 Base64 followed by ":", the
		// format getSearchHistory reads back; an empty list writes an empty file.
		for (String s : strList) {
			
			try {
				String s1 = Base64.encode(s.getBytes("UTF-8"));
				newString += s1 + ":";

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (newString != null) {
			FileEngine.write(m_filepath, newString, false);
		}
	}
	
	public void clearSearchHistory(){
		final String m_filepath = m_context.getFilesDir() + File.separator + UiUtils.getCurUserName(m_context) + File.separator + SResources.REC_FlightHistory;
		FileEngine.delete(m_filepath);
	}
	
	/**
	 * 搜索机票
	 */
	public final static int FLIGHT_SEARCH = 2;

	public final static int FLIGHT_SPECIALFLIGHT = 3;

	
	public void downloadFlightSearch(Context context, String fromcity,
			String tocity, String date) {
		String url = SResources.HOST_NAME
				+ "/3g20/airline/searchAirline2.html";
		url += "?product=flight&mainType=flightticket&" + "from=" + fromcity
				+ "&" + "to=" + tocity + "&" + "startdate=" + date;
		// Search requests pass true and 60L to begineGet, unlike the low-price download.
		HttpEngine.getHttpEngine().begineGet(url, FLIGHT_SEARCH, handler,
				context, true, 60L);
	}

	/**
	 * @param resList
	 * @param desList
	 * @param type
	 *            ：排序类型 1：价格从低到高（默认） 2：价格从高到低 3：时间从早到晚 4：时间从晚到早
	 */
	public void sort(List<TFlight> resList, List<TFlight> desList, final int type,
			final int timeStyle) {
		if (desList == null) {
			desList = new ArrayList<TFlight>();
		}
		// Old contents of desList are dropped first, and nothing is added when resList is null.
		desList.clear();
		if (resList != null) {
			// Window bounds in minutes after midnight: 360, 720, 1140 and 1440.
			final int timeA = timeToSS("6:00");
			final int timeB = timeToSS("12:00");
			final int timeC = timeToSS("19:00");
			final int timeD = timeToSS("24:00");
			// 1:全部航班（0:00-24:00）（默认）2：上午（6:00-12:00）
			// 3：下午（12:00-19:00）4：晚上（19:00-6:00）

			if (timeStyle == 1) {
				desList.addAll(resList);
			} else if (timeStyle == 2) {
				TFlight tFlight = null;
				for (int i = 0; i < resList.size(); i++) {
					tFlight = resList.get(i);
					int time = timeToSS(tFlight.getStart());
					// Example: "11:59" gives 719, which is inside [360, 720); "12:00" gives 720
					// and falls into the afternoon window.
					if (time >= timeA && time < timeB) {
						desList.add(tFlight);
					}
				}
			} else if (timeStyle == 3) {
				TFlight tFlight = null;
				for (int i = 0; i < resList.size(); i++) {
					tFlight = resList.get(i);
					int time = timeToSS(tFlight.getStart());
					if (time >= timeB && time < timeC) {
						desList.add(tFlight);
					}
				}
			} else if (timeStyle == 4) {
				TFlight tFlight = null;
				for (int i = 0; i < resList.size(); i++) {
					tFlight = resList.get(i);
					int time = timeToSS(tFlight.getStart());
					// The evening window wraps past midnight: 19:00 through 24:00 inclusive, plus
					// 0:00 up to but not including 6:00. A timeStyle outside 1 to 4 leaves desList
					// empty.
					if ((time >= timeC && time <= timeD)
							|| (time >= 0 && time < timeA)) {
						desList.add(tFlight);
					}
				}
			}

			Collections.sort(desList, new Comparator<Object>() {
				// 便宜-昂贵 从小到大:value1-value2
				@Override
				public int compare(Object arg0, Object arg1) {
					int orderA = UiUtils.str2int(((TFlight) arg0).getPrice());
					int orderB = UiUtils.str2int(((TFlight) arg1).getPrice());
					String timeA = ((TFlight) arg0).getStart();
					String timeB = ((TFlight) arg1).getStart();

					int time1 = timeToSS(timeA);
					int time2 = timeToSS(timeB);

					// Types 1 and 2 compare prices parsed with str2int, 3 and 4 compare departure
					// minutes, and any other type falls back to price from low to high.
					return type == 1 ? orderA - orderB
							: type == 2 ? orderB - orderA
									: type == 3 ? time1 - time2 : type == 4 ? time2 - time1 : orderA - orderB;
				}
			});
		}
	}

	public int timeToSS(String time) {
		int hour1 = 0;
		int min1 = 0;
		int pos;

		// Example: "7:30" gives 7*60+30 = 450. A string with no colon, or one that starts with a
		// colon, returns 0.
		pos = time.indexOf(":");
		if (pos > 0) {
			hour1 = UiUtils.str2int(time.substring(0, pos));
			min1 = UiUtils.str2int(time.substring(pos + 1));
		}

		return hour1 * 60 + min1;
	}

	// 初始化广告
	public void initAd() {
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			InputStream in = new ByteArrayInputStream(str.getBytes());
			TAdXmlParser aListParser = new TAdXmlParser();
			List<TAdList> temList = aListParser.getTAd(in);
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
		}
	}

	/**
	 * 刷新广告图片资源
	 */
	public final static int REFRESH_AD = 206;

	public void refreshTAdPicture(List<TAd> adlist) {
		if (adlist == null || adlist.size() < 1) {
			return;
		}

		TAd ad;
		for (int i = 0; i < adlist.size(); i++) {
			ad = adlist.get(i);

			// Only ads whose picture URL is longer than one character are fetched; each is
			// requested with REFRESH_AD and FUNCTION_FLIGHT_ENGINE so the result can be routed
			// back.
			if (ad.getADPic() != null && ad.getADPic().picUrl != null && ad.getADPic().picUrl.length() > 1) {
				RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD, m_context, FUNCTION_FLIGHT_ENGINE);
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that built the engine. In each message, msg.what is the request code, the "done" flag marks
	 * completion, and element 1 of the Object[] in msg.obj holds the response bytes.
	 */
	private final class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Log.i("handler", "3");
			InputStream in;
			byte[] data;

			switch (msg.what) {
			case FLIGHT_SPECIALFLIGHT:
				if (msg.getData().getBoolean("done")) {
					data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null && data.length > 0) {
						in = new ByteArrayInputStream(data);
						FlightXmlParser fparse = new FlightXmlParser();
						LowPriceFlightsList temList = fparse.getlowPriceFlight(in);
						if (temList != null && temList.getLowPriceFlights() != null && temList.getLowPriceFlights().size() > 0) {
							String filepath = m_context.getFilesDir() + "/data/recflight.dat";
							// The raw reply is cached only when it parses to at least one flight,
							// so a reply without flights never overwrites the cache.
							FileEngine.writebytes(filepath, data);

							lpfList.setTitle(temList.getTitle());
							lpfList.setSubtitle(temList.getSubtitle());
							lpfList.setPage(temList.getPage());
							lpfList.setTotalpage(temList.getTotalpage());

							lpfList.setLowPriceFlights(temList.getLowPriceFlights());
						}

						// The observer is notified for any non-empty reply, even one that parsed
						// to no flights and left lpfList as it was.
						if (m_observer != null) {
							m_observer.NotifyDataResult(FLIGHT_SPECIALFLIGHT);
						}
					}
				}
				break;
			case FLIGHT_SEARCH:
				if (msg.getData().getBoolean("done")) {
					data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null) {
						in = new ByteArrayInputStream(data);
						FlightXmlParser fparse = new FlightXmlParser();
						TFlightList temList = fparse.getSearchFlight(in);
						// A reply that fails to parse keeps the previous m_flightList, but the
						// observer is still told the search finished.
						if (temList != null) {
							m_flightList = temList;
						}
						if (m_observer != null) {
							m_observer.NotifyDataResult(FLIGHT_SEARCH);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
