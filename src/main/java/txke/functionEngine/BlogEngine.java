/*
 * Fetches, caches and posts feed data for the app's screens: blog posts, sign-ups, consults,
 * evaluations, forwards, comments, rankings and searches. Request methods build URLs from
 * SResources values and pass them to the shared HttpEngine with a MSGWHAT_* or CMD_* code. Replies
 * come back to mHandler, which parses the XML, fills the public list fields, queues avatar and
 * picture downloads through RemoteResRefresh, and then calls the registered EngineObserver with
 * the same code. Finished pictures return through RemoteResourceManagerObserver as REFRESH_*
 * codes. The friend feed, the group types and the search history are also kept in files under the
 * app's files directory, so cached data can be shown before a download finishes.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TravelBlog;
import txke.entity.searchspeiclaClassifyData;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;
import txke.xmlParsing.BlogXmlParser;
import txke.xmlParsing.MapLocaltionXmlParser;
import txke.xmlParsing.SearchSpecialClassifyXmlParser;
import txke.xmlParsing.SpecialXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

/**
 * Holds list state that both the request methods and mHandler use; every list change from a
 * network reply runs inside mHandler, on the thread whose Looper created the engine.
 */
public class BlogEngine {
	private Context m_context;
	private EngineObserver m_observer;	
	/**
	 * Absolute path of the app files directory, computed once; the methods below build their file
	 * paths from getFilesDir() directly instead.
	 */
	public String m_filesdir;
	/**
	 * Tag passed with every installpic call; RemoteResourceManagerObserver forwards only download
	 * notifications that carry this tag.
	 */
	public static final int FUNENGINE_PIAOBO_ID = 4;
	/**
	 * Page size sent as the onePage parameter by the paged list requests (sign-ups, consults,
	 * evaluations, forwards, comments).
	 */
	public static final int ONEPAGE = 5;
	/**
	 * These MSGWHAT_* values are used twice: as the message code given to HttpEngine, and as the
	 * code later passed to EngineObserver.NotifyDataResult for that reply.
	 */
	public static final int MSGWHAT_TRIPPIAOBO = 98;
	public static final int MSGWHAT_TRIPPIAOBONEXTPAGE = 99;
	public static final int MSGWHAT_TYPEPIAOBOLIST = 100;
	public static final int MSGWHAT_CONCESSIONSINFO = 101;
	public static final int MSGWHAT_FREE = 102;
	/**
	 * Message and notification code for the reply to submitBlog.
	 */
	public static final int CMD_SUBMITBLOG = 97;
	public static final int MSGWHAT_GROUPRANK = 103;	
	/**
	 * Passed to installpic with each picture URL and handed back unchanged to NotifyDataResult
	 * when that picture arrives, so the screen can tell which list's images changed.
	 */
	public static final int REFRESH_TRIPPIAOBO = 200;
	public static final int REFRESH_TYPEPIAOBO = 201;
	public static final int REFRESH_TEXTPIC = 202;
	public static final int REFRESH_SIGNLISTPIC = 203;
	public static final int REFRESH_EVALUATIONLISTPIC = 204;
	public static final int REFRESH_ADVICELISTPIC = 205;
	
	public static final int REFRESH_AD = 206;
	/**
	 * Private message that initTripPiaobo posts after loading the cached feed; mHandler turns it
	 * into a MSGWHAT_TRIPPIAOBO notification.
	 */
	private static final int INIT_PIAOBO = 250;
	
	public static final int MSGWHAT_SIGNUP = 105;
	public static final int MSGWHAT_ADDFAVOR = 107;
	public static final int MSGWHAT_FAVOR = 108;
	public static final int MSGWHAT_GETRANKFRIEND = 109;
	public static final int MSGWHAT_FORWARDPIAOBO = 110;
	public static final int MSGWHAT_REPLYPIAOBO = 111;
	public static final int MSGWHAT_TRIPPIAOBOREFRESHTYPE = 112;
	public static final int MSGWHAT_TRIPPIAOBONEXTPAGETYPE = 113;
	public static final int MSGWHAT_ADDFOLLOW = 114;
	public static final int MSGWHAT_SIGNUPLIST = 115;
	public static final int MSGWHAT_CONSULT = 106;
	public static final int MSGWHAT_REPLYCONSULT = 120;
	public static final int MSGWHAT_EVALUATION = 1061;
	public static final int MSGWHAT_EVALUATIONLIST = 117;
	public static final int MSGWHAT_ADVICELIST = 116;
	public static final int MSGWHAT_GETFORWARDLIST = 118;
	public static final int MSGWHAT_SPECIALRANK = 119;
	public static final int MSGWHAT_FINDFRIEND = 121;
	public static final int MSGWHAT_GETSPECIALCOMMENT = 122;
	public static final int MSGWHAT_GETCOMMENT = 123;
	public static final int MSGWHAT_SEARCHPERSON = 124;
	public static final int MSGWHAT_SEARCHBLOGALLTYPE = 125;
	public static final int MSGWHAT_SEARCHSPECIALCLASSIFY = 126;
	public static final int MSGWHAT_GETGROUPTYPE = 127;
	public static final int MSGWHAT_EDITPERSONUSER = 128;
	public static final int MSGWHAT_GETCONCESSIONSTYPE = 129;
	public static final int MSGWHAT_GETMYBEFRIEND = 130;
	
	/**
	 * Application-wide downloader; this engine registers mResourcesObserver on it in the
	 * constructor and removes it in onStop.
	 */
	private RemoteResRefresh mRrm;
	/**
	 * Kept with the highest id at index 0 and the lowest at the end: the first-page request reads
	 * index 0 as maxId, and the next-page request reads the last item as minId.
	 */
	public List<BlogBase> tripBloglist;
	/**
	 * Filled only when a refresh jumps ahead by 11 to 15 ids; PiaoboNextPage then asks for the
	 * gap, and the next-page handler merges these items back once the gap closes.
	 */
	public List<BlogBase> tripBloglistCache;//缓存的本地的没被保存的最新Blog
	/**
	 * signUplist, advicelist and evaluationlist grow one page at a time; each is cleared only when
	 * its isNeedRefresh flag is set and a non-empty page arrives.
	 */
	public List<BlogBase> signUplist;
	public List<BlogBase> advicelist;
	public List<BlogBase> evaluationlist;
	
	public List<BlogBase> groupRanklist;
	/**
	 * Shared by getForwardList and getComment: both read its last id for paging, and both replies
	 * append to it, so a screen should use only one of them at a time.
	 */
	public List<BlogBase> forwardlist;
	/**
	 * Filled by downloadPiaoboWithType replies; cleared first only when mIsForceRefresh is set.
	 */
	public List<BlogBase> typeBloglist;
	/**
	 * Updated field by field by the MSGWHAT_SPECIALRANK reply, so callers holding this reference
	 * see the new data.
	 */
	public SpecialList speciallist;
	public List<BlogBase> specialSearchlist;
	/**
	 * Appended to by each searchPerson reply; it is never cleared in this class.
	 */
	public ArrayList<MapLocation> userlist;
	public List<searchspeiclaClassifyData> searSpecialClasslist;
	public List<BlogBase> tripBloglistSearchCache;
	/**
	 * Group type names, taken from the text attribute of every <type> element, filled from the
	 * cached file or from the MSGWHAT_GETGROUPTYPE reply.
	 */
	public ArrayList<String> m_ConfigList;
	/**
	 * Replaced by initAd only when the cached advertisement file parses to at least one entry.
	 */
	public List<TAdList> mADList;
	/**
	 * Receives results from both searchBlog and getOffPrice and is never cleared here; callers
	 * must clear it before starting a new search, or the next request is sent as a "load more"
	 * with the old minId.
	 */
	public List<BlogBase> searchResultList;
	/**
	 * Appended to by both getRankFriends and getFriends replies.
	 */
	public List<BlogBase> befriendList;
	/**
	 * Last pair of ids compared by the MSGWHAT_TRIPPIAOBO reply: listMinid is the current top id
	 * and listMaxid is the lowest id of the new page.
	 */
	private int listMinid;
	private int listMaxid;
	/**
	 * Highest number of feed items storeLatestBlogs keeps in the cache file when merging.
	 */
	private static int MAXCACHEBLOG = 20;
	/**
	 * If a new first page's lowest id is more than this far above the current top id, the old list
	 * is dropped entirely.
	 */
	private final int MAXINTERVAL = 15;
	/**
	 * Totals reported by the server through BlogXmlParser.getListNum for the matching paged lists;
	 * each is overwritten on every reply, including empty ones.
	 */
	public int totalConsult;
	public int totalEvaluat;
	public int totalSign;
	public int totalForward;
	public int totalComment;
	/**
	 * The Evaluat, Consult, Sign, Comment and Forward flags make the matching download method
	 * fetch without a lastid, and mHandler clears them once a non-empty page has replaced the
	 * list.
	 */
	public boolean isNeedRefreshEvaluat = false;
	public boolean isNeedRefreshConsult = false;
	public boolean isNeedRefreshSign = false;
	public boolean isNeedRefreshComment = false;
	public boolean isNeedRefreshForward = false;
	public boolean isNeedRefreshOrganziedtour = false;
	public boolean isNeedRefreshEvaluation = false;
	public boolean isNeedRefreshTravel = false;
	public boolean isNeedRefreshBefriend = false;
	public boolean isNeedRefreshFree = false;
	public boolean isNeedRefreshConcessions = false;
	/**
	 * The current user's befriend profile, set from the first item of the MSGWHAT_GETMYBEFRIEND
	 * reply.
	 */
	public BefriendBlog mBefriendBlog;
	
