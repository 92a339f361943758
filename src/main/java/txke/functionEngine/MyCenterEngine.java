/*
 * Backs the personal-center screens: it sends HTTP requests through HttpEngine and reads private
 * messages and recent contacts from a local database and files. Every request passes mHandler and
 * a code, and the handler parses the XML reply into one of the public lists or fields, then calls
 * the single EngineObserver with that same code. Avatar and ad images are requested from the
 * shared RemoteResRefresh tagged with FUNENGINE_MYCENTER_ID, and finished downloads come back
 * through RemoteResourceManagerObserver as refresh codes for the same observer. The engine must be
 * built from an Activity, on a thread with a Looper, and onStop must be called to detach it from
 * the shared refresher.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import txke.engine.DatabaseOperate;
import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.Contact;
import txke.entity.HttpResult;
import txke.entity.PrivateMessage;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TUserInfo;
import txke.entity.UsernameNickname;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tlr.MapLocation;
import txke.tools.Base64;
import txke.xmlParsing.BlogXmlParser;
import txke.xmlParsing.ContactXmlParser;
import txke.xmlParsing.HttpResultXMLParser;
import txke.xmlParsing.MapLocaltionXmlParser;
import txke.xmlParsing.PrivateMSGXmlParser;
import txke.xmlParsing.TAdXmlParser;
import txke.xmlParsing.UserInfoXmlParser;

import belronor.activity.TxkeApplication;

public class MyCenterEngine {
	/**
	 * The only listener. While it is null, every result and image notification is dropped. One
	 * method receives CMD codes, MSGWHAT codes, REFRESH codes and -20, so the values in these
	 * groups must stay distinct.
	 */
	private EngineObserver m_observer;

	// FunctionEngine identification
	public final static int FUNENGINE_MYCENTER_ID = 11;

	// http request types
	public final static int CMD_GETPRIVATEMSG = 7;
	/**
	 * These three codes never reach HttpEngine. fetchPrivateMSG, fetchSomeoneNewPrivateMSG and
	 * fetchSomeonePrivateMSG use them only as notification codes after reading the database.
	 */
	public final static int CMD_GETCENTERPRIVATEMSG = 8;
	public final static int CMD_GETCONTENTPRIVATEMSG = 9;
	public final static int CMD_GETRECORDPRIVATEMSG = 10;

	public final static int CMD_POSTPRIVATEMMSG = 11;

	public final static int CMD_EDITUSERINFO = 12;
	public final static int CMD_GETUSERBASICINFO = 13;
	public final static int CMD_UPLOADAVATAR = 14;

	public final static int CMD_FANS = 15;
	public final static int CMD_DEL_FANSORCONCERN = 16;

	public final static int CMD_CONCERN = 17;

	// remote resources refresh types
	public final static int REFRESH_PRIVATEMSGPORTRAIT = 50;

	/**
	 * Each code is passed to installpic along with the engine id. When the image is ready it comes
	 * back as element 1 of the int[] in RemoteResourceManagerObserver.update and is forwarded
	 * unchanged to the observer.
	 */
	public final static int REFRESH_NEW = 201;
	public final static int REFRESH_CONCERN = 202;
	public final static int REFRESH_INVOLVED = 203;
	public final static int REFRESH_BLOG = 204;
	public final static int REFRESH_COLLECTION = 205;
	public final static int REFRESH_FANS = 206;
	public final static int REFRESH_MYCONCERN = 207;
	public final static int REFRESH_AD = 208;
	public final static int REFRESHUSERAVATAR = 209;

	// 微博首页部分
	// msgWhat
	public final static int MSGWHAT_NEWS = 101;
	/**
	 * Each MSGWHAT code is both the request code given to begineGet and the code sent to the
	 * observer when that list's response arrives.
	 */
	public final static int MSGWHAT_CONCERN = 102;
	public final static int MSGWHAT_INVOLVED = 103;
	public final static int MSGWHAT_BLOG = 104;
	public final static int MSGWHAT_COLLECTION = 105;

	// RemoteResourceManager
	private RemoteResourceManagerObserver mResourcesObserver;
	/**
	 * This is the application-wide refresher taken from TxkeApplication. Other engines observe it
	 * too, which is why update filters on the engine id.
	 */
	private RemoteResRefresh mRrm;

	/**
	 * The constructor casts this context to Activity, so passing any other Context throws
	 * ClassCastException. It also roots every file path through getFilesDir.
	 */
	private Context m_context;
	private DatabaseOperate db;

	/**
	 * After fetchPrivateMSG runs, the entries with readed value 1 come first. getUnreadnum depends
	 * on that order.
	 */
	public List<PrivateMessage> privatemsgList;// 私信列表
	
	/**
	 * This is the parsed reply of the most recent delete request. Each CMD_DEL_FANSORCONCERN
	 * response replaces it, and the observer reads it after that notification.
	 */
	public HttpResult result;
	
	public List<PrivateMessage> privatemsgContentList;// 私信列表某个好友的短消息
	public List<PrivateMessage> privatemsgRecordList;// 私信列表某个好友的聊天记录
	public int unreadnum;// 未读私信数量
	
	/** 首页 ***/
	public List<BlogBase> newslist;// 首页－最新
	/**
	 * The five blog lists only grow: each response is appended. The matching download method sends
	 * the id of the last element as minId to fetch the next page, so clearing a list makes the
	 * next download request the first page again.
	 */
	public List<BlogBase> concernlist;// 首页-关注
	public List<BlogBase> involvedlist;// 首页－与我相关
	
	/***我的地盘***/
	public List<BlogBase> bloglist;// 我的地盘－我的微博
	public List<BlogBase> collectionlist;// 我的地盘－收藏列表
	
	/***我的家园***/
	public List<MapLocation> fansList;// 我的家园－粉丝列表
	/**
	 * Every CMD_FANS or CMD_CONCERN response is appended to what is already here. The list
	 * requests send no paging id, and nothing in this class clears these two lists.
	 */
	public List<MapLocation> concernList;// 我的家园－我的关注列表
	/**
	 * Each basic-info response replaces this value. It keeps its old value when parsing throws.
	 */
	public Contact mBasicInfo;
	
	/**
	 * initAd replaces the contents only when the cached ad file parses to a non-empty list.
	 */
	public List<TAdList> mADList;//广告
	
	/**
	 * mHandler is a field initializer, so it is created before this body runs and is bound to the
	 * Looper of the constructing thread. All HTTP callbacks are therefore delivered on that
	 * thread.
	 */
	public MyCenterEngine(Context context) {
		m_context = context;
		db= new DatabaseOperate(m_context);

		mResourcesObserver = new RemoteResourceManagerObserver();
		mRrm = ((TxkeApplication) ((Activity) m_context).getApplication())
				.getRemoteResourceRefresh();
		// After this registration the refresher holds a reference to this engine until onStop
		// removes it.
		mRrm.addObserver(mResourcesObserver);
		
		privatemsgList= new ArrayList<PrivateMessage>();
		privatemsgContentList= new  ArrayList<PrivateMessage>();
		privatemsgRecordList=new  ArrayList<PrivateMessage>();
		
		newslist= new  ArrayList<BlogBase>();
		concernlist= new  ArrayList<BlogBase>();
		involvedlist= new  ArrayList<BlogBase>();
		bloglist= new  ArrayList<BlogBase>();
		collectionlist= new ArrayList<BlogBase>();
		
		fansList= new ArrayList<MapLocation>();
		concernList= new ArrayList<MapLocation>();
		// Every new engine trims the recent-contact file to its last 50 entries before any screen
		// reads it.
		delOldRecentContact();
		
		mADList= new  ArrayList<TAdList>();

	}

	public void setObserver(EngineObserver observer) {
		m_observer = observer;
	}

	/**
	 * Takes this engine off the shared refresher. The screen that made the engine calls it when it
	 * closes; without it the refresher keeps the engine and its screen for good.
	 */
	public void onStop() {
		mRrm.deleteObserver(mResourcesObserver);
	}
	
	/** http response handler **/
	private Handler mHandler = new Handler() {

		// The message contract used by every case: msg.what is the code given to begineGet or
		// beginePost, the data Bundle carries the "done" or "wrongurl" flag, and msg.obj is an
		// Object[] with the response bytes at index 1. A code that no case matches is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The observer is not notified in this case. An empty reply or a parse failure leaves
			// the database and the contact file as they were.
			case MyCenterEngine.CMD_GETPRIVATEMSG:
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					List<PrivateMessage> temllist = null;
					try {
						temllist = new PrivateMSGXmlParser()
								.ReadPrivateMessage(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (temllist != null && temllist.size() > 0) {
						// 清空表
						db.delOldPrivateMSG();
						// The list is inserted in the opposite order from the reply: for a reply
						// a, b, c the database receives c, b, a.
						Collections.reverse(temllist);
						db.addReceivePrivateMSG(temllist);
						// storeRecentContact skips a username and nickname pair that is already
						// stored, so a sender who appears many times adds at most one entry.
						for (int i = 0; i < temllist.size(); i++) {
							String username = temllist.get(i).getUsername();
							String nickname = temllist.get(i).getNickname();
							storeRecentContact(username, nickname);
						}
					}
				}

				break;
			// The reply body is not read. Only the "done" flag matters, and a failed send produces
			// no notification.
			case MyCenterEngine.CMD_POSTPRIVATEMMSG:
				if (msg.getData().getBoolean("done")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(
								MyCenterEngine.CMD_POSTPRIVATEMMSG);
					}
				}

				break;

			// The observer is notified only when the reply parses to a user. In that case the
			// global SResources.userinfo is replaced even if the tags needed for the file copy are
			// missing.
			case MyCenterEngine.CMD_EDITUSERINFO:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) (((Object[]) msg.obj)[1]);
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						UserInfoXmlParser uip = new UserInfoXmlParser();
						TUserInfo user = uip.getUserInfo(is);
						if (user != null) {
							// The String is decoded with the platform default charset, so the
							// stored copy matches the original only where that charset agrees with
							// the reply's encoding.
							String response = new String(data);
							int startPos = response.indexOf("<user>");
							int endPos = response.indexOf("</user>");
							// For a reply such as "<r><user><a>1</a></user></r>", substring stops
							// before "</user>". Adding the tag back writes
							// "<user><a>1</a></user>", which overwrites the cached file.
							if (startPos >= 0 && endPos > startPos) {
								String userinfo = response.substring(startPos,
										endPos);
								userinfo = userinfo + "</user>";
								String filepath = m_context.getFilesDir()
										+ FileResources.FILE_USERINFO;
								FileEngine.write(filepath, userinfo, false);
							}
							SResources.userinfo = user;
							if (m_observer != null) {
								m_observer.NotifyDataResult(
										MyCenterEngine.CMD_EDITUSERINFO);
							}
						}
					}

				}
				break;

			// If parsing throws, break leaves the switch before the notification, so the observer
			// hears nothing and mBasicInfo keeps its old value.
			case MyCenterEngine.CMD_GETUSERBASICINFO:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) (((Object[]) msg.obj)[1]);
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						ContactXmlParser contactXmlParser=new  ContactXmlParser();
						try {
							 mBasicInfo =  contactXmlParser.parseSingleContact(is);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
						if (m_observer != null) {
							m_observer.NotifyDataResult(
									MyCenterEngine.CMD_GETUSERBASICINFO);
						}
					}

				}
				break;

			// This handles the reply the same way as CMD_EDITUSERINFO: the user block is cached to
			// the same file and SResources.userinfo is replaced. Only the notification code
			// differs.
			case MyCenterEngine.CMD_UPLOADAVATAR:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) (((Object[]) msg.obj)[1]);
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						UserInfoXmlParser uip = new UserInfoXmlParser();
						TUserInfo user = uip.getUserInfo(is);
						if (user != null) {
							String response = new String(data);
							int startPos = response.indexOf("<user>");
							int endPos = response.indexOf("</user>");
							if (startPos >= 0 && endPos > startPos) {
								String userinfo = response.substring(startPos,
										endPos);
								userinfo = userinfo + "</user>";
								String filepath = m_context.getFilesDir()
										+ FileResources.FILE_USERINFO;
								FileEngine.write(filepath, userinfo, false);
							}
							SResources.userinfo = user;
							if (m_observer != null) {
								m_observer.NotifyDataResult(
										MyCenterEngine.CMD_UPLOADAVATAR);
							}
						}
					}

				}
				break;

			// The observer is notified only when at least one entry is parsed. An empty list or a
			// parse exception produces no callback. Each avatar found is requested with
			// REFRESH_FANS and later arrives as code 206.
			case MyCenterEngine.CMD_FANS:
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					List<MapLocation> temllist = null;
					try {
						temllist = new MapLocaltionXmlParser().parser(is);
						if (temllist != null && temllist.size() > 0) {
							fansList.addAll(temllist);
							// 请求头像
							for (int i = 0; i < temllist.size(); i++) {
								if (temllist.get(i).getAvatar() != null
										&& temllist.get(i).getAvatar().picUrl != null) {
									RemoteResRefresh.installpic(temllist
											.get(i).getAvatar().picUrl,
											MyCenterEngine.REFRESH_FANS,
											m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
								}
							}

							if (m_observer != null) {
								m_observer.NotifyDataResult(
										MyCenterEngine.CMD_FANS);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			// This mirrors CMD_FANS but appends to concernList. Its avatar downloads arrive as
			// REFRESH_MYCONCERN, code 207.
			case MyCenterEngine.CMD_CONCERN:
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					List<MapLocation> temllist = null;
					try {
						temllist = new MapLocaltionXmlParser().parser(is);
						if (temllist != null && temllist.size() > 0) {
							concernList.addAll(temllist);
							// 请求头像
							for (int i = 0; i < temllist.size(); i++) {
								if (temllist.get(i).getAvatar() != null
										&& temllist.get(i).getAvatar().picUrl != null) {
									RemoteResRefresh.installpic(temllist
											.get(i).getAvatar().picUrl,
											MyCenterEngine.REFRESH_MYCONCERN,
											m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
								}
							}

							if (m_observer != null) {
								m_observer.NotifyDataResult(
										MyCenterEngine.CMD_CONCERN);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			// On "done" the observer is notified whatever the parser returned, so result must be
			// checked there. A "wrongurl" reply is reported as -20 and leaves result unchanged.
			case MyCenterEngine.CMD_DEL_FANSORCONCERN:
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					if (is != null) {
						if (result != null) {
							result = null;
						}
						HttpResultXMLParser httpresultparser = new HttpResultXMLParser();
						result = httpresultparser.getHttpResult(is);
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(
								MyCenterEngine.CMD_DEL_FANSORCONCERN);
					}
				} else if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(-20);
					}
				}
				break;
			// 微博首页部分

			// 最新
			case MSGWHAT_NEWS:
				// Unlike the fans case, this case notifies the observer even for an empty page. A
				// "wrongurl" reply sends the same code, so the observer can tell the two apart
				// only by whether newslist grew. The four cases below follow the same pattern for
				// their own list and refresh code.
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					BlogXmlParser blogparser = new BlogXmlParser();
					List<BlogBase> temllist = blogparser.getBlog(is);
					if (temllist != null && temllist.size() > 0) {
						newslist.addAll(temllist);
						// 请求头像
						for (int i = 0; i < temllist.size(); i++) {
							if (temllist.get(i).getAvatar() != null
									&& temllist.get(i).getAvatar().picUrl != null) {
								RemoteResRefresh.installpic(temllist.get(i)
										.getAvatar().picUrl,
										MyCenterEngine.REFRESH_NEW,
										m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_NEWS);
					}
				}
				if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_NEWS);
					}
				}
				break;

			// This case fills concernlist. Its avatars arrive as REFRESH_CONCERN, code 202.
			case MSGWHAT_CONCERN:
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					BlogXmlParser blogparser = new BlogXmlParser();
					List<BlogBase> temllist = blogparser.getBlog(is);
					if (temllist != null && temllist.size() > 0) {
						concernlist.addAll(temllist);
						// 请求头像
						for (int i = 0; i < temllist.size(); i++) {
							if (temllist.get(i).getAvatar() != null
									&& temllist.get(i).getAvatar().picUrl != null) {
								RemoteResRefresh.installpic(temllist.get(i)
										.getAvatar().picUrl,
										MyCenterEngine.REFRESH_CONCERN,
										m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_CONCERN);
					}
				}
				if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_CONCERN);
					}
				}
				break;

			// This case fills involvedlist. Its avatars arrive as REFRESH_INVOLVED, code 203.
			case MSGWHAT_INVOLVED:
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					BlogXmlParser blogparser = new BlogXmlParser();
					List<BlogBase> temllist = blogparser.getBlog(is);
					if (temllist != null && temllist.size() > 0) {
						involvedlist.addAll(temllist);
						// 请求头像
						for (int i = 0; i < temllist.size(); i++) {
							if (temllist.get(i).getAvatar() != null
									&& temllist.get(i).getAvatar().picUrl != null) {
								RemoteResRefresh.installpic(temllist.get(i)
										.getAvatar().picUrl,
										MyCenterEngine.REFRESH_INVOLVED,
										m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_INVOLVED);
					}
				}
				if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_INVOLVED);
					}
				}
				break;

			// 我的地盘
			case MSGWHAT_BLOG:
				// This case fills bloglist. Its avatars arrive as REFRESH_BLOG, code 204.
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					BlogXmlParser blogparser = new BlogXmlParser();
					List<BlogBase> temllist = blogparser.getBlog(is);
					if (temllist != null && temllist.size() > 0) {
						bloglist.addAll(temllist);
						// 请求头像
						for (int i = 0; i < temllist.size(); i++) {
							if (temllist.get(i).getAvatar() != null
									&& temllist.get(i).getAvatar().picUrl != null) {
								RemoteResRefresh.installpic(temllist.get(i)
										.getAvatar().picUrl,
										MyCenterEngine.REFRESH_BLOG,
										m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_BLOG);
					}
				}
				if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_BLOG);
					}
				}
				break;

			case MSGWHAT_COLLECTION:
				// This case fills collectionlist. Its avatars arrive as REFRESH_COLLECTION, code
				// 205.
				if (msg.getData().getBoolean("done")) {
					byte[] responseBytes = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(responseBytes);
					BlogXmlParser blogparser = new BlogXmlParser();
					List<BlogBase> temllist = blogparser.getBlog(is);
					if (temllist != null && temllist.size() > 0) {
						collectionlist.addAll(temllist);
						// 请求头像
						for (int i = 0; i < temllist.size(); i++) {
							if (temllist.get(i).getAvatar() != null
									&& temllist.get(i).getAvatar().picUrl != null) {
								RemoteResRefresh.installpic(temllist.get(i)
										.getAvatar().picUrl,
										MyCenterEngine.REFRESH_COLLECTION,
										m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
							}
						}
					}
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_COLLECTION);
					}
				}
				if (msg.getData().getBoolean("wrongurl")) {
					if (m_observer != null) {
						m_observer.NotifyDataResult(MSGWHAT_COLLECTION);
					}
				}
				break;
			}
		}

	};

    /**
     * download:下载个人基本信息
     * 
     * @param username
     */
	public void downLoadBasicInfo(String username) {
		// A null or empty username sends nothing and produces no notification. The name goes into
		// the query as given. The reply fills mBasicInfo.
		if (username != null && username.length() >= 1) {
			String url = SResources.HOST_NAME + SResources.LINK_GETUSERBASICINFO
					+ "?username=" + username;
			HttpEngine.getHttpEngine().begineGet(url,
					MyCenterEngine.CMD_GETUSERBASICINFO, mHandler, m_context,
					false, 60);
		}
	}

	/**
	 * upload:修改个人头像
	 * 
	 * @param avatarData
	 */
	public void uploadAvatar(byte[] avatarData, Context context) {
		// The body is the ASCII text "JPG", then the byte count right-aligned in eight characters,
		// then the raw image. For 1234 bytes the prefix is "JPG" followed by four spaces and
		// "1234". A count above 99,999,999 widens the field past eight characters.
		if (avatarData != null && avatarData.length >= 1) {
			String url = SResources.HOST_NAME
					+ SResources.LINK_UPLOADAVATAR;
			String dataimg = "JPG"
					+ String.format("%8d", avatarData.length);
			ByteArrayOutputStream dataos = new ByteArrayOutputStream();
			try {
				dataos.write(dataimg.getBytes("UTF-8"));
				dataos.write(avatarData);
				byte[] databyte = dataos.toByteArray();
				HttpEngine.getHttpEngine().beginePost(url, databyte,
						MyCenterEngine.CMD_UPLOADAVATAR, mHandler, context,
						true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * upload:修改个人信息
	 * 
	 * @param userinfo
	 */
	public void editUserInfo(TUserInfo userinfo, Context context) {
		// Every field goes through escapeXml, so a null field is sent as the text "null". A null
		// userinfo throws NullPointerException before any request is made. The reply is handled by
		// CMD_EDITUSERINFO, which rewrites the cached user file.
		String s = "<user><username>" + escapeXml(userinfo.getUsername()) + "</username>"
				+ "<nickname>" + escapeXml(userinfo.getNickname()) + "</nickname>"
				+ "<gender>" + escapeXml(userinfo.getGender()) + "</gender>" + "<city>"
				+ escapeXml(userinfo.getCity()) + "</city>" + "<email>"
				+ escapeXml(userinfo.getEmail()) + "</email>" + "<mobile>"
				+ escapeXml(userinfo.getMobile()) + "</mobile>" + "<birthday>"
				+ escapeXml(userinfo.getBirthday()) + "</birthday>" + "<note>"
				+ escapeXml(userinfo.getNote()) + "</note>" + "</user>";
		try {
			byte[] uploadData = s.getBytes("UTF-8");
			String url = SResources.HOST_NAME
					+ SResources.LINK_KEuSetMyInfo;
			HttpEngine.getHttpEngine().beginePost(url, uploadData,
					MyCenterEngine.CMD_EDITUSERINFO, mHandler, context, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the five XML special characters with entities, so "Tom & <Jerry>" is sent as "Tom
	 * &amp; &lt;Jerry&gt;". A null value becomes the text "null" through String.valueOf.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five characters are replaced. Every other character, including control
			// characters, is copied unchanged.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * download:下载头像
	 * 
	 * @param url
	 */
	public void downloadAvatar(String url) {
		// Nothing is returned here. When the image is ready, the observer receives
		// REFRESHUSERAVATAR, code 209.
		if (url != null && url.length() >= 1) {
			RemoteResRefresh.installpic(url,
					MyCenterEngine.REFRESHUSERAVATAR, m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
		}
	}

	/**
	 * download:download最新列表
	 */
	public void downloadCenterNew() {
		// This is the paging step. If the last item in newslist has id "88", the request ends with
		// "&minId=88" and the new page is appended after it. With an empty list the first page is
		// requested instead, and the fourth begineGet argument is true rather than false.
		if (newslist != null && newslist.size() > 0) {
			String minId = newslist.get(newslist.size() - 1).getId();
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_NEWS + "?username="
					+ SResources.CurUserName + "&minId=" + minId;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_NEWS, mHandler,
					m_context, false, 60);
		} else {
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_NEWS + "?username="
					+ SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_NEWS, mHandler,
					m_context, true, 60);
		}
	}

	/**
	 * download:download更多关注列表
	 */
	public void downloadCenterConcern() {
		// This uses the same minId paging as downloadCenterNew, applied to concernlist with
		// MSGWHAT_CONCERN.
		if (concernlist != null && concernlist.size() > 0) {
			String minId = concernlist.get(concernlist.size() - 1).getId();
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_CONCERN + "?username="
					+ SResources.CurUserName + "&minId=" + minId;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_CONCERN,
					mHandler, m_context, false, 60);
		} else {
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_CONCERN + "?username="
					+ SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_CONCERN,
					mHandler, m_context, true, 60);
		}
	}

	/**
	 * download:download更多与我相关的列表
	 */
	public void downloadCenterInvolved() {
		// This uses the same minId paging as downloadCenterNew, applied to involvedlist with
		// MSGWHAT_INVOLVED.
		if (involvedlist != null && involvedlist.size() > 0) {
			String minId = involvedlist.get(involvedlist.size() - 1).getId();
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_INVOLVED + "?username="
					+ SResources.CurUserName + "&minId=" + minId;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_INVOLVED,
					mHandler, m_context, false, 60);
		} else {
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_INVOLVED + "?username="
					+ SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_INVOLVED,
					mHandler, m_context, true, 60);
		}
	}

	/**
	 * download:download更多我的微博列表
	 */
	public void downloadCenterBlog() {
		// This uses the same minId paging as downloadCenterNew, applied to bloglist with
		// MSGWHAT_BLOG.
		if (bloglist != null && bloglist.size() > 0) {
			String minId = bloglist.get(bloglist.size() - 1).getId();
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_BLOG + "?username="
					+ SResources.CurUserName + "&minId=" + minId;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_BLOG, mHandler,
					m_context, false, 60);
		} else {
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_BLOG + "?username="
					+ SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_BLOG, mHandler,
					m_context, true, 60);
		}
	}

	/**
	 * download:download更多我收藏列表
	 */
	public void downloadCollection(Context context) {
		// This uses the same minId paging as downloadCenterNew, applied to collectionlist with
		// MSGWHAT_COLLECTION. The request goes out with m_context.
		if (collectionlist != null && collectionlist.size() > 0) {
			String minId = collectionlist.get(collectionlist.size() - 1)
					.getId();
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_COLLECTION + "?username="
					+ SResources.CurUserName + "&minId=" + minId;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_COLLECTION,
					mHandler, m_context, false, 60);
		} else {
			String url = SResources.HOST_NAME
					+ SResources.LINK_MYCENTER_COLLECTION + "?username="
					+ SResources.CurUserName;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_COLLECTION,
					mHandler, m_context, true, 60);
		}
	}

	/**
	 * download:download粉丝列表
	 */
	public void downloadFans(Context context) {
		// The username comes from SResources.userinfo, not CurUserName, so userinfo must already
		// be set or this throws NullPointerException. No paging id is sent.
		String url = SResources.HOST_NAME
				+ SResources.LINK_MYCENTER_ADDFOLLOW
				+ "?action=list" + "&username=" + SResources.userinfo.getUsername()
				+ "&type=" + "fan";
		HttpEngine.getHttpEngine().begineGet(url,
				MyCenterEngine.CMD_FANS, mHandler, context, true, 60);
	}

	/**
	 * download:download我的关注列表
	 */
	public void downloadMyConcerns(Context context) {
		// This has the same precondition as downloadFans but asks for type "follow". The reply is
		// appended to concernList.
		String url = SResources.HOST_NAME
				+ SResources.LINK_MYCENTER_ADDFOLLOW
				+ "?action=list" + "&username=" + SResources.userinfo.getUsername()
				+ "&type=" + "follow";
		HttpEngine.getHttpEngine().begineGet(url,
				MyCenterEngine.CMD_CONCERN, mHandler, context, true, 60);
	}

	/**
     * remove:remove粉丝或者关注
     * 
     */
	public void delFansOrConcern(String fan, String type) {
		// The fan and type values are encoded through HttpEngine.encodeParam. The own username is
		// taken from SResources.userinfo as given. This uses the five-argument begineGet, and the
		// reply lands in the result field.
		String url = SResources.HOST_NAME
				+ SResources.LINK_MYCENTER_ADDFOLLOW
				+ "?action=delete" + "&username="
				+ SResources.userinfo.getUsername() + "&fan=" + HttpEngine.encodeParam(fan) + "&type="
				+ HttpEngine.encodeParam(type);
		HttpEngine.getHttpEngine().begineGet(url,
				MyCenterEngine.CMD_DEL_FANSORCONCERN, mHandler, m_context,
				false);
	}

    /**
     * upload:发送私信
     * 
     * @param to
     * @param content
     */
	public void postPrivateMSG(String to, String content, Context context) {
		String encontent = null;
		try {
			// The content and recipient are URL-encoded. The sender goes into the URL as given.
			encontent = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding failed, encontent is still null and the text "null" is sent as the content.
		// Nothing is saved to the database here; addSendPrivateMSG stores a sent message
		// separately.
		String url = SResources.HOST_NAME
				+ SResources.LINK_PRIVATEMSGPOST + "?from=" + SResources.CurUserName
				+ "&to=" + HttpEngine.encodeParam(to) + "&content=" + encontent;
		HttpEngine.getHttpEngine().begineGet(url,
				MyCenterEngine.CMD_POSTPRIVATEMMSG, mHandler, context, true);
	}

	/**
	 * db:获取私信列表,未读私信排在前面
	 */
	public void fetchPrivateMSG() {
		// Each entry with readed value 1 from index 1 onward is moved to the front. For values
		// 2,1,2,1 on messages a,b,c,d the result is d,b,a,c: moved entries end up newest-moved
		// first, and the rest keep their order. Because elements before i shift right by one, no
		// entry is visited twice. The observer is notified even when the list is empty.
		List<PrivateMessage> temlist = db.getpmHomepage();
		privatemsgList.clear();
		if (temlist != null && temlist.size() > 0) {
			for (int i = 1; i < temlist.size(); i++) {
				PrivateMessage msg = temlist.get(i);
				if (msg.getReaded() == 1) {
					temlist.remove(i);
					temlist.add(0, msg);
				}
			}
			privatemsgList.addAll(temlist);
		}
		if (m_observer != null) {
			m_observer.NotifyDataResult(MyCenterEngine.CMD_GETCENTERPRIVATEMSG);
		}
	}
	
	/**
	 * fetch: 获取未读信息数量
	 */
	public int getUnreadnum() {
		// This counts the leading entries with value 1 and stops at the first 2. For 1,1,2,1 it
		// returns 2. If no 2 appears, it returns the full size, so 1,3 also gives 2. The result is
		// only meaningful after fetchPrivateMSG has ordered the list.
		int num = 0;
		for (int i = 0; i < privatemsgList.size(); i++) {
			// 若该条信息未读
			if (privatemsgList.get(i).getReaded() == 1) {
				num++;
			}
			// 若不是未读信息
			else if (privatemsgList.get(i).getReaded() == 2) {
				return num;
			}
		}
		// 所有信息均未读
		num = privatemsgList.size();
		return num;
	}

	/**
	 * fetch:fetch和username的短消息列表
	 * 
	 * @param username
	 * @param session
	 */
	public void fetchSomeoneNewPrivateMSG(String username, String session) {
		// The messages are loaded before modifyReaded runs, so the loaded copies still carry their
		// unread state while the database marks them read.
		List<PrivateMessage> temlist = db.getLatestPrivateMSG(username,
				session);
		privatemsgContentList.clear();
		if (temlist != null && temlist.size() > 0) {
			privatemsgContentList.addAll(temlist);
		}
		// 将未读信息标识为已读
		db.modifyReaded(username);

		if (m_observer != null) {
			m_observer
					.NotifyDataResult(MyCenterEngine.CMD_GETCONTENTPRIVATEMSG);
		}
	}
    /**
     * 查询私信箱，根据用户名
     * 
     * @param username
     */
	public void fetchSomeonePrivateMSG(String username) {
		// This replaces privatemsgRecordList with every stored message for that user and always
		// notifies, even when the list is empty.
		List<PrivateMessage> temlist = db.getAllPrivateMSGs(username);
		privatemsgRecordList.clear();
		if (temlist != null && temlist.size() > 0) {
			privatemsgRecordList.addAll(temlist);
		}
		if (m_observer != null) {
			m_observer.NotifyDataResult(MyCenterEngine.CMD_GETRECORDPRIVATEMSG);
		}
	}


	/**
	 * db:删除记录时更新索引
	 * 
	 * @param msg
	 * @param username
	 */
	public void refreshMsgIndexForDelete(PrivateMessage msg, String username) {
		// This and the delete, find and add methods below pass straight through to the database.
		// They leave the in-memory lists untouched until a fetch method reloads them.
		db.refreshMsgIndexForDelete(msg, username);
	}

	/**
	 * db:删除消息私信为msgid db:删除记录
	 * 
	 * @param msgid
	 */
	public void delonePrivateMSG(String msgid) {
		db.delOnePrivateMSG(msgid);
	}


	/**
	 * db:删除私信为time
	 * 
	 * @param time
	 */
	public void delonePrivateMSGbytime(String time) {
		db.delonePrivateMSGbytime(time);
	}

	/**
	 * db:删除消息私信为与username的聊天记录
	 * 
	 * @param username
	 */

	public void delPrivateMSG(String username) {
		db.delPrivateMSG(username);
	}

	/**
	 * 根据msgid查询发消息的username
	 * 
	 * @param msgid
	 * @return
	 */
	public PrivateMessage findUsernameByid(String msgid) {
		return db.findUsernameByid(msgid);
	}

	/**
	 * 添加私信
	 * 
	 * @param msg
	 */
	public void addSendPrivateMSG(PrivateMessage msg) {
		db.addSendPrivateMSG(msg);
	}

    /**
     * 根据用户username 最新的nickname
     * 
     * @param username
     * @return 返回nickname
     */
	public String findLatestNickname(String username) {
		return db.findLatestNickname(username);
	}
	
	/**
	 * file:  获取最近联系人
	 * 
	 */
	public List<UsernameNickname> getRecentContact() {
		// The file holds entries of the form "U|N:", where U and N are the Base64 forms of
		// username and nickname. split drops the trailing empty piece, and the parsing relies on
		// the encoded text containing neither ':' nor '|'. An entry without '|' makes substring
		// throw. The method returns null when the file is empty or only one character long.
		String info = FileEngine.read(m_context.getFilesDir()
				+ FileResources.FILE_RecentContact);
		List<UsernameNickname> list = null;
		if (info != null && info.length() > 1) {
			list = new ArrayList<UsernameNickname>();
			String[] entries = info.split(":");
			for (int i = 0; i < entries.length; i++) {
				String[] parts = new String[2];
				parts[0] = entries[i].substring(0,
						entries[i].indexOf("|"));
				String rest = entries[i].substring(
						entries[i].indexOf("|") + "|".length(),
						entries[i].length());
				// This substring spans the whole of rest, so parts[1] equals rest.
				parts[1] = rest.substring(0, rest.length());
				UsernameNickname temp = new UsernameNickname();
				String deusername = new String(Base64.decode(parts[0]));
				temp.setUsername(deusername);
				temp.setNickname(new String(Base64.decode(parts[1])));
				list.add(temp);
			}

			return list;
		}
		return list;

	}

	/**
	 * 回复消息或者查看私信的时候储存为最近联系人
	 * 
	 * @param username
	 * @param nickname
	 */
	public void storeRecentContact(String username, String nickname) {
		// The entry is appended only when the exact "U|N:" text is not already in the file. A
		// contact whose nickname changed therefore gets a second entry, and a repeated contact is
		// not moved to the end. A null username or nickname throws NullPointerException.
		boolean isExist = false;
		String m_filepath = m_context.getFilesDir()
				+ FileResources.FILE_RecentContact;
		String enusername = null;
		String ennickname = null;
		try {
			enusername = Base64.encode(username.getBytes("utf-8"));
			ennickname = Base64.encode(nickname.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String entry = enusername + "|" + ennickname + ":";
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() > 0) {
			if (info.indexOf(entry) > -1) {
				isExist = true;
			}
		}

		if (!isExist) {
			FileEngine.write(m_filepath, entry, true);
		}
	}

	/**
	 * 删除多余的联系人(保留最近50)
	 */
	public void delOldRecentContact() {
		// Only the newest 50 entries at the end of the file are kept. With 53 entries, startpos is
		// 3 and entries 3 to 52 are rewritten, each followed by ':'. With 50 or fewer entries the
		// file is not rewritten.
		String m_filepath = m_context.getFilesDir()
				+ FileResources.FILE_RecentContact;
		String[] str = FileEngine.read(m_filepath).split(":");
		String store = null;
		if (str.length > 50) {
			int startpos = str.length - 50;
			StringBuilder storeContact = new StringBuilder("");
			for (int i = 0; i < 50; i++) {
				storeContact.append(str[startpos + i] + ":");
			}
			store = storeContact.toString();
		}
		if (store != null) {
			FileEngine.write(m_filepath, store, false);
		}
	}
	
	
	/**
	 * 下载回复私信未联系人头像
	 * 
	 * @param url
	 */
	public void downloadPrivateMSGportrait(String url) {
		// Unlike downloadAvatar, this does not check the url first. The finished image is reported
		// as REFRESH_PRIVATEMSGPORTRAIT, code 50.
		RemoteResRefresh.installpic(
				url,
				MyCenterEngine.REFRESH_PRIVATEMSGPORTRAIT,
				m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
	}

	/**
	 * file:读取文件内容为输入流
	 * 
	 * @param filepath
	 * @return
	 */
	public InputStream getInputStream(String filepath) {
		// The text is turned back into bytes with the platform default charset before it is
		// wrapped in a stream.
		StringBuilder filecontent = new StringBuilder(FileEngine.read(filepath));
		InputStream inStream = new ByteArrayInputStream(filecontent.toString()
				.getBytes());
		return inStream;
	}
	
	
	/**
	 * file:   从本地取出广告并解析
	 */
	public void initAd() {
		// This reads the cached ad XML. A missing or empty file, or an empty parse, leaves mADList
		// as it was, and no observer notification is sent.
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		if(str != null && str.length() > 0){
		InputStream stream = new ByteArrayInputStream(str.getBytes());
		TAdXmlParser parser = new TAdXmlParser();
		List<TAdList>  temList = parser.getTAd(stream);
		if(temList != null && temList.size() > 0){
			mADList.clear();
			mADList.addAll(temList);
		}
		}
	}

	/**
	 * 广告图文件更新
	 * 
	 * @param adlist
	 */
	public void refreshTAdPicture(List<TAd> adlist) {
		// Only ads whose picture URL is longer than one character are requested. Each finished
		// image is reported as REFRESH_AD, code 208.
		if (adlist != null && adlist.size() >= 1) {
			for (int i = 0; i < adlist.size(); i++) {
				TAd ad = adlist.get(i);
				if (ad.getADPic() != null && ad.getADPic().picUrl != null
						&& ad.getADPic().picUrl.length() > 1) {
					RemoteResRefresh.installpic(ad.getADPic().picUrl,
							MyCenterEngine.REFRESH_AD, m_context, MyCenterEngine.FUNENGINE_MYCENTER_ID);
				}
			}
		}
	}

	/**
	 * The refresher delivers an int[] holding the engine id and the refresh code. Messages meant
	 * for other engines are ignored, and matching codes are forwarded as they are.
	 */
	private class RemoteResourceManagerObserver implements Observer {

		private void updateimage(int what) {

			if (m_observer != null) {
				m_observer.NotifyDataResult(what);
			}

		}

		@Override
		public void update(Observable object, Object o) {

			// Element 0 is the engine id that was given to installpic, so only downloads this
			// engine requested with id 11 pass the check.
			int modoule = ((int[]) o)[0];
			if (modoule == FUNENGINE_MYCENTER_ID) {
				updateimage(((int[]) o)[1]);
			}
		}
	}
}
