/*
 * Keeps the "journey must" recommendations (specials, hotels, low-price flights and ad lists) in
 * public objects that screens read directly. Each init method fills them from a cached XML file
 * under the app files directory and starts an HTTP GET when the cache is empty or outdated, or
 * when SResources.isLocationChanged is set. Replies arrive on UIHandler, which parses them,
 * updates the same objects, rewrites the cache and calls m_observer.NotifyDataResult with the
 * request code. Pictures are fetched through the application's shared RemoteResRefresh, tagged
 * with engine id 5 and a per-item refresh id; that refresher's notifications come back through
 * RemoteResourceManagerObserver to the same observer. The constructor registers with the
 * refresher, and onStop must be called to unregister.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.HotelDetails;
import txke.entity.HotelList;
import txke.entity.LowPriceFlightsList;
import txke.entity.Picture;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.xmlParsing.FlightXmlParser;
import txke.xmlParsing.HotelXmlParser;
import txke.xmlParsing.SpecialXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

public class JourneyMustEngine 
{
	/**
	 * Passed to every installpic call; the refresher observer ignores notifications whose first
	 * int differs from it.
	 */
	private static final int FUNENGINE_JOURNEYMUST_ID=5;
	/**
	 * The UIHandler writes the specials cache under this prefix, and initSpecialClassify reads it
	 * back from the same files directory.
	 */
	public String m_datadir;
	/**
	 * The request codes 1–4 go to begineGet, return as msg.what, and are then passed to
	 * NotifyDataResult, so observers must keep them apart from the picture refresh ids.
	 */
	public static final int MSGWHAT_JMSPECIAL = 1;
	public static final int MSGWHAT_JMHOTEL = 2;
	public static final int MSGWHAT_JMFLIGHT = 3;
	public static final int MSGWHAT_JMAD = 4;
	
	/**
	 * Specials pictures use refresh id 100+i, so these three codes match the first three specials:
	 * the special at index 2 reports 102.
	 */
	public static final int JMSPECIALAD1_REFRESH=100;
	public static final int JMSPECIALAD2_REFRESH=101;
	public static final int JMSPECIALAD3_REFRESH=102;
	
	/**
	 * Hotel pictures use refresh id 1000+i, so the hotel at index 1 reports 1001.
	 */
	public static final int JMHOTEL1_REFRESH=1000;
	public static final int JMHOTEL2_REFRESH=1001;
	public static final int JMHOTEL3_REFRESH=1002;
	public static final int JMAD_REFRESH=50;
	
	/**
	 * Every ad picture is requested with this one refresh id, so a notification cannot say which
	 * ad finished.
	 */
	public static final int REFRESH_AD = 206;

	private EngineObserver m_observer;
	private Context m_context;
	private RemoteResourceManagerObserver mResourcesObserver;
	private RemoteResRefresh mRrm;

	public String m_username;
	
	/**
	 * new Handler() binds to the Looper of the thread that builds the engine, so construction must
	 * happen on a looper thread such as the UI thread.
	 */
	private Handler handler=new UIHandler();

	/**
	 * These objects are refilled through their setters and never replaced, so references that
	 * screens already hold keep seeing new data.
	 */
	public HotelList hotels;
	public SpecialList specials;
	public ArrayList<TAd> Adlists;
	public LowPriceFlightsList lowpriceflightslist;

	public List<TAdList> mADList;
	
	
	/**
	 * The context is cast to Activity, and its application to TxkeApplication; any other context
	 * throws ClassCastException here.
	 */
	public JourneyMustEngine(Context context) 
	{
		m_context = context;
		String m_FileDir = m_context.getFilesDir().getAbsolutePath();
		m_username= UiUtils.getCurUserName(context);
		m_datadir= m_FileDir;
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm = ((TxkeApplication)((Activity) m_context).getApplication()).getRemoteResourceRefresh();
		// The shared refresher now holds this engine until onStop removes the observer.
		mRrm.addObserver(mResourcesObserver);
		hotels = new HotelList();
		specials = new SpecialList();
		Adlists=new ArrayList<TAd>();
		lowpriceflightslist=new LowPriceFlightsList();
		mADList=new ArrayList<TAdList>();
	}

	public void setObserver(EngineObserver observer) 
	{
		m_observer = observer;
	}
	/**
	 * A cached list replaces the current specials only when it parses to a non-empty list; an
	 * empty or unparsable file leaves the old data in place.
	 */
	public void initSpecialClassify()
	{
        // No separator is added between the directory and FILE_JMSPECIAL, which matches the
        // handler's m_datadir+FILE_JMSPECIAL write path.
        String filepath = m_context.getFilesDir()+FileResources.FILE_JMSPECIAL;
        String content = FileEngine.read(filepath);
        if (content != null && content.length() > 0) 
        {
	           	InputStream in = new ByteArrayInputStream (content.getBytes() );     
	            SpecialList temspeciallist = new SpecialXmlParser().getSpecial(in);
	            if (temspeciallist != null) {
						if(temspeciallist.getSpecials()!=null)
						{	
							if(temspeciallist.getSpecials().size() > 0)
							{	
			            		specials.setPage(temspeciallist.getPage());
			            		specials.setSubtitle(temspeciallist.getSubtitle());
			            		specials.setTitle(temspeciallist.getTitle());
			            		specials.setTotalpage(temspeciallist.getTotalpage());
			            		specials.setSpecials(temspeciallist.getSpecials());
			            		for(int i=0;i<specials.getSpecials().size();i++)
			            		{
			            			Picture pic=specials.getSpecials().get(i).getPic(); 
				            		// Only pictures not already present locally are requested
				            		// here, unlike the download path, which requests them all.
				            		if(pic!=null&&!RemoteResRefresh.exists(pic.picUrl))
				            		{
				            			RemoteResRefresh.installpic(pic.picUrl, i+100, m_context, FUNENGINE_JOURNEYMUST_ID);
				            		}
			            		}
			            	}
						}
	            }
        }
    	// The download still runs after a good cache load if the file is older than the limit of 8
    	// passed to isOutDate or if the location changed; getSpecials() must be non-null when this
    	// check runs.
    	if (FileEngine.isOutDate(filepath,8)
    		||specials.getSpecials().size()<1||SResources.isLocationChanged)
    	{
    		downloadJMSpecial();
    	}
	}

	public void initRecHotel() 
	{

		// Unlike the specials path, this path puts File.separator between the directory and the
		// file name.
		String filepath = m_context.getFilesDir() + File.separator+ FileResources.FILE_JMHOTEL;
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream in = new ByteArrayInputStream(content.getBytes());
			// Any non-null parse is applied, including one with an empty hotel list, which then
			// triggers the download below.
			HotelList temList = new HotelXmlParser().getHotel(in);
			if (temList != null) {
				hotels.setTitle(temList.getTitle());
				hotels.setSubtitle(temList.getSubtitle());
				hotels.setPage((temList.getPage()));
				hotels.setTotalpage(temList.getTotalpage());
				hotels.setHotels(temList.getHotels());
				for (int i = 0; i < hotels.getHotels().size(); i++) {
					Picture pic = hotels.getHotels().get(i).getPic();
					if (pic != null && !RemoteResRefresh.exists(pic.picUrl)) {

						// The refresh id is 1000+i, for example 1002 for the third hotel, which
						// equals JMHOTEL3_REFRESH.
						RemoteResRefresh.installpic(pic.picUrl, 1000 + i,
								m_context,FUNENGINE_JOURNEYMUST_ID);
					}
				}

			}
			
		}
		
		if (FileEngine.isOutDate(filepath,8)
				|| hotels.getHotels().size() < 1||SResources.isLocationChanged) 
		{
			downloadJMHotel();
		}

	}

	/**
	 * This loads ads from the cache only and never starts a download; a null, empty or unparsable
	 * result keeps the previous mADList.
	 */
	public void initAd() 
	{

		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) 
		{
			InputStream in = new ByteArrayInputStream(content.getBytes());
			List<TAdList> temList = new TAdXmlParser().getTAd(in);
			if(temList!=null&&temList.size()>0)
			{
				mADList.clear();
				mADList.addAll(temList);
			}
		}
	}
	
	/**
	 * Each ad whose picture URL is longer than one character is requested, with no check for a
	 * local copy and always under REFRESH_AD.
	 */
	public void refreshTAdPicture(List<TAd> adlist) 
	{
		if (adlist != null && adlist.size() >= 1) 
		{
			for(int i=0;i<adlist.size();i++) 
			{
				TAd ad = adlist.get(i);
				if (ad.getADPic() != null
						&& ad.getADPic().picUrl!=null
						&& ad.getADPic().picUrl.length() > 1) 
				{
					RemoteResRefresh.installpic(ad.getADPic().picUrl,
							REFRESH_AD, m_context,FUNENGINE_JOURNEYMUST_ID);
				}
			}
		}
	}


	/**
	 * Flights use a fixed relative path and an age limit of 3 instead of 8, so they are
	 * re-downloaded sooner than specials and hotels.
	 */
	public void initFlight() 
	{

		String filepath = m_context.getFilesDir() + "/data/recflight.dat";
		String content = FileEngine.read(filepath);
		if (content != null && content.length() > 0) {
			InputStream in = new ByteArrayInputStream(content.getBytes());
			LowPriceFlightsList temList = new FlightXmlParser().getlowPriceFlight(in);
			if (temList != null) 
			{
				if(temList.getLowPriceFlights()!=null)
				{
					if(temList.getLowPriceFlights().size() > 0)
					{
						lowpriceflightslist.setTitle(temList.getTitle());
						lowpriceflightslist.setSubtitle(temList.getSubtitle());
						lowpriceflightslist.setPage(temList.getPage());
						lowpriceflightslist.setTotalpage(temList.getTotalpage());
						lowpriceflightslist.setLowPriceFlights(temList.getLowPriceFlights());
					}
				}
			}
		}
		if (FileEngine.isOutDate(filepath,3)
				|| lowpriceflightslist.getLowPriceFlights().size() < 1 ||SResources.isLocationChanged) 
		{
			downloadJMFlight();
		}
	}
	/** 获取JMAdLists */
	public ArrayList<TAd> getJMAd() {
		return Adlists;
	}
	
	/**
	 * The reply comes back on handler as MSGWHAT_JMSPECIAL; the query asks for type=2.
	 */
	public void downloadJMSpecial()
	{
		// 构造uri，get方式发送
		String url = SResources.HOST_NAME
				+ SResources.NET_SPECIALRECO+"?type=2";
		HttpEngine.getHttpEngine().begineGet(url,MSGWHAT_JMSPECIAL,
				handler,m_context, false);
				
	}
	
	/**
	 * This URL path is fixed here instead of coming from an SResources constant like the other
	 * requests.
	 */
	public void downloadJMFlight()
	{
		// 构造uri，get方式发送
		String url = SResources.HOST_NAME+"/3g20/airline/lowPrice.html";
		HttpEngine.getHttpEngine().begineGet(url,MSGWHAT_JMFLIGHT,
				handler,m_context, false);
				
 
	}
	public void downloadJMHotel() 
	{
		// 构造uri，get方式发送
		String url = SResources.HOST_NAME
				+ SResources.NET_HOTELRECO+"?type=2";
		HttpEngine.getHttpEngine().begineGet(url,MSGWHAT_JMHOTEL,
				handler,m_context, false);
				
	}

	public void downloadAd() 
	{
		// 构造uri，get方式发送
		StringBuilder newappuri = new StringBuilder(SResources.HOST_NAME);
		// File.separator is placed between HOST_NAME and NET_JMAD, and the query asks for ids=1.
		newappuri.append(File.separator + SResources.NET_JMAD).append("?ids=1");
		HttpEngine.getHttpEngine().begineGet(newappuri.toString(),MSGWHAT_JMAD,
				handler,m_context, false);

	}
	
	
	/**
	 * Every case acts only when the data bundle's "done" flag is true, and it reads the response
	 * bytes from index 1 of the Object[] in msg.obj.
	 */
	private final class UIHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case MSGWHAT_JMSPECIAL: 
				{
					if (msg.getData().getBoolean("done")) 
					{
						// The raw bytes are kept so that the cache can be written exactly as
						// received once parsing succeeds.
						byte[] bytes = (byte[]) ((Object[])msg.obj)[1];
						InputStream in = new ByteArrayInputStream(((byte[])((Object[])msg.obj)[1]));
						SpecialList temList = new SpecialXmlParser().getSpecial(in);						
						if (temList != null) 
						{
							
							if(temList.getSpecials()!=null)
							{	
								if(temList.getSpecials().size() > 0)
								{	
				            		specials.setPage(temList.getPage());
				            		specials.setSubtitle(temList.getSubtitle());
				            		specials.setTitle(temList.getTitle());
				            		specials.setTotalpage(temList.getTotalpage());
				            		specials.setSpecials(temList.getSpecials());
				            		for(int i=0;i<specials.getSpecials().size();i++)
				            		{
				            			Picture pic=specials.getSpecials().get(i).getPic(); 
					            		if(pic!=null)
					            		{
					            			// After a download, every special picture is requested
					            			// again, with no local-existence check.
					            			RemoteResRefresh.installpic(pic.picUrl, i+100, m_context, FUNENGINE_JOURNEYMUST_ID);
					            		}
				            		}
				            		// The cache is rewritten only for a non-empty list, so a bad
				            		// reply never overwrites a good cache; the observer below is
				            		// still notified.
				            		FileEngine.writebytes(m_datadir+FileResources.FILE_JMSPECIAL, bytes);
								}
								
							}
							
						}
						
						if(m_observer != null)	
						{
							m_observer.NotifyDataResult(MSGWHAT_JMSPECIAL);		
						}
							
					}
					
					break;
				}
				case MSGWHAT_JMFLIGHT:
				{
					if(msg.getData().getBoolean("done"))
					{
						byte[] bytes = (byte[]) ((Object[]) msg.obj)[1];
						// Unlike the other cases, an empty or null body skips both parsing and the
						// observer notification.
						if (bytes != null && bytes.length > 0)
						{
							InputStream in = new ByteArrayInputStream(bytes);
							LowPriceFlightsList templowpriceflightslist = new FlightXmlParser().getlowPriceFlight(in);		
							if (templowpriceflightslist != null) 
							{
								if(templowpriceflightslist.getLowPriceFlights()!=null){
								if (templowpriceflightslist.getLowPriceFlights().size() > 0) 
								{
									
									String filepath = m_context.getFilesDir()+ "/data/recflight.dat";
									// The cache is written before the in-memory list is updated,
									// and only when the parsed list is non-empty.
									FileEngine.writebytes(filepath, bytes);

									lowpriceflightslist.setTitle(templowpriceflightslist.getTitle());
									lowpriceflightslist.setSubtitle(templowpriceflightslist.getSubtitle());
									lowpriceflightslist.setPage(templowpriceflightslist.getPage());
									lowpriceflightslist.setTotalpage(templowpriceflightslist.getTotalpage());
									lowpriceflightslist.setLowPriceFlights(templowpriceflightslist.getLowPriceFlights());
								}
									}
														}							
							if(m_observer != null)
							{
								m_observer.NotifyDataResult(MSGWHAT_JMFLIGHT);		
							}
							
						}
					}

					break;
				}
				case MSGWHAT_JMHOTEL: 
				{
					if (msg.getData().getBoolean("done")) {
						byte[] bytes = (byte[]) ((Object[]) msg.obj)[1];
						InputStream in = new ByteArrayInputStream(((byte[]) ((Object[]) msg.obj)[1]));
						HotelList temList = new HotelXmlParser().getHotel(in);
						if (temList != null) {

							String filepath = m_context.getFilesDir()
									+ File.separator
									+ FileResources.FILE_JMHOTEL;
							// Any non-null parse is cached and applied, even an empty hotel list,
							// and that empty list replaces the old data.
							FileEngine.writebytes(filepath, bytes);
							
							hotels.setTitle(temList.getTitle());
							hotels.setSubtitle(temList.getSubtitle());
							hotels.setPage(temList.getPage());
							hotels.setTotalpage(temList.getTotalpage());
							hotels.setHotels(temList.getHotels());

							List<HotelDetails> hotellist=hotels.getHotels();
							for (int i = 0; i < hotellist.size(); i++) {
								Picture pic = hotellist.get(i).getPic();
								if(pic!=null)
								{
									RemoteResRefresh.installpic(pic.picUrl,
											1000 + i, m_context,FUNENGINE_JOURNEYMUST_ID);
								}
							}
							

						}
						if(m_observer != null)
						{
						m_observer.NotifyDataResult(MSGWHAT_JMHOTEL);		
						}
					}
					break;
				}
				case MSGWHAT_JMAD : 
				{
					// the ad response is not processed here
					msg.getData().getBoolean("done");
					break;
				}
			}
		}
	}
	/**
	 * This removes the observer added by the constructor; without it the shared refresher keeps
	 * this engine and its context alive.
	 */
	public void onStop() {
		mRrm.deleteObserver(mResourcesObserver);
	}

	private class RemoteResourceManagerObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {

			// Refresher notifications carry int[]{engineId, refreshId}; only those tagged with
			// this engine's id are forwarded.
			if (((int[]) data)[0] == FUNENGINE_JOURNEYMUST_ID) 
			{
				Log.i("rrrid",String.valueOf(((int[]) data)[1]));
				updateimage(((int[]) data)[1]);

			}
			// This logs the engine id of every notification, including those meant for other
			// engines.
			Log.i("rrrengineid",String.valueOf(((int[]) data)[0]));
			
		}
		private void updateimage(int i)
		{
			// The refresh id, such as 100+i, 1000+i or REFRESH_AD, is passed on as the result
			// code.
			if( m_observer != null)
			m_observer.NotifyDataResult(i);		
			
		}


	}

}
