/*
 * Backs the extra-features screen: recommended software, feedback, location setting, sharing text,
 * bulletins and ads. Network requests go through HttpEngine, and mHandler parses their replies and
 * reports them to the single EngineObserver set by setObserver. Images requested with
 * RemoteResRefresh.installpic are reported through the application's shared refresher. That
 * refresher delivers an int array of engine id and picture code to every observer, and this engine
 * forwards only events carrying FUNCTIONENGINEID. The engine is registered from construction until
 * onStop.
 */
package txke.functionEngine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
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
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TBulletin;
import txke.entity.TRecommendSoftware;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.UiUtils;
import txke.xmlParsing.BulletinXmlParser;
import txke.xmlParsing.RecSoftwareXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

public class MoreEngine {
	/**
	 * CMD_SET_LOCATION is sent with a null handler, so its reply is never processed here.
	 */
	public static final int CMD_SET_LOCATION = 1;
	public static final int CMD_SET_PRIVACY = 2;
	//获取推荐软件列表
	public static final int CMD_GETRECSOFT = 3;
	public static final int CMD_SUBMIT = 4;
	private Context m_context;
	public List<TRecommendSoftware> m_softRecommendList;
	public List<TAdList> mADList;
	public List<TBulletin> mBulletinList;
	
	private RemoteResourceManagerObserver mResourcesObserver;
	private RemoteResRefresh mRrm;
	private EngineObserver m_observer;
	
	/**
	 * These picture codes come back as the second array element and reach NotifyDataResult
	 * alongside CMD_GETRECSOFT (3) and CMD_SUBMIT (4), so all of these values must stay distinct.
	 */
	public static final int REFRESH_SOFTWARELOGO = 100;
	public static final int REFRESH_AD = 101;
	public static final int REFRESH_BULLETINIMG = 102;
	
	public static final int FUNCTIONENGINEID = 20;
	public MoreEngine(Context context)
	{
		m_context = context;
		m_softRecommendList = new ArrayList<TRecommendSoftware>();
		mBulletinList = new ArrayList<TBulletin>();
		mResourcesObserver = new RemoteResourceManagerObserver();
		// The context's Application must be TxkeApplication, otherwise the cast throws
		// ClassCastException.
		mRrm = ((TxkeApplication) m_context.getApplicationContext()).getRemoteResourceRefresh();
		mRrm.addObserver(mResourcesObserver);
		this.mADList = new ArrayList<TAdList>();
	}
	
	private class RemoteResourceManagerObserver implements Observer
	{
		public RemoteResourceManagerObserver()
		{
		}
		public void update(Observable observable, Object data)
		{
			// data is cast to int[] and needs at least two elements: the engine id first, then the
			// picture code.
			if(((int[]) data)[0] == FUNCTIONENGINEID){
				updateimage(((int[]) data)[1]);
			}
		}
		
		private void updateimage(int picid){
			// Events that arrive while no observer is set are dropped.
			if(m_observer != null)
				m_observer.NotifyDataResult(picid);
		}
	}

	public void setObserver(EngineObserver observer)
	{
		m_observer = observer;
	}

	/**
	 * Takes this engine off the shared refresher. The screen that made the engine calls it when it
	 * closes; without it the refresher keeps the engine and its screen for good.
	 */
	public void onStop()
	{
		mRrm.deleteObserver(mResourcesObserver);
	}
	public void setLocation(int type, String cityName, int cityId)
	{
		String url = SResources.HOST_NAME + "/3g20/piaonew/set_user_state.html" + "?"
				+ "username=" + HttpEngine.encodeParam(SResources.userinfo.getUsername())
				+ "&type=" + type;
		// Only type 1 sends a city id.
		if(type == 1)
			url +="&cityId=" + cityId;
		HttpEngine.getHttpEngine().begineGet(url, CMD_SET_LOCATION, null, m_context,false);
	}
	
	public void share()
	{
		String str = "我强烈推荐你使用《旅途伴侣》手机旅行、生活消费指引软件，登录http://m.app.example/ 免费下载安装！";
		// The recipient is left empty, and only the body text is filled in.
		UiUtils.sendMessage(m_context, "", str);
	}
	
	public void updateRecSoftList(Context context)
	{
		String url = SResources.HOST_NAME + "/3g20/huodong/getsoftware.html";
		// Uses the caller's context for this request rather than m_context.
		HttpEngine.getHttpEngine().begineGet(url, CMD_GETRECSOFT, mHandler, context,true);
	}
	
