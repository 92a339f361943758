/*
 * Loads and caches, per user, the people shown on a map that the server divides into a grid of
 * blocks. It also runs user and blog searches, keeps search history files and loads ads from a
 * local file. Requests go out through HttpEngine and come back as messages to mHandler. The
 * handler parses the XML replies, writes each block to a cache folder, merges the blocks into
 * location lists and then calls the EngineObserver with a command id. The grid origin and block
 * size come from a "center" element in the replies and are kept in SharedPreferences, and the
 * block maths needs them before anything else works. Image downloads report back through
 * RemoteResRefresh to the inner observer.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Projection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tlr.MapBlock;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;
import txke.xmlParsing.BlogXmlParser;
import txke.xmlParsing.MapLocaltionXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.TxkeApplication;

public class TlrEngine {
	/**
	 * Tag passed to RemoteResRefresh.installpic; the inner observer only forwards refresh events
	 * whose first int equals this value.
	 */
	public static final int FUNENGINE_TLRENGINE_ID = 8;
	/**
	 * These ids are used both as the Message.what that HttpEngine posts back to mHandler and as
	 * the code handed to EngineObserver.NotifyDataResult.
	 */
	public static final int CMD_MAPSTOP = 100;
	public static final int CMD_GETMAPTLR = 101;
	public static final int CMD_GETMAPTLRCOUNT = 102;
	public static final int CMD_REFRESHTLRAVATAR = 103;
	public static final int CMD_GETLISTMODEMAPTLR = 104;
	public static final int MSGWHAT_SEARCHPERSON = 105;
	public static final int MSGWHAT_SEARCHBLOGALLTYPE=125;
	
	public static final int REFRESH_AD = 54;
	public static final int REFRESH_TYPEPIAOBO = 201;
	
	/**
	 * Zoom levels compared with m_mapZoomLevel when the map stops: at MAP_STREET or more, people
	 * are fetched; at exactly MAP_CITY, only counts are fetched.
	 */
	public static final int MAP_PROVINCE = 9;
	public static final int MAP_CITY = 12;
	public static final int MAP_STREET = 15;
	
	/**
	 * Internal message id that initTlrList posts to itself, so the observer is told about cached
	 * data on the handler's thread after initTlrList returns.
	 */
	private static final int INIT_GETMAPTLR = 150;
	
	
	public int mTlrCount;
	public int mTlrOnlineCount;
	/**
	 * Pages for list mode; each page is a list of block coordinates with no people yet. It is
	 * built only while empty, from the first "center" element that holds "page" tags.
	 */
	public ArrayList<ArrayList<MapBlock>> m_tlrPageList;
	/**
	 * Blocks whose people have been loaded from cache or network, matched by x and y.
	 * parseNeedBlocks can replace it with just the blocks in view.
	 */
	private ArrayList<MapBlock> m_parsedBlocks;
	
	/**
	 * Page chosen by the last downloadTlrListMode call; parsedListModeTlr fills its blocks from
	 * m_parsedBlocks.
	 */
	private ArrayList<MapBlock> mCurPage;
	
	
	/**
	 * Per-block counts from count replies, matched by x and y; RequestMapTlrCount clears it once
	 * it holds more than 200 entries.
	 */
	public ArrayList<MapBlock> m_parsedCountBlocks;
	
	/**
	 * People in the blocks shown on the map, rebuilt by parseNeedBlocks; the list below collects
	 * people for list mode and is only appended to.
	 */
	public ArrayList<MapLocation> m_tlrMapLocs;
	public ArrayList<MapLocation> mtlrListMapLocs;
	private Context m_context;
	private String m_username;
	
	/**
	 * Per-user cache folder, holding one file per block named "block<x>_<y>" and a "center" file
	 * with the grid geometry.
	 */
	private String m_tlrCachPath;
	private EngineObserver m_observer;

	private RemoteResRefresh mRrm;
	private RemoteResourceManagerObserver mResourcesObserver;
	// 当前地图的缩放级别
	private int m_mapZoomLevel;

	/**
	 * True while a people request is in flight, and for counts below; while set, further requests
	 * of the same kind are dropped. Only a reply marked done, or an unknown message id, clears
	 * them.
	 */
	private boolean isDownLoading = false;
	private boolean isDownloadTlrCount = false;
	
	
	public ArrayList<MapLocation> userlist;//搜索人的列表
	
	public List<BlogBase> searchResultList;//搜索结果
	
	public List<TAdList> mADList;//广告
	
	private MapView m_mapview;
	/**
	 * Grid origin and block size in degrees. Zero means unknown: calblocks and initTlrList treat
	 * any zero value as "no grid yet" and fall back to a nearby query.
	 */
	public float m_centerLng = 0;// 地图中心点
	public float m_centerLat = 0;// 地图中心点
	/**
	 * Width divides latitude offsets and length divides longitude offsets to give block y and x.
	 */
	public float m_blockWidth = 0;// 一块的高度，单位：度
	public float m_blockLength = 0;// 一块的长度，单位：度
	
	private SharedPreferences mConfig;

	/**
	 * The context is cast to Activity, and its application to TxkeApplication, to reach the shared
	 * RemoteResRefresh. The user name must be read before the cache folder and the preferences are
	 * set up, since both paths include it.
	 */
	public TlrEngine(Context context) {
		m_context = context;
		mADList=new ArrayList<TAdList>();
		m_username = UiUtils.getCurUserName(context);
		m_tlrMapLocs = new ArrayList<MapLocation>();
		mtlrListMapLocs = new ArrayList<MapLocation>();
		m_parsedCountBlocks = new ArrayList<MapBlock>();
		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm = ((TxkeApplication) ((Activity) m_context).getApplication())
				.getRemoteResourceRefresh();
		mRrm.addObserver(mResourcesObserver);
		
		userlist=new ArrayList<MapLocation>();
		searchResultList = new ArrayList<BlogBase>();
		
		creatCachFolder();
		initSharedPreferences();
	}

	/**
	 * Detaches the observers and drops queued map requests; after this mHandler is null, so no
	 * other method that posts to it may be called.
	 */
	public void onDestory()
	{
		m_observer = null;
		mRrm.deleteObserver(mResourcesObserver);
		mHandler.removeMessages(CMD_GETMAPTLR);
		mHandler = null;
	}
	
	
	//设置搜索记录
	//type---- 搜索的类型，1代表的微博，2代表用户
	public void setSearchHistory(String entry,int type)
	{
		// Type 1 uses the blog history file and type 2 the user history file. The entry is
		// appended only if its text does not already occur anywhere in the file, so "ab" is
		// skipped when "abc" is stored.
		boolean isExist = false;
		String m_filepath = null;
		if(type == 1) m_filepath = m_context.getFilesDir().toString() + FileResources.FILE_BLOGSEARCHHISTORY;
		else if(type==2) m_filepath = m_context.getFilesDir().toString() + FileResources.FILE_USERSEARCHHISTORY;
		
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() > 0) {
			
			if(info.indexOf(entry)>-1)
			{
				isExist=true;
			}
			
			
		}
		if(!isExist)
		{
			FileEngine.write(m_filepath, entry, true);//不包含就写入文件
		}
	}
	
	
	//获取历史记录
	//type---- 搜索的类型，1代表的微博，2代表用户
	public ArrayList<String> getSearchHistory(int type)
	{
		// Reads the history file for the type and splits it on ':' so each entry becomes one item;
		// a missing or empty file gives an empty list, not null.
		String m_filepath = null;
		if(type == 1) m_filepath = m_context.getFilesDir().toString() + FileResources.FILE_BLOGSEARCHHISTORY;
		else if(type == 2) m_filepath = m_context.getFilesDir().toString() + FileResources.FILE_USERSEARCHHISTORY;
		
		
		String info = FileEngine.read(m_filepath);
		ArrayList<String> strList = new ArrayList<String>();//用来存放从文件中读出的历史记录列表
		if (info != null && info.length() > 0) {
			String entries[]=info.split(":");
			for(int i=0;i<entries.length;i++)
			{
				strList.add(entries[i]);
			}
			
			return strList;
		}
		return strList;//无历史记录时返回的为长度是0的strList
		
	}
	
	//删除文件中的内容
	//type---- 搜索的类型，1代表的微博，2代表用户
	public  void deleteSearchHistory(ArrayList<String> strList,int type)
	{
		// Rewrites the whole history file with the given entries, each followed by ':', which is
		// the format getSearchHistory splits. An empty list writes an empty file, which clears the
		// history.
		String m_filepath = null;
		if(type == 1) m_filepath = m_context.getFilesDir().toString() + FileResources.FILE_BLOGSEARCHHISTORY;
		else if(type == 2) m_filepath = m_context.getFilesDir().toString() + FileResources.FILE_USERSEARCHHISTORY;
		
		String newString ="";
		for(String s:strList){
			newString = newString + s+":";
		}
		if(newString!=null){
		FileEngine.write(m_filepath, newString, false);
		}
	}
	
	
	//得到搜索到的人的列表
	public void searchPerson(String username,Context context){
		// Mode 4 is sent as-is; the reply is parsed in the MSGWHAT_SEARCHPERSON branch and
		// appended to userlist.
		String url = SResources.HOST_NAME+ SResources.LINK_KEuSearchUser+"?username="+HttpEngine.encodeParam(username)+"&mode="+"4";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHPERSON, mHandler,
				context,true);
	}
	
	//搜索类型为全部的微博
	public void searchBlog(String keyword,Context context){
		
		// Pages the results: when results already exist, the id of the last one is sent as minId,
		// so the server returns the next batch, which the handler appends to searchResultList.
		// Clear the list to start a new search.
		if(searchResultList!=null&&searchResultList.size()>0){
			String minId = searchResultList.get(searchResultList.size()-1).getId();
			String url = SResources.HOST_NAME+SResources.LINK_SEARCHBLOG+"?keyword="+HttpEngine.encodeParam(keyword)+"&minId="+minId;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHBLOGALLTYPE, mHandler,
					context,true);
		}else{
			String url =SResources.HOST_NAME+SResources.LINK_SEARCHBLOG+"?keyword="+HttpEngine.encodeParam(keyword);
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCHBLOGALLTYPE, mHandler,
					context,true);
		}
	}

    /**
     * Must be set before RequestMapTlr or RequestMapTlrCount; with no view, calblocks returns null
     * and both fall back to the nearby query.
     */
    public void setMapView(MapView map){
    	m_mapview=map;
    }
	
	/**
	 * Builds the path from the files dir, the user name and "tlrcache", and creates the folder.
	 */
	private void creatCachFolder() {
		m_tlrCachPath = m_context.getFilesDir().toString()
				+ File.separator + m_username
				+ File.separator
				+ "tlrcache";
		FileEngine.createFolder(m_tlrCachPath);
		
	}
	
	/**
	 * Replaces mADList with the ads parsed from the local ad file, but only when parsing yields at
	 * least one list; otherwise the old ads stay.
	 */
	public void initAd()
	{
		String filepath=m_context.getFilesDir().toString()+FileResources.FILE_AD;
		String adXml=FileEngine.read(filepath);
		if(adXml!=null&&adXml.length()>0)
		{
			InputStream in=new ByteArrayInputStream(adXml.getBytes());
			List<TAdList>temList=new TAdXmlParser().getTAd(in);
			if(temList!=null&&temList.size()>0)
			{
				mADList.clear();
				mADList.addAll(temList);
			}
		}
		
	}
	

	
	/**
	 * 刷新广告中的图片
	 */
	public void refreshTAdPicture(List<TAd>adlist)
	{
		// Starts an image download for each ad picture whose URL is longer than one character;
		// finished downloads come back as REFRESH_AD through the inner observer.
		if(adlist!=null&&adlist.size()>=1)
		{
			for(int i=0;i<adlist.size();i++)
			{
				TAd ad=adlist.get(i);
				if(ad.getADPic()!=null)
				{
					if(ad.getADPic().picUrl!=null&&ad.getADPic().picUrl.length()>1)
					{
						RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD, m_context,FUNENGINE_TLRENGINE_ID);
					}
				}
			}
		}
	}
	
	/**
	 * The cache is thrown away and a nearby query is sent when it is out of date (threshold 4) or
	 * the location has changed. Otherwise, if the grid and the user location are known, the user's
	 * own block is read from cache and shown at once.
	 */
	public void initTlrList() {
		boolean isoutdate = FileEngine.isOutDate(m_tlrCachPath, 4);
		if (isoutdate||SResources.isLocationChanged) {
			// 清空数据，重新从网络获取
			// 删除缓存的所有tlr
			FileEngine.delFolder(m_tlrCachPath);
			creatCachFolder();
			this.downloadMapTlr(null);

		} else {
			// Without the grid geometry or a user location the block cannot be computed, so a
			// nearby query is sent instead.
			if(m_centerLng==0||m_centerLat==0||m_blockLength==0||m_blockWidth==0||SResources.m_userLocation==null)
			{
				this.downloadMapTlr(null);
				return;
			}
			MapBlock block = new MapBlock();
			float lng = SResources.m_userLocation.getLongitudeE6();
			float lat = SResources.m_userLocation.getLatitudeE6();
		
			// Block index is the floor of the offset from the origin divided by the block size.
			// For origin lng 116.0 and length 0.5, lng 116.7 gives floor(1.4) = 1 and lng 115.8
			// gives floor(-0.4) = -1.
			block.x = (int) Math.floor((lng / 1000000.0 - m_centerLng) / m_blockLength);
			block.y = (int) Math.floor((lat / 1000000.0 - m_centerLat) / m_blockWidth);


			String blockName = "block" + block.x + "_" + block.y;
			String temPath = m_tlrCachPath + File.separator + blockName;
			String res = FileEngine.read(temPath);
			// A missing block file yields whatever the parser returns for a null string; a null
			// list is skipped below.
			block.mapLocList = new MapLocaltionXmlParser().parser(res);
			if(m_parsedBlocks==null)
			{
				m_parsedBlocks=new ArrayList<MapBlock>();
			}
			m_parsedBlocks.add(block);
			// Shares the same list object as m_needBlocks, so a later parseNeedBlocks treats this
			// block as the current view.
			this.m_needBlocks=m_parsedBlocks;
			if(block.mapLocList!=null)
			{
				m_tlrMapLocs.addAll(block.mapLocList);
			}
			
			//需要获取中心点及其它信息，存放在center文件中
			String centerfilepath=m_tlrCachPath+File.separator+"center";
			String center=FileEngine.read(centerfilepath);
			// Reloads the grid from the cached center file, which also refreshes the counts and,
			// if still empty, the page list.
			this.parseMapCenter(center);
			
			//需要提示上层已经有了内容，可以加载了
			Message msg=Message.obtain();
			msg.what=INIT_GETMAPTLR;
			mHandler.sendMessage(msg);
		
		}
	}
	
	/**
	 * Reads the first "center" element: origin, block length and width, which are saved to
	 * preferences, then the total and online counts and the list-mode pages. latitude, longitude,
	 * length and width must each have text; a number that fails to parse returns before counts or
	 * pages are read.
	 */
	private void parseMapCenter(String center) {
		
			if(center==null||center.length()<1)return;
		
			Document doc = UiUtils.getDoc(center, m_context);
			
			NodeList nodlist = doc.getElementsByTagName("center");
			if (nodlist != null && nodlist.getLength() > 0) {
				Element item = (Element) nodlist.item(0);
				String Elat = item.getElementsByTagName("latitude").item(0)
						.getFirstChild().getNodeValue();
				String Elng = item.getElementsByTagName("longitude").item(0)
						.getFirstChild().getNodeValue();

				String Elength = item.getElementsByTagName("length").item(0)
						.getFirstChild().getNodeValue();
				String Ewidth = item.getElementsByTagName("width").item(0)
						.getFirstChild().getNodeValue();


				try {
					m_centerLng = Float.parseFloat(Elng);
					m_centerLat = Float.parseFloat(Elat);
					m_blockWidth = Float.parseFloat(Ewidth);
					m_blockLength = Float.parseFloat(Elength);
					
					SharedPreferences.Editor edit=mConfig.edit();
					edit.putFloat("mapcenterlng", m_centerLng);
					edit.putFloat("mapcenterlat", m_centerLat);
					edit.putFloat("mapblockwidth", m_blockWidth);
					edit.putFloat("mapblocklength", m_blockLength);
					edit.commit();
				} catch (NumberFormatException e) {
					return;
				}
				
				//获取总数
				String total="";
				NodeList temList=item.getElementsByTagName("total");
				if(temList!=null&&temList.getLength()>0)
				{
					Node node=temList.item(0);
					if(node!=null&&node.getFirstChild()!=null)
					{
						total=node.getFirstChild().getNodeValue();
					}
				}
				// A missing total tag leaves the empty string, so mTlrCount gets whatever str2int
				// returns for "".
				mTlrCount=UiUtils.str2int(total);
				
				//获取在线数
				String onlineCount="";
				NodeList temonLineList=item.getElementsByTagName("online");
				if(temonLineList!=null&&temonLineList.getLength()>0)
				{
					Node node=temonLineList.item(0);
					if(node!=null&&node.getFirstChild()!=null)
					{
						onlineCount=node.getFirstChild().getNodeValue();
					}
				}
				mTlrOnlineCount= UiUtils.str2int(onlineCount);
				
				
				//获取列表模式下，页面的列表
				if(this.m_tlrPageList==null||m_tlrPageList.size()<1)
				{
					NodeList pagelist=item.getElementsByTagName("page");
					if(pagelist!=null&&pagelist.getLength()>0)
					{
						if(m_tlrPageList==null)
						{
							m_tlrPageList=new ArrayList<ArrayList<MapBlock>>();
						}
						for(int i=0;i<pagelist.getLength();i++)
						{
							ArrayList<MapBlock> temPage=new ArrayList<MapBlock>();
							
							Element page=(Element) pagelist.item(i);
							NodeList blockList=page.getElementsByTagName("block");
							for(int j=0;blockList!=null&&j<blockList.getLength();j++)
							{
								Element itemblock=(Element) blockList.item(j);
								MapBlock block=new MapBlock();
								block.x=UiUtils.str2int(itemblock.getAttribute("x"));
								block.y=UiUtils.str2int(itemblock.getAttribute("y"));
								temPage.add(block);
							}
							this.m_tlrPageList.add(temPage);
						}
						
					}
				}
				
			}
	
	}

	public void setObserver(EngineObserver observer) {
		m_observer = observer;
	}

	/**
	 * Read only when a CMD_MAPSTOP message is handled, so set it before onMapStop.
	 */
	public void setMapZoomLevel(int level) {
		m_mapZoomLevel = level;
	}

	/**
	 * Preferences are per user ("config_" plus name) and seed the grid fields; a first run gives
	 * zeros, which mean "unknown".
	 */
	private void initSharedPreferences() {
		String configname="config_"+m_username;
		mConfig = m_context.getSharedPreferences(configname, Context.MODE_PRIVATE);
		m_centerLng=mConfig.getFloat("mapcenterlng", 0);
		m_centerLat=mConfig.getFloat("mapcenterlat", 0);
		m_blockLength=mConfig.getFloat("mapblocklength", 0);
		m_blockWidth=mConfig.getFloat("mapblockwidth", 0);
	
	}
	
	
	/**
	 * Posts the stop through the handler so the request decision runs on the handler's thread with
	 * the zoom level current at that time.
	 */
	public void onMapStop() {
		Message mg = Message.obtain();
		mg.what = CMD_MAPSTOP;
		mHandler.sendMessage(mg);
	}
	
	/**
	 * Skips a location with no avatar or an empty URL; finished downloads come back as
	 * CMD_REFRESHTLRAVATAR.
	 */
	public void downloadAvatar(MapLocation maploc)
	{
		if(maploc==null)return;
		if(maploc.avatar!=null)
		{
			String url=maploc.avatar.picUrl;
			if(url==null||url.length()<1)return;
			RemoteResRefresh.installpic(url, CMD_REFRESHTLRAVATAR, m_context, FUNENGINE_TLRENGINE_ID);
			
		}
	}

	public void downloadAvatarList(ArrayList<MapLocation> maploclist)
	{
		if(maploclist==null||maploclist.size()<1)return;
		for(int i=0;i<maploclist.size();i++)
		{
			MapLocation maploc=maploclist.get(i);
		    downloadAvatar(maploc);
		}
	}
	
	/**
	 * Returns true only when a network request was sent. It returns false for a bad page index or
	 * an empty page, and also when every block is cached, in which case the list is filled and the
	 * observer notified at once.
	 */
	public boolean downloadTlrListMode(int page,Context context)
	{
		if(this.m_tlrPageList==null||m_tlrPageList.size()<1)return false;
		if(page>=m_tlrPageList.size()||page<0)return false;
		mCurPage=m_tlrPageList.get(page);
		if(mCurPage==null||mCurPage.size()<1)return false;
		
		ArrayList<MapBlock> needBlocks=new ArrayList<MapBlock>();
		
		for(int i=0;i<mCurPage.size();i++)
		{
			MapBlock block=mCurPage.get(i);
			//检验是否已经添加过了
			boolean isParsed=false;
			// Linear search by x and y; a block counts as parsed if any earlier entry has the same
			// coordinates.
			if(m_parsedBlocks!=null&&m_parsedBlocks.size()>0)
			{
				for(int j=0;j<m_parsedBlocks.size();j++)
				{
					MapBlock tem=m_parsedBlocks.get(j);
					if(tem.x==block.x&&tem.y==block.y)
					{
						isParsed=true;
						break;
					}
				}
			}
			if(!isParsed)
			{
				// 检验是否下载过了
				String blockName = "block" + block.x + "_" + block.y;
				String temPath = m_tlrCachPath + File.separator + blockName;
				boolean isExist = FileEngine.isExist(temPath);
				// 如果已经存在，则直接解析，并放入parsedblocks中;否则就放入needBlocks中
				if (isExist) {
					String res = FileEngine.read(temPath);
					block.mapLocList = new MapLocaltionXmlParser().parser(res);
					if(m_parsedBlocks==null)
					{
						m_parsedBlocks=new ArrayList<MapBlock>();
					}
					m_parsedBlocks.add(block);

				} else {
					needBlocks.add(block);
				}
			}
			
		}
		if(needBlocks.size()<1)
		{
			//不用连网，都在缓存内
			parsedListModeTlr();
			if(m_observer!=null)
			{
				m_observer.NotifyDataResult(CMD_GETLISTMODEMAPTLR);
			}
			return false;
		}
		else
		{
			String url = SResources.HOST_NAME+ SResources.LINK_KEuTlrGetBlockUser;
			url+="?username="+this.m_username;
			String blocks="";
			for(int i=0;i<needBlocks.size();i++)
			{
				MapBlock block=needBlocks.get(i);
				// Blocks are sent as "x,y" pairs joined by ';', so blocks (1,2) and (-1,0) give
				// "1,2;-1,0".
				if(i==needBlocks.size()-1)
				{
					blocks+=block.x+","+block.y;
				}
				else
				{
					blocks+=block.x+","+block.y+";";
				}
			}
			
			url+="&blocks="+blocks;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETLISTMODEMAPTLR, mHandler,context,true);
			return true;
		}
		
	}

	/**
	 * Copies each page block's people from the matching parsed block, then appends them all to
	 * mtlrListMapLocs. Nothing is cleared, so calling it for several pages builds one growing
	 * list.
	 */
	private void parsedListModeTlr() {
		if(m_parsedBlocks==null||m_parsedBlocks.size()<1)return;
		if(this.mCurPage==null||mCurPage.size()<1)return;
		
		for(int i=0;i<mCurPage.size();i++)
		{
			MapBlock need=mCurPage.get(i);
			for(int j=0;j<m_parsedBlocks.size();j++)
			{
				MapBlock parsed=m_parsedBlocks.get(j);
				if(parsed.x==need.x&&parsed.y==need.y)
				{
					need.mapLocList=parsed.mapLocList;
					break;
				}
				
			}
		}
		for(int i=0;i<mCurPage.size();i++)
		{
			MapBlock parsed=mCurPage.get(i);
			if(parsed.mapLocList!=null)
			{
				mtlrListMapLocs.addAll(parsed.mapLocList);
			}
			
		}
	}


	/**
	 * 请求地图上各块的数据
	 * */
	public void downloadMapTlr(ArrayList<MapBlock> blocklist) {
		// Returns at once while a request is pending. A null list asks for the area around the
		// user with zoom=15; an empty list sends nothing; otherwise only the listed blocks are
		// requested.
		if (!isDownLoading) {
			String url = SResources.HOST_NAME
					+ SResources.LINK_KEuTlrGetBlockUser;
			url += "?username=" + m_username;
			if (blocklist != null) {
				if (blocklist != null && blocklist.size() < 1) {
					return;
				}
				String blocks = "";
				for (int i = 0; i < blocklist.size(); i++) {
					MapBlock block = blocklist.get(i);
					if (i == blocklist.size() - 1) {
						blocks += block.x + "," + block.y;
					} else {
						blocks += block.x + "," + block.y + ";";
					}
				}
				url += "&blocks=" + blocks;
			}
			else
			{
				url += "&zoom=15";// 直接获取周边的信息
			}
			isDownLoading = true;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETMAPTLR, mHandler,
					m_context, false);
		}
	}

	/**
	 * Works out the blocks in view, loads the cached ones, and requests only those not in cache.
	 * If all are cached, the merge runs at once and the observer is notified without a network
	 * call.
	 */
	public void RequestMapTlr() {
		
		// Stored in the field so that parseNeedBlocks, which also runs after the network reply,
		// knows which blocks are on screen.
		m_needBlocks = calblocks(m_mapview);
		if(m_needBlocks==null||m_needBlocks.size()<1)
		{
			//不用下载具体的信息了，直接下载整体的就可以了
			downloadMapTlr(null);
			return;
		}
		ArrayList<MapBlock> needBlocks = new ArrayList<MapBlock>();
		for (int i = 0; i < m_needBlocks.size(); i++) {
			MapBlock block = m_needBlocks.get(i);
			//检验是否已经添加过了
			boolean isParsed=false;
			if(m_parsedBlocks!=null&&m_parsedBlocks.size()>0)
			{
				for(int j=0;j<m_parsedBlocks.size();j++)
				{
					MapBlock tem=m_parsedBlocks.get(j);
					if(tem.x==block.x&&tem.y==block.y)
					{
						isParsed=true;
						break;
					}
				}
			}
			if(!isParsed)
			{
				// 检验是否下载过了
				String blockName = "block" + block.x + "_" + block.y;
				String temPath = m_tlrCachPath + File.separator + blockName;
				boolean isExist = FileEngine.isExist(temPath);
				// 如果已经存在，则直接解析，并放入parsedblocks中;否则就放入needBlocks中
				if (isExist) {
					String res = FileEngine.read(temPath);
					block.mapLocList = new MapLocaltionXmlParser().parser(res);
					if(m_parsedBlocks==null)
					{
						m_parsedBlocks=new ArrayList<MapBlock>();
					}
					m_parsedBlocks.add(block);

				} else {
					needBlocks.add(block);
				}
			}
			
		}
		if(needBlocks.size()<1)
		{
			//不用连网，都在缓存内
			parseNeedBlocks();
			if(m_observer!=null)
			{
				m_observer.NotifyDataResult(CMD_GETMAPTLR);
			}
			return;
		}
		else
		{
			this.downloadMapTlr(needBlocks);
		}
	}

	/**
	 * Same request building as downloadMapTlr, but for counts, with zoom=12 for the nearby case
	 * and its own in-flight flag.
	 */
	private void downloadTlrCount(ArrayList<MapBlock> blocklist) {
		if (!isDownloadTlrCount) {
			String url = SResources.HOST_NAME
					+ SResources.LINK_KEuTlrGetBlockCount;
			url += "?username=" + m_username;
			if (blocklist != null) {
				if (blocklist != null && blocklist.size() < 1) {
					return;
				}
				String blocks = "";
				for (int i = 0; i < blocklist.size(); i++) {
					MapBlock block = blocklist.get(i);
					if (i == blocklist.size() - 1) {
						blocks += block.x + "," + block.y;
					} else {
						blocks += block.x + "," + block.y + ";";
					}
				}
				url += "&blocks=" + blocks;
			} else {
				url += "&zoom=12";// 直接获取周边的信息
			}
			isDownloadTlrCount = true;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETMAPTLRCOUNT,
					mHandler, m_context, false);

		}
	}

	/**
	 * Asks only for the counts of visible blocks not already in m_parsedCountBlocks; if none are
	 * missing, the observer is notified at once.
	 */
	public void RequestMapTlrCount() {
		ArrayList<MapBlock> needBlocks = calblocks(m_mapview);
		if (needBlocks == null || needBlocks.size() < 1) {
			// 不用下载具体的信息了，直接下载整体的就可以了
			downloadTlrCount(null);
			return;
		}
		//如果已解析的块过大，直接清除
		if(m_parsedCountBlocks!=null&&m_parsedCountBlocks.size()>200)
		{
		   m_parsedCountBlocks.clear();
		}
		ArrayList<MapBlock> notExistList = new ArrayList<MapBlock>();
		for (int i = 0; i < needBlocks.size(); i++) {
			boolean isExist = false;
			MapBlock nb = needBlocks.get(i);
			for (int j = 0; j < m_parsedCountBlocks.size(); j++) {
				MapBlock tem = m_parsedCountBlocks.get(j);
				if (tem.x == nb.x && tem.y == nb.y) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				notExistList.add(nb);
			}
		}
		if (notExistList.size() < 1) {

			// 不用连网
			if (m_observer != null) {
				m_observer.NotifyDataResult(CMD_GETMAPTLRCOUNT);
			}
			return;
		} else {
			downloadTlrCount(notExistList);
		}
	}

	/**
	 * Splits a people reply by string search, not by an XML parser. The center element is cut out,
	 * saved and parsed; then each block inside "sameway" is cut out, written to its own cache file
	 * and parsed. A reply without a center element stores nothing.
	 */
	public void parse2Block(String res) {
		if (res == null || res.length() < 1)
			return;
		int pos1 = res.indexOf("<center>");
		int pos2 = res.indexOf("</center>");
		if (pos1 >= 0 && pos2 > pos1) {
			// Adding 9 keeps the closing "</center>" tag, which is 9 characters long; the 10 below
			// does the same for "</sameway>".
			String center = res.substring(pos1, pos2 + 9);
			String centerfilepath=m_tlrCachPath+File.separator+"center";
			FileEngine.write(centerfilepath, center, false);
			parseMapCenter(center);
		} else {
			return;
		}

		String sameway = "";
		int pos3 = res.indexOf("<sameway>");
		int pos4 = res.indexOf("</sameway>");
		if (pos3 >= 0 && pos4 > pos3) {
			sameway = res.substring(pos3, pos4 + 10);
		}

		// Splitting on the closing tag strips it, so it is added back to each piece; text before
		// "<block" in a piece is dropped.
		String[] blocks = sameway.split("</block>");
		if (blocks == null || blocks.length < 1) {
			return;
		}
		for (int i = 0; i < blocks.length; i++) {
			String blockXml = blocks[i];
			int pos = blockXml.indexOf("<block");
			if (pos >= 0) {
				if (pos > 0) {
					blockXml = blockXml.substring(pos) + "</block>";
				} else {
					blockXml += "</block>";
				}
			} else
				continue;

			// Attributes are read only from the opening tag, up to its first '>'. x and y must sit
			// after position 0 and be quoted, for example <block x="3" y="-2"> gives "3" and "-2".
			pos1 = blockXml.indexOf(">");
			String blockStr = blockXml.substring(0, pos1);
			String x = null;
			String y = null;
			pos1 = blockStr.indexOf("x=\"");
			pos2 = blockStr.indexOf("\"", pos1 + 3);
			if (pos1 > 0 && pos2 > pos1) {
				x = blockStr.substring(pos1 + 3, pos2);
			}
			pos1 = blockStr.indexOf("y=\"");
			pos2 = blockStr.indexOf("\"", pos1 + 3);
			if (pos1 > 0 && pos2 > pos1) {
				y = blockStr.substring(pos1 + 3, pos2);
			}

			if (x != null && x.length() > 0 && y != null && y.length() > 0) {

				// 写文件
				String filepath = m_tlrCachPath + File.separator + "block" + x
						+ "_" + y;
				FileEngine.write(filepath, blockXml, false);

				if (m_parsedBlocks == null) {
					m_parsedBlocks = new ArrayList<MapBlock>();
				}
				MapBlock tem = new MapBlock();
				tem.x = UiUtils.str2int(x);
				tem.y = UiUtils.str2int(y);
				// Added without checking for an existing entry with the same coordinates, so
				// m_parsedBlocks can hold two entries for one block; the lookups use the first
				// match.
				tem.mapLocList = new MapLocaltionXmlParser().parser(blockXml);
				m_parsedBlocks.add(tem);

			}
		}

	}

	/**
	 * Parses a count reply with DOM. It updates and saves the grid from "center" as parseMapCenter
	 * does, then adds a MapBlock for each "item" that has both x and y, with count from its
	 * "count" child.
	 */
	public void parseMapCount(String res) {

		if (res == null || res.length() < 1)
			return;
		Document doc = UiUtils.getDoc(res, m_context);
		if (doc == null)
			return;

		NodeList nodelist = doc.getElementsByTagName("center");
		if (nodelist != null && nodelist.getLength() > 0) {
			Element item = (Element) nodelist.item(0);
			String Elat = item.getElementsByTagName("latitude").item(0)
					.getFirstChild().getNodeValue();
			String Elng = item.getElementsByTagName("longitude").item(0)
					.getFirstChild().getNodeValue();

			String Elength = item.getElementsByTagName("length").item(0)
					.getFirstChild().getNodeValue();
			String Ewidth = item.getElementsByTagName("width").item(0)
					.getFirstChild().getNodeValue();


			try {
				m_centerLng = Float.parseFloat(Elng);
				m_centerLat = Float.parseFloat(Elat);
				m_blockWidth = Float.parseFloat(Ewidth);
				m_blockLength = Float.parseFloat(Elength);
				
				SharedPreferences.Editor edit=mConfig.edit();
				edit.putFloat("mapcenterlng", m_centerLng);
				edit.putFloat("mapcenterlat", m_centerLat);
				edit.putFloat("mapblockwidth", m_blockWidth);
				edit.putFloat("mapblocklength", m_blockLength);
				edit.commit();
			} catch (NumberFormatException e) {
				return;
			}
		}

		nodelist = doc.getElementsByTagName("item");
		if (nodelist != null) {
			for (int i = 0; i < nodelist.getLength(); i++) {
				Element item = (Element) nodelist.item(i);
				Element ex = (Element) item.getElementsByTagName("x").item(0);
				Element ey = (Element) item.getElementsByTagName("y").item(0);
				Element ecount = (Element) item.getElementsByTagName("count")
						.item(0);

				String xstr = "";
				String ystr = "";
				String countstr = "";
				if(ex!=null&&ex.getFirstChild()!=null)
				{
					xstr = ex.getFirstChild().getNodeValue();
				}
				if(ey!=null&&ey.getFirstChild()!=null)
				{
					ystr = ey.getFirstChild().getNodeValue();
				}
				if(ecount!=null&&ecount.getFirstChild()!=null)
				{
					countstr = ecount.getFirstChild().getNodeValue();
				}
				if (xstr.length() < 1 || ystr.length() < 1) {
					continue;
				}
				MapBlock b = new MapBlock();
				b.x = UiUtils.str2int(xstr);
				b.y = UiUtils.str2int(ystr);
				b.count = UiUtils.str2int(countstr);

				m_parsedCountBlocks.add(b);

			}
		}

	}

	/**
	 * Returns the blocks covering the visible map, or null when the grid is unknown or no view is
	 * set. The top-left pixel has the smallest x and the largest y, so y runs from the
	 * bottom-right row up to the top-left row.
	 */
	private ArrayList<MapBlock> calblocks(MapView mapview) {
		if(m_centerLng==0||m_centerLat==0||m_blockLength==0||m_blockWidth==0)
			return null;
		ArrayList<MapBlock> blockList = null;
		if (mapview != null) {
			blockList = new ArrayList<MapBlock>();
			// 获取可视区域的左上角和右下角的块
			Projection proj = mapview
					.getProjection();
			GeoPoint lt = proj.fromPixels(0, 0);
			GeoPoint rb = proj.fromPixels(mapview.getWidth(),
					mapview.getHeight());

			MapBlock b_lt = new MapBlock();
			MapBlock b_rb = new MapBlock();
			// Same floor formula as initTlrList; E6 coordinates are divided by 1E6 to give
			// degrees.
			b_lt.x = (int) Math.floor((lt.getLongitudeE6()/ 1E6 - m_centerLng)
					/ m_blockLength);
			b_lt.y = (int) Math.floor((lt.getLatitudeE6()/ 1E6 - m_centerLat)
					/ m_blockWidth);
			b_rb.x = (int) Math.floor((rb.getLongitudeE6() / 1E6 - m_centerLng)
					/ m_blockLength);
			b_rb.y = (int) Math.floor((rb.getLatitudeE6() / 1E6 - m_centerLat)
					/ m_blockWidth);

			for (int x = b_lt.x; x <= b_rb.x; x++) {
				for (int y = b_rb.y; y <= b_lt.y; y++) {
					MapBlock tem = new MapBlock();
					tem.x = x;
					tem.y = y;
					blockList.add(tem);
				}
			}

		}
		return blockList;
	}

	private ArrayList<MapBlock> m_needBlocks;

	/**
	 * Gives the blocks in view the people of their parsed copies, then makes the view the new
	 * parsed set, which drops blocks outside it, and rebuilds m_tlrMapLocs. With no view set, all
	 * parsed blocks become the view.
	 */
	private void parseNeedBlocks() {
		if (m_parsedBlocks == null || m_parsedBlocks.size() < 1)
		{
			return;
		}
		if (m_needBlocks != null && m_needBlocks.size() >= 1) {
			for (int i = 0; i < m_needBlocks.size(); i++) {
				MapBlock need = m_needBlocks.get(i);
				for (int j = 0; j < m_parsedBlocks.size(); j++) {
					MapBlock parsed = m_parsedBlocks.get(j);
					if (parsed.x == need.x && parsed.y == need.y) {
						need.mapLocList = parsed.mapLocList;
						break;
					}

				}
			}
			// Clearing m_needBlocks means a second call without a new RequestMapTlr takes the else
			// branch and keeps the current set.
			m_parsedBlocks = m_needBlocks;
			m_needBlocks = null;
			
			m_tlrMapLocs.clear();
			for (int i = 0; i < m_parsedBlocks.size(); i++) {
				MapBlock parsed = m_parsedBlocks.get(i);
				if(parsed.mapLocList!=null)
				{
					m_tlrMapLocs.addAll(parsed.mapLocList);
				}
				
			}
		}else{
			this.m_needBlocks=m_parsedBlocks;
			m_tlrMapLocs.clear();
			for (int i = 0; i < m_parsedBlocks.size(); i++) {
				MapBlock parsed = m_parsedBlocks.get(i);
				if(parsed.mapLocList!=null)
				{
					m_tlrMapLocs.addAll(parsed.mapLocList);
				}
				
			}
		}
	}

	/**
	 * Runs on the thread that created the engine. Replies marked done carry an Object array whose
	 * second item is the response body.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_GETMAPTLR:
				if (m_observer != null) {
					m_observer.NotifyDataResult(CMD_GETMAPTLR);
				}
				break;
			case MSGWHAT_SEARCHPERSON:
				if(msg.getData().getBoolean("done"))
				{
					Object[] objs = (Object[]) msg.obj;
					
					byte[] bytes = (byte[]) objs[1];
					InputStream is = new ByteArrayInputStream(bytes);
					MapLocaltionXmlParser parsu=new MapLocaltionXmlParser();
					ArrayList<MapLocation> temllist=parsu.parser(is);
					// Results are appended, so the caller clears userlist before a new search;
					// avatars are fetched with REFRESH_TYPEPIAOBO.
					if(temllist!=null&&temllist.size()>0)
					{
						userlist.addAll(temllist);
						for(int i=0;i<temllist.size();i++)
						{
							if(temllist.get(i).avatar!=null&&temllist.get(i).avatar.picUrl!=null)
							{
								RemoteResRefresh.installpic(temllist.get(i).avatar.picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_TLRENGINE_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_SEARCHPERSON);
					}
				}
				break;
				//所有类型的微博的搜索结果
			case MSGWHAT_SEARCHBLOGALLTYPE:
				if(msg.getData().getBoolean("done"))
				{
					Object[] objs = (Object[]) msg.obj;
					
					byte[] bytes = (byte[]) objs[1];
					InputStream is = new ByteArrayInputStream(bytes);
					BlogXmlParser parsb=new BlogXmlParser();
					ArrayList<BlogBase> temllist=parsb.getBlog(is);
					if(temllist!=null&&temllist.size()>0)
					{
						searchResultList.addAll(temllist);
						for(int i=0;i<temllist.size();i++)
						{
							if(temllist.get(i).getAvatar()!=null&&temllist.get(i).getAvatar().picUrl!=null)
							{
								RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl, REFRESH_TYPEPIAOBO, m_context, FUNENGINE_TLRENGINE_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_SEARCHBLOGALLTYPE);
					}
				}
				break;
			case CMD_GETMAPTLR:
				if (msg.getData().getBoolean("done")) {
					
					Object[] objs = (Object[]) msg.obj;
					byte[] bytes = (byte[]) objs[1];
					if (bytes != null && bytes.length > 0) {
						String str = new String(bytes);
						// Order matters: parse2Block must store the blocks and grid before
						// parseNeedBlocks merges them into the view.
						parse2Block(str); // 解析后保存的文件
						parseNeedBlocks();
						if (m_observer != null) {
							m_observer
							.NotifyDataResult(CMD_GETMAPTLR);
						}
					}
					// Cleared only when the reply is marked done, even if the body is empty.
					isDownLoading=false;
				}
				break;
			case CMD_GETLISTMODEMAPTLR:
				if (msg.getData().getBoolean("done")) {
					Object[] objs = (Object[]) msg.obj;
					byte[] bytes = (byte[]) objs[1];
					if (bytes != null && bytes.length > 0) {
						String str = new String(bytes);
						parse2Block(str); // 解析后保存的文件
						parsedListModeTlr();
						if (m_observer != null) {
							m_observer
							.NotifyDataResult(CMD_GETLISTMODEMAPTLR);
						}
					}
					isDownLoading=false;
				}
				break;
			case CMD_GETMAPTLRCOUNT:
				if (msg.getData().getBoolean("done")) {
					Object[] objs = (Object[]) msg.obj;
					byte[] bytes = (byte[]) objs[1];
					if (bytes != null && bytes.length > 0) {
						String str = new String(bytes);
						parseMapCount(str);
						if (m_observer != null) {
							// Count replies notify with CMD_GETMAPTLR, not CMD_GETMAPTLRCOUNT.
							m_observer
									.NotifyDataResult(CMD_GETMAPTLR);
						}
					}
					isDownloadTlrCount = false;
				}
				break;
			case CMD_MAPSTOP:
				// Zoom 15 or more loads people, exactly 12 loads counts, and any other level sends
				// nothing.
				if (m_mapZoomLevel >= MAP_STREET) {
					RequestMapTlr();
				} else {
					if (m_mapZoomLevel == MAP_CITY) {
						RequestMapTlrCount();
					}
				}
				break;
			default:
				// Any other message id clears both in-flight flags so that new requests can start.
				isDownloadTlrCount = false;
				isDownLoading = false;
				break;
			}
		}
	};

	/**
	 * Receives RemoteResRefresh events as an int array of engine tag and command, and forwards the
	 * command to the EngineObserver when the tag is this engine's.
	 */
	private class RemoteResourceManagerObserver implements Observer {
		public void update(Observable observable, Object data) {
			int[] result = (int[]) data;
			if (result[0] == FUNENGINE_TLRENGINE_ID) {
				updateimage(result[1]);
			}
		}

		private void updateimage(int command) {
			if (m_observer != null) {
				m_observer.NotifyDataResult(command);
			}
		}

	}

	

}