	/**
	 * Compared with blog.type and with BlogBase.getType(), and sent as the type parameter of
	 * submit and feed URLs.
	 */
	private static final int TYPE_ORGANIZEDTOUR = 1;
	private static final int TYPE_EVALUATION = 2;
	private static final int TYPE_CONCESSIONSINFO  = 3;
	private static final int TYPE_TRAVEL  = 4;
	private static final int  TYPE_BEFRIEND = 5;
	private static final int TYPE_FREE = 6;
	
	/**
	 * Cleared by the handler only after a non-empty reply, so an empty forced reply leaves both
	 * the old list and the flag in place.
	 */
	private boolean mIsForceRefresh = false;//typeBloglist是强制刷新
	
	private RemoteResourceManagerObserver mResourcesObserver;

	/**
	 * The context must be an Activity whose Application is TxkeApplication, or the casts throw
	 * ClassCastException. Because the observer is registered here, every engine needs a matching
	 * onStop call to unregister it.
	 */
	public BlogEngine(Context context){			
		m_context = context;		
		m_filesdir = m_context.getFilesDir().getAbsolutePath();		
			mResourcesObserver = new RemoteResourceManagerObserver();
			// Registers for picture-download notifications before the lists exist; an update
			// arriving now only reaches NotifyDataResult, which does not touch these lists.
			mRrm =((TxkeApplication)(((Activity)m_context).getApplication())).getRemoteResourceRefresh();
			mRrm.addObserver(mResourcesObserver);
		tripBloglist = new ArrayList<BlogBase>();
		tripBloglistCache = new ArrayList<BlogBase>();
		signUplist = new ArrayList<BlogBase>();
		advicelist = new ArrayList<BlogBase>();
		evaluationlist = new ArrayList<BlogBase>();
		groupRanklist = new ArrayList<BlogBase>();	
		forwardlist = new ArrayList<BlogBase>();
		typeBloglist = new ArrayList<BlogBase>();
		speciallist = new SpecialList();
		specialSearchlist = new ArrayList<BlogBase>();
		userlist = new ArrayList<MapLocation>();
		searSpecialClasslist = new ArrayList<searchspeiclaClassifyData>();
		tripBloglistSearchCache = new ArrayList<BlogBase>();
		m_ConfigList = new ArrayList<String>();
		mADList = new ArrayList<TAdList>();
		searchResultList = new ArrayList<BlogBase>();
		befriendList = new ArrayList<BlogBase>();
	}
	/**
	 * Only one observer is kept; setting a new one replaces the previous one, and with null all
	 * notifications are silently skipped.
	 */
	public void setObserver(EngineObserver observer){
		m_observer = observer;
	}
	public EngineObserver getObserver(){
		return m_observer;
	}
	/**
	 * 从本地文件读取AD
	 */
	public void initAd(){
		// getFilesDir() and the file constant are joined by string concatenation with no separator
		// in between, so the path is correct only if the constant supplies one.
		String filepath =  m_context.getFilesDir()+FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			// Converts with the platform default charset, matching how the file text was read back
			// as a String.
			InputStream in = new ByteArrayInputStream(str.getBytes());
			List<TAdList > temList = new TAdXmlParser().getTAd(in);
			// The current list is replaced only when the parse yields entries, so an empty or
			// unreadable file keeps what is already loaded.
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
		}
	}
	/**
	 * 激活下载
	 * @param adlist
	 */
	public void refreshTAdPicture(List<TAd> adlist){
		// A null or empty list is a no-op.
		if (adlist == null || adlist.size() < 1) {
			return;
		}
		for(int i = 0;i < adlist.size(); i++){
			TAd ad = adlist.get(i);
			// A URL must have at least two characters to be queued; each one is tagged REFRESH_AD
			// so the observer can redraw the ad views.
			if (ad.getADPic() != null && ad.getADPic().picUrl != null && ad.getADPic().picUrl.length() > 1) {
				RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD,
						m_context, FUNENGINE_PIAOBO_ID);
			}
		}
		
	}
	/**
	 * Queues one picture under REFRESH_TEXTPIC; no list is changed, and completion arrives only
	 * through the observer.
	 */
	public void downloadpic(String picurl){
		RemoteResRefresh.installpic(picurl, REFRESH_TEXTPIC, m_context, FUNENGINE_PIAOBO_ID);
	}
	/**
	 * Requests the current user's blogs of type TYPE_BEFRIEND (5); the reply keeps only the first
	 * parsed item, in mBefriendBlog.
	 */
	public void downloadMyBefriend(Context context){
		String url = SResources.HOST_NAME + SResources.LINK_MYCENTER_BLOG+"?"+"username="+SResources.CurUserName + "&type="+TYPE_BEFRIEND;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETMYBEFRIEND, mHandler, context, true);
	}
	/**
	 * 读取本地缓存的朋友圈，过期或为空时重新下载
	 */
	public void initTripPiaobo(){
		// Shows the cached feed first and then decides whether to fetch fresh data; the cache is
		// the raw XML of earlier first-page replies, written by storeLatestBlogs.
		String filepath =  m_context.getFilesDir()+FileResources.FILE_TRIPPIAOBO;
		String str = FileEngine.read(filepath);
		if(str != null && str.length() > 0){
			InputStream in = new ByteArrayInputStream(str.getBytes());		
			List<BlogBase> temTripPiaobo = new BlogXmlParser().getBlog(in); 
			// A non-null but empty parse still clears tripBloglist, which then forces the download
			// below.
			if(temTripPiaobo != null){
				tripBloglist.clear();
				tripBloglist.addAll(temTripPiaobo);
				//激活图片下载
				String imgurl = null;
				for(int i = 0; i < temTripPiaobo.size(); i++){
					if(temTripPiaobo.get(i).getAvatar() != null)
					imgurl = temTripPiaobo.get(i).getAvatar().picUrl;
					if(imgurl != null && imgurl.length() > 0){
						RemoteResRefresh.installpic(imgurl, REFRESH_TRIPPIAOBO, m_context, FUNENGINE_PIAOBO_ID);
					}								
				}			
				//激活一次通知刷新
				Message msg = Message.obtain();
				msg.what = INIT_PIAOBO;					
				mHandler.sendMessage(msg);				
			}			
		}
		// The second argument is passed to FileEngine.isOutDate as the age limit; an empty list
		// also forces a download even when the file is fresh.
		if(FileEngine.isOutDate(filepath, 6) || tripBloglist.size() < 1){
			downloadPiaoboFirstPage();
		}
	}
	/**
	 * 下载朋友圈第一页
	 */
	public void downloadPiaoboFirstPage(){
		// With items loaded, the request sends the top id as maxId, so the server can return only
		// newer posts; with an empty list it asks for the latest page.
		String maxId = "";
		String url = "";
		if(tripBloglist != null && tripBloglist.size() > 0){
			maxId = tripBloglist.get(0).getId();
			url = SResources.HOST_NAME + SResources.LINK_GETFELLOWBLOG + "?maxId="+maxId + "&username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TRIPPIAOBO, mHandler, m_context,false);
		}else{
			url = SResources.HOST_NAME + SResources.LINK_GETFELLOWBLOG+ "?username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TRIPPIAOBO, mHandler, m_context,false);		
		}
		
	}
	/**
	 * 获取朋友圈下一页
	 */
	public void PiaoboNextPage(){
		// Builds the "older posts" request; the reply is merged by the MSGWHAT_TRIPPIAOBONEXTPAGE
		// case.
		String minId = "";
		String maxId = "";
		String url = "";		
		// When older items are set aside in the cache, the request spans from the bottom of the
		// visible list (maxId) down to the cache's top item (minId), to fill the gap between them.
		if(tripBloglistCache != null && tripBloglistCache.size()> 0){
			minId = tripBloglistCache.get(0).getId();
			if(tripBloglist != null && tripBloglist.size() > 0){
				maxId = tripBloglist.get(tripBloglist.size() - 1).getId();
			}
			url = SResources.HOST_NAME+SResources.LINK_GETFELLOWBLOG + "?"+"maxId="+maxId +"&"+"minId="+minId+"&"+"username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TRIPPIAOBONEXTPAGE, mHandler, m_context, true);
		}else{
			// Without a cache, minId is the lowest visible id, or empty when the list itself is
			// empty.
			if(tripBloglist != null && tripBloglist.size() > 0){
				minId = tripBloglist.get(tripBloglist.size()-1).getId();
			}
			url =SResources.HOST_NAME+SResources.LINK_GETFELLOWBLOG+"?"+ "minId="+minId+"&"+"username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TRIPPIAOBONEXTPAGE, mHandler, m_context, true);
		}							
	}	

	/**
	 * 下载某类型朋友圈
	 * @param type
	 * @param context
	 * @param isForce
	 */
	public void downloadPiaoboWithType(String type, Context context, boolean isForce){
		// Three cases: a forced reload from the start, a "load more" below the last loaded item,
		// or the first load for this type. The later two add a numeric argument to begineGet that
		// the forced reload does not pass.
		String url;
		String minId = "";
		// Stored for the reply handler, which clears typeBloglist before appending only when this
		// is true.
		mIsForceRefresh = isForce;
		if (isForce) {
			url = SResources.HOST_NAME+SResources.LINK_GETFELLOWBLOG+"?type=" + type+"&username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TYPEPIAOBOLIST, mHandler, context,false);
		}
		else if (typeBloglist != null && typeBloglist.size() > 0) {
			//下拉加载更多
			minId = typeBloglist.get(typeBloglist.size()-1).getId();
			// The lowest loaded id is sent as minId to fetch the next older page of the same type.
			url = SResources.HOST_NAME+SResources.LINK_GETFELLOWBLOG+"?type=" + type +"&minId="+minId + "&username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TYPEPIAOBOLIST, mHandler, context,false,20L);
		} else {
			//第一次下载
			url = SResources.HOST_NAME+SResources.LINK_GETFELLOWBLOG+"?type=" + type+"&username="+SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_TYPEPIAOBOLIST, mHandler, context,true,20L);
		}
	}
	
	/**
	 * 下载报名界面
	 * @param groupid
	 * @param context
	 * @param page
	 */
	public void downloadSignupList(String groupid, Context context,int page){
		// Type 1 selects sign-ups on the shared LINK_SIGNUPLIST endpoint;
		// downloadSignupConsultList uses 2 and downloadSignupEvalutationList uses 3.
		String url = SResources.HOST_NAME+SResources.LINK_SIGNUPLIST+"?groupid="+groupid+"&type="+"1"+"&onePage="+ONEPAGE+"&page="+page;
		//如果是需要刷新的即isNeedRefresh是true 则不走缓存
		if (isNeedRefreshSign) {
			// A null context sends the request with the engine's own context and the false flag; a
			// caller's context uses the true flag.
			if (context == null) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SIGNUPLIST, mHandler, m_context,false);
			} else {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SIGNUPLIST, mHandler, context,true);
			}
				
		} else {
			// An empty list fetches the requested page with the engine's context.
			if (signUplist.size() < 1) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SIGNUPLIST, mHandler, m_context,false,60L);
			} else {
				// For a non-empty list the last item's id is added to the URL, and the request is
				// sent only when a context is given; with a null context nothing is fetched.
				String lastid = signUplist.get(signUplist.size() - 1).id;
				url += "&lastid"+ lastid;
				if (context != null) {
					HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SIGNUPLIST, mHandler, context,true,60L);
				}
			}
		}
	}
	
	/**
	 * Same flow as downloadSignupList with type 2, driven by isNeedRefreshConsult and advicelist;
	 * replies arrive as MSGWHAT_ADVICELIST.
	 */
	public void downloadSignupConsultList(String groupid, Context context,int page){
		String url = SResources.HOST_NAME+SResources.LINK_SIGNUPLIST+"?groupid="+groupid+"&type="+"2"+"&onePage="+ONEPAGE+"&page="+page;
		if (isNeedRefreshConsult) {
			if (context == null) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADVICELIST, mHandler, m_context,false);
			} else {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADVICELIST, mHandler, context,true);
			}
				
		} else {
			if (advicelist.size() < 1) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADVICELIST, mHandler, m_context,false,60L);
			} else {
				String lastid = advicelist.get(advicelist.size() - 1).id;
				url += "&lastid" + lastid;
				if (context != null) {
					HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADVICELIST, mHandler, context,true,60L);
				}
			}
		}
	}
	
	/**
	 * Same flow as downloadSignupList with type 3, driven by isNeedRefreshEvaluat and
	 * evaluationlist; replies arrive as MSGWHAT_EVALUATIONLIST.
	 */
	public void downloadSignupEvalutationList(String groupid, Context context,int page){	
		String url = SResources.HOST_NAME+SResources.LINK_SIGNUPLIST+"?groupid="+groupid+"&type="+"3"+"&onePage="+ONEPAGE+"&page="+page;
		if (isNeedRefreshEvaluat) {
			if (context == null) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_EVALUATIONLIST, mHandler, m_context,false);
			} else {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_EVALUATIONLIST, mHandler, context,true);
			}				
		} else {
			if (evaluationlist.size() < 1) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_EVALUATIONLIST, mHandler, m_context,false,60L);
			} else {
				String lastid = evaluationlist.get(evaluationlist.size() - 1).id;
				url += "&lastid" + lastid;
				if (context != null) {
					HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_EVALUATIONLIST, mHandler, context,true,60L);
				}
			}
		}
	}
	
	/**
	 * 加入团队排行
	 * @param context
	 */
	public void downloadGroupRank(Context context){
		// The reply is appended to groupRanklist, which is never cleared here, so a second call
		// adds the ranking again.
		String url = SResources.HOST_NAME+SResources.LINK_GROUPRANK;	
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GROUPRANK, mHandler, context,true,60L);
	}
	/**
	 * The reply replaces the fields of speciallist in place and queues each special's picture.
	 */
	public void downloadSpeicalRank(Context context){
		String url = SResources.HOST_NAME+SResources.LINK_SPECIALRANK;	
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SPECIALRANK, mHandler, context,true,60L);
	}
	/**
	 * 搜索票博
	 * @param keyword
	 * @param type
	 * @param context
	 */
	public void searchBlog(String keyword,String type,Context context){
		// A null or empty type returns without a request, so searching across all types needs a
		// type string that parses to zero or less.
		if (type == null || type.length() < 1) {
			return;
		}
		// Only a positive parsed type adds the type filter; for example "0" searches all types,
		// while "3" adds &type=3.
		int blogtype = UiUtils.str2int(type);
		String url;
		// The keyword is encoded through HttpEngine.encodeParam before it is placed in the query.
		String enkeyword = HttpEngine.encodeParam(keyword);
		// A non-empty result list turns the call into "load more", using the last result's id as
		// minId.
		if (searchResultList != null && searchResultList.size() > 0) {
			//下拉加载更多
			String minId = searchResultList.get(searchResultList.size() - 1).getId();
			url = SResources.HOST_NAME+SResources.LINK_SEARCHBLOG+"?keyword=" + enkeyword +"&minId="+minId;
			if (blogtype > 0) {
				url += "&type=" + type;
			}
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHBLOGALLTYPE, mHandler, context,true,60L);
		} else {
			url = SResources.HOST_NAME+SResources.LINK_SEARCHBLOG+"?keyword=" + enkeyword;
			if (blogtype > 0) {
				url += "&type=" + type;
			}
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHBLOGALLTYPE, mHandler, context,true,60L);
		}		
	}
	/**
	 * 搜索人
	 * @param username
	 * @param context
	 */
	public void searchPerson(String username,Context context){
		// The user name is encoded before use; the reply is parsed into MapLocation entries and
		// appended to userlist.
		String url = SResources.HOST_NAME+SResources.LINK_KEuSearchUser+"?username=" + HttpEngine.encodeParam(username)+"&mode="+"4";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHPERSON, mHandler, context,true,60L);
	}
	/**
	 * 获取专线的评论和报名数
	 * @param product_id
	 * @param context
	 */
	public void getSpecialComment(String product_id,Context context){
		// The reply is appended to specialSearchlist, and each avatar is queued.
		String url = SResources.HOST_NAME+SResources.LINK_GETSPECIALCOMMENT+"?product_id=" + product_id;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETSPECIALCOMMENT, mHandler, context,true,60L);
	}
	/**
	 * 加入团队报名
	 * @param context
	 * @param content
	 * @param groupId
	 * @param qq
	 * @param mobile
	 * @param bmp
	 */
	public void groupSign(Context context,String content,String groupId,String qq,String mobile,Bitmap bmp){
		// The body uses the same framing as submitBlog; only one contact field is sent, and qq
		// wins when both are given.
		String data;
		String signStr = "<piao><content>"+content+"</content>" +
				"<groupId>"+groupId +"</groupId>";
		if (qq != null && qq.length() > 0) {
			signStr += "<qq>"+qq +"</qq>";
		}else if (mobile != null && mobile.length() > 0) {
			signStr += "<mobile>"+ mobile +"</mobile>";
		}
		signStr += "</piao>";	
		byte[] imagebytes = null;
		int signStrLen = 0;
		// Frame layout: "XML", the XML's UTF-8 byte length as an 8-character right-aligned number,
		// then the XML text.
		data = "XML";
		byte[] signByte = null;
		try {
			signByte = signStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		signStrLen = signByte.length;
		// For example, a 57-byte XML body gives "XML      57<piao>…" (six spaces pad 57 to eight
		// characters).
		data += String.format("%8d", signStrLen)+signStr;
		// The picture is encoded as JPEG at quality 100 before upload.
		if(bmp != null){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
			imagebytes = os.toByteArray();
		}
		// The image header "JPG" plus an 8-character length goes into the text part, and the raw
		// JPEG bytes follow right after it in the stream.
		if (imagebytes != null && imagebytes.length > 0) {				
			data += "JPG"+String.format("%8d", imagebytes.length);
		}	
		ByteArrayOutputStream dataos = new ByteArrayOutputStream();											
		try {
			// The text part must be written before the image bytes, because the server reads the
			// headers first to know how many bytes follow.
			dataos.write(data.getBytes());
			if (imagebytes != null && imagebytes.length > 0) {				
					dataos.write(imagebytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] databyte = dataos.toByteArray();
		String url = SResources.HOST_NAME+SResources.LINK_SIGNUP+"?username="
		+ SResources.CurUserName;	
		// The reply only triggers a MSGWHAT_SIGNUP notification; no list changes.
		HttpEngine.getHttpEngine().beginePost(url, databyte, MSGWHAT_SIGNUP, mHandler, context,true); 
	}
	/**
	 * 加入团队评论
	 * @param context
	 * @param groupId
	 * @param content
	 * @param star
	 */
	public void groupEvaluation(Context context,String groupId,String content,String star){
		// Only the content is URL-encoded as UTF-8; groupId and star are appended as given. type=1
		// on LINK_CONSULT marks an evaluation, and groupConsult sends type=2 to the same endpoint.
		String encontent = null;
		try {
			encontent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SResources.HOST_NAME + SResources.LINK_CONSULT +"?type="+"1"+
		"&groupId=" + groupId+"&content="+encontent+"&username="+SResources.CurUserName+"&star="+star;		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_EVALUATION, mHandler, context,true);
	}
	/**
	 * 加入团队提问
	 * @param context
	 * @param groupId
	 * @param content
	 */
	public void groupConsult(Context context,String groupId,String content){	
		// Posts a question with type=2 on the consult endpoint; the reply only notifies with
		// MSGWHAT_CONSULT.
		String encontent = null;
		try {
			encontent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SResources.HOST_NAME + SResources.LINK_CONSULT +"?type="+"2"+
		"&groupId=" + groupId+"&content="+encontent+"&username="+SResources.CurUserName;		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_CONSULT, mHandler, context,true);
		
	}
	/**
	 * 加入团队回复提问
	 * @param context
	 * @param conId
	 * @param content
	 */
	public void groupReplyConsult(Context context,String conId,String content){
		// Replies to the consult identified by conId; only the content is URL-encoded.
		String encontent = null;
		try {
			encontent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SResources.HOST_NAME + SResources.LINK_ReplyCONSULT +"?"+
		"conId=" +conId	+"&username="+SResources.CurUserName+"&content="+encontent;		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_REPLYCONSULT, mHandler, context,true);
	}
	/**
	 * 票博加入喜欢
	 * @param topicId
	 * @param context
	 */
	public void addFavor(String topicId,Context context){	
		// The topicId is appended unencoded; the reply only notifies with MSGWHAT_ADDFAVOR.
		String url = SResources.HOST_NAME+SResources.LINK_ADDFAVOR; 
		url +="?topicId="+topicId;		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADDFAVOR,mHandler,context,true);
	}
	/**
	 * 找驴友
	 */
	public void getFriends(String location,String gender,String ageRang,String Sort,Context context,int page){
		// A non-empty Sort overrides the filters: the URL then carries only sort and page, and
		// location, gender and ageRang are ignored.
		String url;
		if (Sort != null && Sort.length() >= 1) {
			url = SResources.HOST_NAME+SResources.LINK_FINDFRIENDS
			+"?sort="+Sort +"&page="+ page;
		} else {
			url = SResources.HOST_NAME+SResources.LINK_FINDFRIENDS
			+"?location="+location  + "&gender=" + gender + "&ageRang=" + ageRang + "&page="+ page;
		}		
		// Replies are appended to befriendList, so each new page accumulates after the previous
		// ones.
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FINDFRIEND,mHandler,context,true,60L);
	}
	/**
	 * 交友排行
	 */
	public void getRankFriends(String dateranking,Context context){
		// Shares befriendList with getFriends; both replies append to the same list.
		String url = SResources.HOST_NAME+SResources.LINK_GETRANKFRIENDS
		+"?dateranking="+dateranking;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETRANKFRIEND,mHandler,context,true,60L);
	}
	/**
	 * 转播
	 * @param content
	 * @param topicId
	 * @param context
	 */
	public void forwardBlog(String content,String topicId,Context context){
		// Sends the comment text URL-encoded with action=forward; the reply only notifies.
		String encontent = null;
		try {
			encontent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SResources.HOST_NAME + SResources.LINK_FORWARDPIAOBO +"?username="+SResources.CurUserName+
		"&content=" + encontent+"&topicId="+topicId+"&action=forward";		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FORWARDPIAOBO, mHandler, context,true);
	}	
	/**
	 * 转发列表
	 * @param orignalId
	 * @param context
	 * @param page
	 */
	public void getForwardList(String orignalId,Context context,int page){
		// Paging follows the sign-up list flow but uses forwardlist and isNeedRefreshForward.
		String url = SResources.HOST_NAME+SResources.LINK_GETFORWARDLIST
		+"?orignalId="+orignalId+"&onePage="+ONEPAGE+"&page="+page;
		if (isNeedRefreshForward) {
			if (context == null) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETFORWARDLIST, mHandler, m_context,false);
			} else {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETFORWARDLIST, mHandler, context,true);
			}				
		} else {
			if (forwardlist.size() < 1) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETFORWARDLIST, mHandler, m_context,false,60L);
			} else {
				String lastid = forwardlist.get(forwardlist.size() - 1).id;
				url += "&lastid" + lastid;
				if (context != null) {
					HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETFORWARDLIST, mHandler, context,true,60L);
				}
			}
		}
	
	}	
	/**
	 * 折扣信息列表
	 * @param conType
	 * @param context
	 * @param page
	 */
	public void getOffPrice(String conType,Context context,int page){
		// The main type is URL-encoded; the reply is appended to searchResultList, the same list
		// searchBlog uses.
		String type = null;
		try {
			type = URLEncoder.encode(conType,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SResources.HOST_NAME + SResources.LINK_GETOFFPRICE +"?mainType="+type+"&page="+page;		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETCONCESSIONSTYPE, mHandler, context,true);		
	}
	/**
	 * 票博回复
	 * @param content
	 * @param topicId
	 * @param type
	 * @param context
	 */
	public void replyBlog(String content,String topicId,String type,Context context){
		// The type parameter is added only when it is non-empty.
		String encontent = null;
		try {
			encontent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SResources.HOST_NAME + SResources.LINK_REPLYPIAOBO +"?username="+SResources.CurUserName+
		"&content=" + encontent+"&topicId="+topicId;
		if (type != null && type.length() >0) {
			url+="&type="+type;
		}	
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_REPLYPIAOBO, mHandler, context,true);
	}
	/**
	 * 票博粉丝
	 * @param fan
	 * @param context
	 */
	public void addFollow(String fan,Context context){	
		// Adds the fan as a follower of the current user; the reply only notifies with
		// MSGWHAT_ADDFOLLOW.
		String url = SResources.HOST_NAME+SResources.LINK_FOLLOW+"?action="+"add"+"&username="+SResources.CurUserName
				      + "&fan="+fan+"&type=follow";			
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADDFOLLOW, mHandler, context,true);
	}
	/**
	 * 获取评论列表
	 * @param topicid
	 * @param context
	 * @param page
	 */
	public void getComment(String topicid,Context context,int page){
		// Pages through forwardlist, using isNeedRefreshComment, so its lastid comes from whatever
		// that shared list last held.
		String url = SResources.HOST_NAME+SResources.LINK_GETCOMMENT+"?topicId="+topicid+"&onePage="+ONEPAGE+"&page="+page;
		if (isNeedRefreshComment) {
			if (context == null) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETCOMMENT, mHandler, m_context,false);
			} else {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETCOMMENT, mHandler, context,true);
			}				
		} else {
			if (forwardlist.size() < 1) {
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETCOMMENT, mHandler, m_context,false,60L);
			} else {
				String lastid = forwardlist.get(forwardlist.size() - 1).id;
				url += "&lastid" + lastid;
				if (context != null) {
					HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETCOMMENT, mHandler, context,true,60L);
				}
			}
		}
			
	}	
	/**
	 * 下载分组
	 */
	public void getGroupTypes(){		
		// The cached file is read and applied first, then a download follows if needed, so the
		// observer can receive MSGWHAT_GETGROUPTYPE twice: once from the cache and once from the
		// reply.
		String filepath = m_context.getFilesDir() + FileResources.FILE_BLOGGROUPTYPES;
		String res = FileEngine.read(filepath);
		ArrayList<String> temList = parseConfig(res);
		if (temList !=null && temList.size() > 0) {
			m_ConfigList.clear();
			m_ConfigList.addAll(temList);
			if (m_observer != null) {
				m_observer.NotifyDataResult(MSGWHAT_GETGROUPTYPE);
			}
		}
		// Downloads when the cache is empty, unparsable or older than the limit of 72 passed to
		// FileEngine.isOutDate.
		if (temList == null || temList.size() < 1 || FileEngine.isOutDate(filepath, 72)) {
			String url = SResources.HOST_NAME + SResources.LINK_GETCONFIG+"?type=piaonew_group";
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GETGROUPTYPE, mHandler, m_context,false);
		}
	}
	
	/**
	 * 解析分组配置，取出所有type节点的text属性
	 * @return
	 */
	private ArrayList<String> parseConfig(String res){
		// Returns null for null text, unparsable text, or a document with no <type> elements;
		// otherwise it returns a list with one entry per element, in document order.
		if (res == null) {
			return null;
		} else {
			ArrayList<String>  temList = null;
			Document doc = UiUtils.getDoc(res, m_context);
			if (doc == null) {
				return null;
			} else {
				NodeList nodeList = doc.getElementsByTagName("type");
				temList = null;
				if (nodeList != null && nodeList.getLength() > 0) {
					temList = new ArrayList<String>();
					for (int i = 0; i < nodeList.getLength(); i++) {
						// Every <type> element must have a text attribute; without it
						// getAttributeNode returns null and this call throws.
						String str = ((Element)nodeList.item(i)).getAttributeNode("text").getNodeValue();
						temList.add(str);
					}
				}
				return temList;
			}
		}
	}
	
	
	/**
	 * Text shorter than 10 characters is ignored. Mode 1 overwrites the cache file; mode 2 puts
	 * the new items in front of the saved ones.
	 */
	private void storeLatestBlogs(String blogstr,int type){
		if (blogstr == null || blogstr.length() < 10) {
			return;
		} 
		String filepath =  m_context.getFilesDir() + FileResources.FILE_TRIPPIAOBO;
		if (type == 1) {//覆盖保存
			FileEngine.write(filepath, blogstr, false);
		} else if (type == 2){//新数据插入到已保存数据之前
			String resstr = FileEngine.read(filepath);
			// pos1 only checks that the saved text contains a list element; pos3, the first '>' in
			// the saved text, marks where the saved items start.
			int pos1 = resstr.indexOf("<list");
			int pos2;
			int pos3 = resstr.indexOf(">");
			pos2 = blogstr.indexOf("</list>");
			if (pos1 >= 0 && pos2 >= 0 && pos3 >= 0) {
				String res1,storeStr = "";
				// Result = the new reply up to just before its closing </list>, followed by
				// everything in the saved file after its first '>'. The saved file's closing
				// </list> therefore ends the merged text.
				res1 = blogstr.substring(0, pos2);
				String result = res1 + resstr.substring(pos3 + 1);	
				//defend the file larger enough
				String[] itemlist = result.split("</item>");
				if (itemlist.length > MAXCACHEBLOG + 1) {
					for (int i = 0; i < MAXCACHEBLOG; i++) {
						storeStr += itemlist[i]+"</item>";
					}
					storeStr += "</list>";
				} else {
					storeStr = result;
				}
				FileEngine.write(filepath, storeStr, false);
			}
		}
	}

	/**
	 * Passes an empty recipient to UiUtils.sendMessage along with the text.
	 */
	public void sendSMS(String content,Context context){
		UiUtils.sendMessage(context,"", content);		
	}
	/**
	 *处理页面结束的通知
	 */
	public void onStop(){	
		
		// Must be called when the screen stops; otherwise the shared downloader keeps this engine
		// and its context registered.
		mRrm.deleteObserver(mResourcesObserver);
	}
	/**
	 * Receives download-finished notifications from the shared RemoteResRefresh and passes this
	 * engine's REFRESH_* codes on to the screen observer.
	 */
	private class RemoteResourceManagerObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {	
			// data is an int array holding the engine tag at [0] and the refresh code at [1], the
			// same pair given to installpic; updates for other engines are ignored.
			if (((int[])data)[0] == FUNENGINE_PIAOBO_ID) {
				updateimage(((int[])data)[1]);	
			}
		}	
		private void updateimage(int i) {	
			if (m_observer != null) {
				m_observer.NotifyDataResult(i);
			}
		}
	
	}
	/**
	 * Type 1 selects the blog search history and type 2 the user search history; any other type
	 * leaves the path null.
	 */
	public void setSearchHistory(String str ,int type){
		String m_filepath = null;
		boolean isExist = false;
		if (type == 1) {
			m_filepath =  m_context.getFilesDir()+FileResources.FILE_BLOGSEARCHHISTORY;
		} else if (type == 2) {
			m_filepath =  m_context.getFilesDir()+FileResources.FILE_USERSEARCHHISTORY;
		}
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() > 0) {
			// A term counts as present if it appears anywhere in the stored text, so a term that
			// is part of an earlier entry is not saved again.
			if (info.indexOf(str) > -1) {
				isExist = true;
			}
		}	
		if (!isExist) {
			// Appends to the existing file.
			FileEngine.write(m_filepath, str, true);
		}
	
	}
	/**
	 * Entries are separated by ':'; a missing or empty file gives an empty list, never null.
	 */
	public ArrayList<String> getSearchHistory(int type){
		String m_filepath = null;
		if (type == 1) {
			m_filepath =  m_context.getFilesDir()+FileResources.FILE_BLOGSEARCHHISTORY;
		} else if (type == 2) {
			m_filepath =  m_context.getFilesDir()+FileResources.FILE_USERSEARCHHISTORY;
		}
		String info = FileEngine.read(m_filepath);
		ArrayList<String> strList = new ArrayList<String>();
		if (info != null && info.length() > 0) {
			String[] str = info.split(":");
			for (int i = 0; i < str.length; i++) {
				strList.add(str[i]);
			}
			return strList;
		} else {
			return strList;
		}	
		
	}
	/**
	 * Rewrites the whole history file from the given list. For example, ["a","b"] is written as
	 * "a:b:", which getSearchHistory splits back to ["a","b"], because String.split drops the
	 * trailing empty piece.
	 */
	public void deleteSearchHistory(ArrayList<String> strList,int type){
		String m_filepath = null;
		if (type == 1) {
			m_filepath =  m_context.getFilesDir()+FileResources.FILE_BLOGSEARCHHISTORY;
		} else if (type == 2) {
			m_filepath =  m_context.getFilesDir()+FileResources.FILE_USERSEARCHHISTORY;
		}
		String newString = "";
		for (String s : strList) {
			newString += s +":";
		}
		if (newString != null) {
			FileEngine.write(m_filepath, newString, false);
		}
		
	}
	/**
	 * BLOG界面下专线搜索分类
	 * @param Key
	 */
	public void searchSpecialClassify(String Key){
		// The reply replaces searSpecialClasslist when it is non-empty.
		String url = SResources.HOST_NAME + SResources.LINK_SEARCHSPECIALCLASSIFY +"?key="+Key;		
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHSPECIALCLASSIFY, mHandler, m_context,false);		
	}
	
	/**
	 * Builds the <piao> XML for blog.type and posts it in the same XML/JPG layout as groupSign.
	 * The reply arrives as CMD_SUBMITBLOG. Free blogs carry only <text>.
	 */
	public void submitBlog(BlogBase blog,Context context){		
		
		// Selects which extra XML elements are added and which subclass cast is used; a type that
		// does not match the blog's runtime class makes the cast throw.
		int type = blog.type;
		
		String blogStr = "<piao>";
		// Every type starts with the text element; field values are inserted as they are.
		blogStr += "<text>"+ blog.text+"</text>";
		BefriendBlog befriend = null;
		if (type == TYPE_FREE) {
			FreeBlog free = (FreeBlog)blog;
		} else if (type == TYPE_ORGANIZEDTOUR) {

			// Organized tours add contact, destination, size limit, expiry and group type.
			OrganizedTourBlog organzied = (OrganizedTourBlog)blog;
			blogStr += "<qq>"+ organzied.qq+"</qq>"+
			"<mobile>"+ organzied.mobile+"</mobile>"+
			"<destination>"+organzied.destination + "</destination>"+
			"<maxnum>"+organzied.maxNum+"</maxnum>"+
			"<overduetime>"+organzied.getOverDueTime()+"</overduetime>"+
			"<groupType>"+organzied.getGroupType()+"</groupType>";
			
		} else if (type == TYPE_EVALUATION) {
			EvaluationBlog evaluation = (EvaluationBlog) blog;
			blogStr+="<specialStar>" + evaluation.getSpecialStar() + "</specialStar>";
			blogStr+="<specialTitle>" + evaluation.getSpecialTitle() + "</specialTitle>";
			// specialId is sent only when it is set, while specialStar and specialTitle are always
			// written.
			if (evaluation.getSpecialId() != null) {
				blogStr+="<specialId>" + evaluation.getSpecialId() + "</specialId>";
			}
		} else if (type == TYPE_CONCESSIONSINFO) {
			ConcessionsInfoBlog blog1 = (ConcessionsInfoBlog)blog;
			blogStr += "<mainType>" +blog1.getMainType() + "</mainType>";
		} else if (type == TYPE_TRAVEL) {
			TravelBlog travel = (TravelBlog)blog;
			blogStr += "<scene>" +travel.getScene() + "</scene>";
		}else if (type == TYPE_BEFRIEND) {
			befriend = (BefriendBlog)blog;
			blogStr += "<age>" +befriend.age + "</age>";
			blogStr += "<gender>" +befriend.getGender() + "</gender>";
			blogStr += "<city>" +befriend.getCity() + "</city>";
			blogStr += "<education>" +befriend.getEducation() + "</education>";
			blogStr += "<salary>" +befriend.getSalary() + "</salary>";		
		}
		blogStr += "</piao>";
		String data;
		int blogStrLen = 0;
		byte[] imagebytes = null;
		data = "XML";
		byte[] blogstr = null;
		try {
			blogstr = blogStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		blogStrLen = blogstr.length;
		data += String.format("%8d", blogStrLen)+blogStr;
		ByteArrayOutputStream dataos = new ByteArrayOutputStream();
		// A befriend blog with pictures writes the XML frame first and then one "JPG"+length block
		// per picture. For example, pictures of 1000 and 2000 bytes give "JPG    1000" followed by
		// its bytes, then "JPG    2000" followed by its bytes. A null entry or null bitmap adds
		// nothing.
		if (type == TYPE_BEFRIEND && befriend.pictureList.size()>0) {
			try {
				dataos.write(data.getBytes());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (int i = 0;i < befriend.pictureList.size(); i++) {
				imagebytes = null;
				if (befriend.pictureList.get(i) != null) {
					Bitmap bmp = befriend.pictureList.get(i).drawable;
					if(bmp != null){
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
						imagebytes = os.toByteArray();
					}
				}				
				String dataimg = "";
				if (imagebytes != null && imagebytes.length > 0) {				
					dataimg = "JPG"+String.format("%8d", imagebytes.length);
				}
				try {
					dataos.write(dataimg.getBytes());
					if (imagebytes != null && imagebytes.length > 0) {				
						dataos.write(imagebytes);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		
			}
		} else {			
			// All other cases send at most the single blog.image; its JPG header is added to the
			// text part before anything is written.
			imagebytes = null;
			if(blog.image != null){
				Bitmap bmp = blog.image.drawable;
				if(bmp != null){
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
					imagebytes = os.toByteArray();
				}
			}
				
			if (imagebytes != null && imagebytes.length > 0) {				
				data += "JPG"+String.format("%8d", imagebytes.length);
			}
			try {
				dataos.write(data.getBytes());
				if (imagebytes != null && imagebytes.length > 0) {				
					dataos.write(imagebytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		// The numeric blog type also goes into the URL, alongside the XML body.
		String stype = String.valueOf(type);
		byte[] databyte = dataos.toByteArray();
		String url = SResources.HOST_NAME+SResources.LINK_SUMBITBLOG+"?username="
		+ SResources.CurUserName +"&type="+stype;		
		HttpEngine.getHttpEngine().beginePost(url, databyte, CMD_SUBMITBLOG, mHandler, context,true); 		
	}
	/**
	 * blog must be a BefriendBlog. Pictures that already have a URL are reported by id in
	 * <imageStr> and removed from the caller's pictureList; the remaining entries are uploaded as
	 * new JPEG blocks.
	 */
	public void editPersonUser(BlogBase blog,Context context){
		
		String blogStr = null;
		BefriendBlog befriend = (BefriendBlog)blog;
		int length = befriend.getPictureList().size();
		String imgStr = "";
		for (int i = 0; i < length; i++) {
			if (befriend.getPictureList().get(i).picUrl != null) {
				String picurl = befriend.getPictureList().get(i).picUrl;
				// The id is taken from the text starting one character after the first "id", split
				// on '_', keeping the second piece. For example, "…id_42_x" gives "d_42_x", which
				// splits to ["d","42","x"] and yields "42".
				String id = picurl.substring(picurl.indexOf("id")+1);
				String str[] = id.split("_");
				imgStr += str[1]+"|";
				// Removing shifts the next picture into slot i, so i and length are both
				// decreased, so that no entry is skipped and the loop does not run past the end.
				befriend.getPictureList().remove(i);
				//删除后下一项移到当前位置
				i--;
				length--;
			}
		}
		// Drops the trailing separator, so for example "42|57|" becomes "42|57".
		if (imgStr != null && imgStr.length() > 0) {
			imgStr = imgStr.substring(0, imgStr.length() - 1);
		}
		blogStr = "<piao><text>"+ befriend.text+"</text>" +
				"<age>" +befriend.age + "</age>"+	
				"<gender>" +befriend.getGender() + "</gender>"+
				"<education>" +befriend.getEducation() + "</education>"+
				"<salary>" +befriend.getSalary() + "</salary>"+		
				"<imageStr>" + imgStr + "</imageStr>"+	
				"</piao>";
		String data;
		int blogStrLen = 0;
		byte[] imagebytes = null;
		data = "XML";
		byte[] blogstr = null;
		try {
			blogstr = blogStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		blogStrLen = blogstr.length;
		data += String.format("%8d", blogStrLen)+blogStr;
		ByteArrayOutputStream dataos = new ByteArrayOutputStream();
		// The list now holds only pictures without a URL; if any are left they are uploaded,
		// otherwise the single blog.image is used as in submitBlog.
		if (befriend.pictureList.size()>0) {
			try {
				dataos.write(data.getBytes());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (int i = 0;i < befriend.pictureList.size(); i++) {
				imagebytes = null;
				if (befriend.pictureList.get(i) != null) {
					Bitmap bmp = befriend.pictureList.get(i).drawable;
					if(bmp != null){
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
						imagebytes = os.toByteArray();
					}
				}				
				String dataimg = "";
				if (imagebytes != null && imagebytes.length > 0) {				
					dataimg = "JPG"+String.format("%8d", imagebytes.length);
				}
				try {
					dataos.write(dataimg.getBytes());
					if (imagebytes != null && imagebytes.length > 0) {				
						dataos.write(imagebytes);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		
			}
		} else {			
			imagebytes = null;
			if(blog.image != null){
				Bitmap bmp = blog.image.drawable;
				if(bmp != null){
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
					imagebytes = os.toByteArray();
				}
			}
				
			if (imagebytes != null && imagebytes.length > 0) {				
				data += "JPG"+String.format("%8d", imagebytes.length);
			}
			try {
				dataos.write(data.getBytes());
				if (imagebytes != null && imagebytes.length > 0) {				
					dataos.write(imagebytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		byte[] databyte = dataos.toByteArray();
		String url = SResources.HOST_NAME+SResources.LINK_EDITPERSONUSER+"?username="
		+ SResources.CurUserName;	
		HttpEngine.getHttpEngine().beginePost(url, databyte, MSGWHAT_EDITPERSONUSER, mHandler, context,true); 
	}
	/**
	 * 记录已报名的团队id
	 * @param groupid
	 */
	public void recordSignList(String groupid){
		// Appends the id to a per-user file under files/<username>/; an id that is already
		// recorded is not written again.
		if (groupid == null || groupid.length() < 1) {
			return;
		}
		String filepath =  m_context.getFilesDir() + File.separator +
		SResources.userinfo.getUsername() +File.separator + FileResources.FILE_SIGNGROUPLIST;
		String str = FileEngine.read(filepath);
		
		if (str == null) {
			str = "";
		}
		// Wrapping each id in bars keeps "12" from matching inside "123"; for example, "|123|"
		// does not contain "|12|".
		int pos = str.indexOf("|"+groupid+"|");
		if (pos < 0) {
			str += "|" + groupid + "|";
			FileEngine.write(filepath, str, false);
		}
	}
	
	/**
	 * 判断一个团队是否报了名
	 * @param groupid
	 * @return
	 */
	public boolean isGroupIsSign(String groupid){
		// Reads the same per-user file that recordSignList writes; a null or empty id, or a
		// missing file, gives false.
		boolean isSigned = false;
		if (groupid == null || groupid.length() < 1) {
			isSigned = false;
		} else {
			String filepath =  m_context.getFilesDir() + File.separator + SResources.userinfo.getUsername()
								+File.separator + FileResources.FILE_SIGNGROUPLIST;
			String str = FileEngine.read(filepath);
			if (str != null && str.length() >= 1) {
				int pos = str.indexOf("|"+groupid+"|");
				if (pos >= 0) {
					isSigned = true;
				}
			} else {
				isSigned = false;
			}
		}
		
		return isSigned;
	}
	
	/**
	 * Created when the engine is constructed, so replies are handled on that thread's Looper.
	 * HttpEngine messages carry a "done" flag in their Bundle and the response bytes at index 1 of
	 * an Object array in obj; the cases that parse a reply read those bytes only after "done" is
	 * true.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.what) {
			case MSGWHAT_GETMYBEFRIEND:
				if(msg.getData().getBoolean("done")){
					byte[] data = (byte[])((Object[])msg.obj)[1];
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						ArrayList<BlogBase> temList = new BlogXmlParser().getBlog(is); 
						if(temList != null && temList.size() > 0){
							// Only the first parsed item is kept, cast to BefriendBlog.
							mBefriendBlog = (BefriendBlog)temList.get(0);
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_GETMYBEFRIEND);
					}	
				}
				break;

			// Reports the cached feed under the normal feed code, so the screen handles it the
			// same way as a network refresh.
			case INIT_PIAOBO:
				if(m_observer != null)
				m_observer.NotifyDataResult(MSGWHAT_TRIPPIAOBO);				
				break;
			case MSGWHAT_TRIPPIAOBO:  
				if (msg.getData().getBoolean("done")) {
				    byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					//1解析XML
					InputStream is = new ByteArrayInputStream(bt1);		
					List<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						if(tripBloglist != null && tripBloglist.size() > 0){
							//id差距过大时丢弃旧数据
							String s1 = tripBloglist.get(0).getId();
							String s2 = temllist.get(temllist.size() - 1).getId();									
							listMaxid = UiUtils.str2int(s2);
							listMinid = UiUtils.str2int(s1);
							int delta = listMaxid - listMinid;
							if (delta > MAXINTERVAL) {
								tripBloglist.clear();
								tripBloglist.addAll(temllist);
								//写数据
								storeLatestBlogs(new String(bt1), 1);
							} else if (delta > 10)	{
								tripBloglistCache.clear();
								tripBloglistCache.addAll(tripBloglist);
								tripBloglist.clear();
								tripBloglist.addAll(temllist);
								//写数据
								storeLatestBlogs(new String(bt1), 1);
								
							} else{
								// A small gap means the pages overlap or nearly touch, so the new
								// page goes in front, and the file is merged in mode 2 rather than
								// overwritten.
								tripBloglist.addAll(0,temllist);
								//写数据
								storeLatestBlogs(new String(bt1), 2);
							}
						}else{
							// With nothing loaded, the reply becomes the list and overwrites the
							// cache file.
							if(tripBloglist != null){
								tripBloglist.addAll(temllist);
								storeLatestBlogs(new String(bt1), 1);
							}						
						}		
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TRIPPIAOBO, m_context, FUNENGINE_PIAOBO_ID);
						}					    	
					}
					// Notifies even when the reply parsed to nothing, so the screen can end its
					// refresh state.
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_TRIPPIAOBO);	
				}
				
				break;	
			case MSGWHAT_TRIPPIAOBONEXTPAGE:
				if (msg.getData().getBoolean("done")) {
				    byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					//1解析XML
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					// Both ids default to 0 when their list is empty. With an empty cache, delta
					// is the page's lowest id; for example 90 - 0 = 90 > 10, so the page is simply
					// appended.
					int itemlistminid = 0, icachelistmaxid = 0, delta;
					if(temllist != null && temllist.size() > 0){
						itemlistminid = UiUtils.str2int(temllist.get(temllist.size()-1).getId());
					}
					if(tripBloglistCache != null && tripBloglistCache.size() > 0){
						icachelistmaxid = UiUtils.str2int(tripBloglistCache.get(0).getId());
					}
					if(temllist == null){
						temllist = new ArrayList<BlogBase>();
					}
					// For example, page lowest id 105 and cache top id 100 give delta 5: the page
					// is appended, then the cached items, and the cache is cleared. A delta of 30
					// appends only the page, and a negative delta appends nothing.
					delta = itemlistminid - icachelistmaxid;
					if(delta > 10){						
						tripBloglist.addAll(temllist);	
					}else if(delta >= 0 ){
						tripBloglist.addAll(temllist);
						tripBloglist.addAll(tripBloglistCache);
						tripBloglistCache.clear();
					}									
					for(int i = 0; i < temllist.size(); i++){
						if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
						RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TRIPPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_TRIPPIAOBONEXTPAGE);	
				}				
			
				break;			
			case MSGWHAT_TYPEPIAOBOLIST:  
				if (msg.getData().getBoolean("done")) {
				    byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					//1解析XML
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 	
					if(temllist != null && temllist.size() > 0){
						// A forced refresh clears the old items only once fresh ones have arrived.
						if (mIsForceRefresh) {
							typeBloglist.clear();
							mIsForceRefresh = false;
						}
						typeBloglist.addAll(temllist);
						String picUrl = null;
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);
							// Befriend posts also queue their first profile picture; travel posts
							// queue their single image.
							if (temllist.get(i).getType() == TYPE_BEFRIEND) {
								picUrl = null;
								BefriendBlog blog = (BefriendBlog)temllist.get(i);
								if (blog.getPictureList() != null && blog.getPictureList().size() > 0) {
									picUrl =blog.getPictureList().get(0).picUrl;
								}
								if (picUrl != null) {
									RemoteResRefresh.installpic(picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);
								}
							}else if (temllist.get(i).getType() == TYPE_TRAVEL) {
								picUrl = null;
								TravelBlog blog = (TravelBlog)temllist.get(i);
								if (blog.getImage() != null) {
									picUrl = blog.getImage().picUrl;
								}
								if(picUrl != null){
									RemoteResRefresh.installpic(picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);
								}
							}
							
						}
						
					}
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_TYPEPIAOBOLIST);
				}
				// A "wrongurl" reply also notifies, so the screen can stop waiting even though no
				// data arrived.
				if (msg.getData().getBoolean("wrongurl")) {
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_TYPEPIAOBOLIST);
				}
				break;			
			case MSGWHAT_GROUPRANK:
				if(msg.getData().getBoolean("done")){
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);	
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						// Appended without clearing, so repeated downloadGroupRank calls add
						// duplicates.
						groupRanklist.addAll(temllist);	
						for(int i = 0;i < temllist.size(); i++ ){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}
					}
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_GROUPRANK);	
				}
				break;
			// Submit, sign-up, favor, forward, reply and follow replies carry no data used here;
			// they notify only when "done" is true, and failures produce no notification.
			case CMD_SUBMITBLOG:
				if(msg.getData().getBoolean("done")){
					if(m_observer != null)
						m_observer.NotifyDataResult(CMD_SUBMITBLOG);
				}
				break;
			case MSGWHAT_SIGNUP:
				if(msg.getData().getBoolean("done")){
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_SIGNUP);
				}
				break;
				
			case MSGWHAT_ADDFAVOR:		
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_ADDFAVOR);
				}
				break;
			case MSGWHAT_GETRANKFRIEND:  
				if (msg.getData().getBoolean("done")) {
				    byte[] bt1 = (byte[])((Object[])msg.obj)[1];			
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						befriendList.addAll(temllist);	
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
								RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);	    						
						}
					}
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_GETRANKFRIEND);
				}
				break;
			case MSGWHAT_FORWARDPIAOBO:
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_FORWARDPIAOBO);
				}
				break;
			case MSGWHAT_REPLYPIAOBO:
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_REPLYPIAOBO);
				}
				break;
			case MSGWHAT_ADDFOLLOW:
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
					m_observer.NotifyDataResult(MSGWHAT_ADDFOLLOW);
				}
				break;
				
			case MSGWHAT_SIGNUPLIST:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);	
					BlogXmlParser blogXml = new BlogXmlParser();
					ArrayList<BlogBase> temllist = blogXml.getBlog(is);
					// The total is taken from the reply even when it has no items; the list is
					// cleared only if the refresh flag is set and the reply is non-empty.
					totalSign = blogXml.getListNum();
					if(temllist != null && temllist.size() > 0){
						if (isNeedRefreshSign) {
							signUplist.clear();
							isNeedRefreshSign = false;
						}
						signUplist.addAll(temllist);	
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_SIGNLISTPIC, m_context, FUNENGINE_PIAOBO_ID);					
						}
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_SIGNUPLIST);
				}
				break;
				
			case MSGWHAT_CONSULT:
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_CONSULT);
				}
				break;
			case MSGWHAT_EVALUATION:
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_EVALUATION);
				}
				break;
				
			case MSGWHAT_REPLYCONSULT:
				if (msg.getData().getBoolean("done")) {			
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_REPLYCONSULT);
				}
				break;
				
			case MSGWHAT_EVALUATIONLIST:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);	
					BlogXmlParser blogXml = new BlogXmlParser();
					ArrayList<BlogBase> temllist = blogXml.getBlog(is);
					// Same pattern as the sign-up list, for evaluationlist and
					// isNeedRefreshEvaluat.
					totalEvaluat = blogXml.getListNum();
					if(temllist != null && temllist.size() > 0){
						if (isNeedRefreshEvaluat) {
							evaluationlist.clear();
							isNeedRefreshEvaluat = false;
						}
						evaluationlist.addAll(temllist);	
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_EVALUATIONLISTPIC, m_context, FUNENGINE_PIAOBO_ID);					
						}
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_EVALUATIONLIST);
				}
				break;
				
			case MSGWHAT_ADVICELIST:
			

				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					BlogXmlParser blogXml = new BlogXmlParser();
					ArrayList<BlogBase> temllist = blogXml.getBlog(is); 
					// Same pattern as the sign-up list, for advicelist and isNeedRefreshConsult.
					totalConsult = blogXml.getListNum();
					if(temllist != null && temllist.size() > 0){
						if (isNeedRefreshConsult) {
							advicelist.clear();
							isNeedRefreshConsult = false;
						}						
						advicelist.addAll(temllist);	
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_ADVICELISTPIC, m_context, FUNENGINE_PIAOBO_ID);					
						}
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_ADVICELIST);
				}
				break;
				
			case MSGWHAT_GETFORWARDLIST:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					BlogXmlParser blogXml = new BlogXmlParser();
					ArrayList<BlogBase> temllist = blogXml.getBlog(is); 
					// Same pattern as the sign-up list, for forwardlist and isNeedRefreshForward.
					totalForward = blogXml.getListNum();
					if(temllist != null && temllist.size() > 0){
						if (isNeedRefreshForward) {
							forwardlist.clear();
							isNeedRefreshForward = false;
						}
						forwardlist.addAll(temllist);	
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_GETFORWARDLIST);
				}
				break;
				
			case MSGWHAT_SPECIALRANK:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
	
					SpecialList temllist = new SpecialXmlParser().getSpecial(is);
					if(temllist != null){
						List<SpecialDetails> temSpecialList = temllist.getSpecials();
						if(temSpecialList != null && temSpecialList.size() > 0){
							Log.i("classif", "sucess");
							// Copies each field into the existing speciallist instead of replacing
							// the object, and swaps in the new specials list only when it is
							// non-empty.
							speciallist.setPage(temllist.getPage());
							speciallist.setSubtitle(temllist.getSubtitle());
							speciallist.setTitle(temllist.getTitle());
							speciallist.setTotalpage(temllist.getTotalpage());
							speciallist.setSpecials(temSpecialList);
							for (int i = 0; i < temSpecialList.size(); i++) {
								if (temSpecialList.get(i).getPic() != null && temSpecialList.get(i).getPic().picUrl != null) {
									RemoteResRefresh.installpic(temSpecialList.get(i).getPic().picUrl, REFRESH_TRIPPIAOBO, m_context, FUNENGINE_PIAOBO_ID);		
								}
							}
						}
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_SPECIALRANK);
				}
				break;
				
			case MSGWHAT_FINDFRIEND:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						// Same list as MSGWHAT_GETRANKFRIEND; pages accumulate in befriendList.
						befriendList.addAll(temllist);	
						for(int i = 0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
								RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);	    						
						}
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_FINDFRIEND);
				}
				break;	
				
			case MSGWHAT_GETCOMMENT:
				if (msg.getData().getBoolean("done")) {
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					BlogXmlParser blogXml = new BlogXmlParser();
					ArrayList<BlogBase> temllist = blogXml.getBlog(is); 
					// Comments share forwardlist with the forward list, and isNeedRefreshComment
					// controls when it is cleared.
					totalComment = blogXml.getListNum();
					if(temllist != null && temllist.size() > 0){
						if (isNeedRefreshComment) {
							forwardlist.clear();
							isNeedRefreshComment = false;
						}
						forwardlist.addAll(temllist);	
						for(int i =0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}					    	
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_GETCOMMENT);
				}
				break;
				
			case MSGWHAT_GETSPECIALCOMMENT:
				if (msg.getData().getBoolean("done")){
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						specialSearchlist.addAll(temllist);	
						for(int i =0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}					    	
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_GETSPECIALCOMMENT);
				}
				break;
				
			case MSGWHAT_SEARCHPERSON:
				if (msg.getData().getBoolean("done")){
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					// Parsed into MapLocation entries, whose avatar is read as a public field
					// instead of through getAvatar.
					ArrayList<MapLocation> temllist = new MapLocaltionXmlParser().parser(is); 
					if(temllist != null && temllist.size() > 0){
						userlist.addAll(temllist);	
						for(int i =0; i < temllist.size(); i++){
							if(temllist.get(i).avatar!= null && temllist.get(i).avatar.picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).avatar.picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}					    	
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_SEARCHPERSON);
				}
				break;
				
			case MSGWHAT_SEARCHBLOGALLTYPE:
				if (msg.getData().getBoolean("done")){
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						// Results are appended, matching the minId paging in searchBlog.
						searchResultList.addAll(temllist);	
						for(int i =0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}					    	
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_SEARCHBLOGALLTYPE);
				}
				break;
			case MSGWHAT_SEARCHSPECIALCLASSIFY:
				if (msg.getData().getBoolean("done")){
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<searchspeiclaClassifyData> temllist = new SearchSpecialClassifyXmlParser().getData(is); 
					// Clears the list before checking the reply, so an empty reply empties it and
					// sends no notification.
					searSpecialClasslist.clear();
					if(temllist != null && temllist.size() > 0){
						searSpecialClasslist.addAll(temllist);	
						if(m_observer != null)
							m_observer.NotifyDataResult(MSGWHAT_SEARCHSPECIALCLASSIFY);
					}
									
				}
				break;
			case MSGWHAT_GETGROUPTYPE:
				if(msg.getData().getBoolean("done")){
					byte[] data = (byte[])((Object[])msg.obj)[1];
					if (data != null) {
						// The raw bytes are written to the cache file only when they parse to at
						// least one type, so a bad reply does not overwrite a good cache.
						ArrayList<String> temList = parseConfig(new String(data));
						if(temList != null && temList.size() > 0){
							m_ConfigList.clear();
							m_ConfigList.addAll(temList);
							FileEngine.writebytes(m_context.getFilesDir() + FileResources.FILE_BLOGGROUPTYPES, data);
							if(m_observer != null)
								m_observer.NotifyDataResult(MSGWHAT_GETGROUPTYPE);
						}
					}
				}
				break;
			case MSGWHAT_EDITPERSONUSER:
				if(msg.getData().getBoolean("done")){
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_EDITPERSONUSER);
				}
				break;
			case MSGWHAT_GETCONCESSIONSTYPE:
				if(msg.getData().getBoolean("done")){
					byte[] bt1 = (byte[])((Object[])msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);		
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is); 
					if(temllist != null && temllist.size() > 0){
						// Concession results go into the same searchResultList that blog searches
						// use.
						searchResultList.addAll(temllist);	
						for(int i =0; i < temllist.size(); i++){
							if(temllist.get(i).getAvatar() != null && temllist.get(i).getAvatar().picUrl!= null)
							RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_PIAOBO_ID);					
						}					    	
					}
					if(m_observer != null)
						m_observer.NotifyDataResult(MSGWHAT_GETCONCESSIONSTYPE);
				}
				break;
			// Codes not listed here, including any failure notice without "done", are ignored.
			default:
				break;
			}
		}
	};

	
	
}