	public void feedBack(String content, String phonenum, Context context)
	{
		// Empty content shows a prompt and sends nothing.
		if(content==null || content.length()<1)
		{
			Toast.makeText(this.m_context, "请输入您的反馈意见", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String url = SResources.HOST_NAME + "/3g20/huodong/feedback.html";
			try {
				// phonenum must not be null, because URLEncoder.encode throws NullPointerException
				// for null input.
				url += "?content=" + URLEncoder.encode(content, "UTF-8") 
						+ "&mobile=" + URLEncoder.encode(phonenum, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			HttpEngine.getHttpEngine().begineGet(url, CMD_SUBMIT, mHandler, context,true);
		}
	}
	
	private Handler mHandler = new Handler()
			{
				public void handleMessage(Message msg) 
				{
					// Replies not flagged "done" are ignored for both commands.
					if (msg.getData().getBoolean("done")) 
					{
						switch(msg.what)
						{
						case CMD_GETRECSOFT:
							Object[] obs = (Object[]) msg.obj;
							byte[] data = (byte[]) obs[1];
							if(data != null)
							{
								InputStream in = new ByteArrayInputStream(data);
								List<TRecommendSoftware> temList = new RecSoftwareXmlParser().getRecSoftware(in);
								if(temList != null)
								{
									// Replaces the existing list with the results of this call.
									m_softRecommendList.clear();
									m_softRecommendList.addAll(temList);
									// Clearing temList does not affect m_softRecommendList,
									// because addAll copied the references.
									temList.clear();
									
									// Walks the whole list and requests the icon of each entry.
									for(int i=0; i<m_softRecommendList.size(); i++)
									{
										TRecommendSoftware software = m_softRecommendList.get(i);
										if(software.getIconlink() != null && software.getIconlink().picUrl != null)
											RemoteResRefresh.installpic(software.getIconlink().picUrl, REFRESH_SOFTWARELOGO, m_context, FUNCTIONENGINEID);
									}
									
								}
							}
							// The observer is told even when data is null or parsing failed, so
							// the list may still hold the previous results.
							if(m_observer != null)
								m_observer.NotifyDataResult(CMD_GETRECSOFT);
							break;
						case CMD_SUBMIT:
							obs = (Object[]) msg.obj;
							data = (byte[]) obs[1];
							// A submit is reported only when the response has a body.
							if(data != null ){
								if(m_observer != null)
									m_observer.NotifyDataResult(CMD_SUBMIT);
							}
							break;
						}
					}
				}
			};
	public void initBulletin()
	{
		String filepath = m_context.getFilesDir() + FileResources.FILE_BULLETIN;
		String res = FileEngine.read(filepath);
		
		// res may be null when the file is missing, and it is passed to the parser unchanged.
		List<TBulletin> temList = new BulletinXmlParser().getBulletin(res);
		// Unlike initAd, a non-null but empty parse result clears the bulletin list.
		if(temList != null)
		{
			// Bulletins replace any already loaded.
			this.mBulletinList.clear();
			this.mBulletinList.addAll(temList);
		}
	}
	
	public void refreshBulletinImage(String piclink)
	{
		// Null or empty links are ignored.
		if(piclink == null || piclink.length()<1)
			return;
		RemoteResRefresh.installpic(piclink, REFRESH_BULLETINIMG, m_context, FUNCTIONENGINEID);
	}
	 
	public void initAd()
	{
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		// A missing or empty cache leaves mADList unchanged; it is replaced only when parsing
		// yields at least one entry.
		if(str == null ||str.length() <= 0)
			return;
		InputStream in = new ByteArrayInputStream(str.getBytes());
		
		List<TAdList> temList = new TAdXmlParser().getTAd(in);
		if(temList != null && temList.size() > 0)
		{
			mADList.clear();
			mADList.addAll(temList);
		}
	}
	
	public void refreshTAdPicture(List<TAd> adlist)
	{
		if(adlist == null || adlist.size() < 1)
			return;
		
		for(int i=0; i<adlist.size(); i++)
		{
			TAd ad = adlist.get(i);
			// Only URLs longer than one character are requested.
			if(ad.getADPic() != null && ad.getADPic().picUrl != null && ad.getADPic().picUrl.length() > 1)
				RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD, m_context, FUNCTIONENGINEID);
		}
	}
}
