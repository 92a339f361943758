/*
 * Loads a user's profile, fan and follow lists, blog pages and cached ads for the user-centre
 * screens, and reports each finished load to one EngineObserver as an integer code. Request
 * methods build query URLs and hand them to the shared HttpEngine with mHandler as the callback.
 * The handler picks a parser by the CMD_ code in msg.what, stores the result in a public field or
 * list, and notifies the observer. Avatar and ad pictures go through RemoteResRefresh.installpic
 * tagged with FUNENGINE_USERCENTER_ID, and the inner observer forwards only refreshes carrying
 * that tag. The constructor needs an Activity context, and onStop must be called to detach from
 * the shared refresher.
 */
package txke.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.Contact;
import txke.entity.HttpResult;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TUserInfo;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tlr.MapLocation;
import txke.xmlParsing.BlogXmlParser;
import txke.xmlParsing.ContactXmlParser;
import txke.xmlParsing.HttpResultXMLParser;
import txke.xmlParsing.MapLocaltionXmlParser;
import txke.xmlParsing.TAdXmlParser;
import txke.xmlParsing.UserInfoXmlParser;

import belronor.activity.TxkeApplication;

public class UserCenterEngine
{
	/**
	 * Passed with every installpic call here; update() compares element 0 of the refresh data with
	 * it, so refreshes requested by other engines are ignored.
	 */
	public static final int FUNENGINE_USERCENTER_ID=100;
	
	/**
	 * These codes come back as element 1 of the refresh data and go straight to NotifyDataResult,
	 * so they share one code space with the CMD_ values and -20 and must stay distinct from them.
	 */
	public static final int REFRESH_FANS=206;
	public static final int REFRESH_MYCONCERN=207;
	public static final int REFRESH_MYAVATAR=208;//下载自己的头像
	public static final int REFRESH_AD=209;
	public static final int REFRESHUSERAVATAR=210;
	
	/**
	 * Each CMD_ value is both the msg.what that mHandler switches on and the code passed to
	 * NotifyDataResult after a successful load of that kind.
	 */
	public static final int CMD_GETUSERINFO=1;//获取用户信息
	public static final int CMD_ADDFOLLOW=2;//加关注
	public static final int CMD_GETUSERBLOG=3;//获取用户的Blog列表
	public static final int CMD_FANS=4;//获取粉丝列表
	public static final int CMD_DEL_FANSORCONCERN=5;//删除粉丝或者关注
	public static final int CMD_CONCERN=6;   //获取我的关注列表
	public static final int CMD_CANCELFOLLOW=7;//取消关注
	public static final int CMD_FIND_USERINFO=8;//获取用户信息
	
	/**
	 * Replaced by each completed add or cancel response; it can be null if the parser returns
	 * null, and observers read it after CMD_ADDFOLLOW or CMD_CANCELFOLLOW.
	 */
	public HttpResult addResult;
	public HttpResult cancelResult;
	
	public Contact mOtherUserInfo;//别人的个人信息
	
	public TUserInfo mUserInfo;
	
	/**
	 * 粉丝
	 */
	public List<MapLocation> fansList;
	
	/**
	 * 我的关心
	 */
	public List<MapLocation> concernList;
	
	/**
	 * 某个用户的Blog
	 */
	public List<BlogBase> bloglist;
	
	/**
	 * 广告的列表
	 */
	public List<TAdList> mADList;
	
	private Context m_context;
	private EngineObserver m_observer;
	private RemoteResourceManagerObserver mResourcesObserver;
	/**
	 * Remote resource refresh manager
	 */
	private RemoteResRefresh mRrm;
	
	public UserCenterEngine(Context context)
	{
		m_context=context;
		mResourcesObserver=new RemoteResourceManagerObserver();
		// Throws ClassCastException unless the context is an Activity whose application is a
		// TxkeApplication.
		mRrm=((TxkeApplication)((Activity)m_context).getApplication()).getRemoteResourceRefresh();
		mRrm.addObserver(mResourcesObserver);
		
		// Created once and only appended to by the handler; nothing in this class clears the fan,
		// follow or blog lists, so a repeated download adds the same entries again unless the
		// caller clears the list first.
		fansList=new ArrayList<MapLocation>();
		concernList=new ArrayList<MapLocation>();
		bloglist=new ArrayList<BlogBase>();
		
		mADList=new ArrayList<TAdList>();
		
	}
	
	public void setObserver(EngineObserver observer)
	{
		m_observer=observer;
	}

	/**
	 * Takes this engine off the shared refresher. The screen that made the engine calls it when it
	 * closes; without it the refresher keeps the engine and its screen for good.
	 */
	public void onStop()
	{
		mRrm.deleteObserver(mResourcesObserver);
	}
	
	/**
	 * 获取用户的信息
	 * @param username
	 */
	public void getUserInfo(String username)
	{
		// A null or empty name sends no request, so the observer hears nothing.
		if (username!=null&&username.length()>=1)
		{
			String url=SResources.HOST_NAME+SResources.LINK_GETUSERBASICINFO+"?username="+username;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETUSERINFO, mHandler, m_context,false, 60L);
		}
		
	}
	
	public void downloadAvatar(String url)
	{
		if (url!=null&&url.length()>=1)
		{
			// When the picture arrives, the inner observer reports REFRESHUSERAVATAR.
			RemoteResRefresh.installpic(url,REFRESHUSERAVATAR, m_context, FUNENGINE_USERCENTER_ID); 
		}
	}
	
	/**
	 * 获取粉丝列表
	 * @param username
	 * @param context
	 */
	public void downloadFans(String username,Context context)
	{
		// Fans and follows share one link with action=list and differ only in the type parameter;
		// the reply is appended to fansList under CMD_FANS.
		String url=SResources.HOST_NAME+SResources.LINK_MYCENTER_ADDFOLLOW+"?action=list"+"&username="+username+"&type=fan";
		HttpEngine.getHttpEngine().begineGet(url, CMD_FANS, mHandler, context, true, 60L);
		
	}
	
	/**
	 * 下载我的关注
	 * @param username
	 * @param context
	 */
	public void downloadMyConcerns(String username,Context context)
	{
		String url=SResources.HOST_NAME+SResources.LINK_MYCENTER_ADDFOLLOW+"?action=list"+"&username="+username+"&type=follow";
		HttpEngine.getHttpEngine().begineGet(url, CMD_CONCERN, mHandler, context, true, 60L);
	}
	
	public void addFollow(String fanname,Context context)
	{
		// Reads the current user's name from SResources.userinfo, which must be set before this
		// call or it throws NullPointerException.
		String url=SResources.HOST_NAME+SResources.LINK_MYCENTER_ADDFOLLOW+"?action=add"+"&username="+SResources.userinfo.getUsername()+"&fan="+fanname+"&type=follow";
		HttpEngine.getHttpEngine().begineGet(url, CMD_ADDFOLLOW, mHandler, context, true);
	}
	
	public void cancelFollow(String fanname,Context context)
	{
		String url=SResources.HOST_NAME+SResources.LINK_MYCENTER_ADDFOLLOW+"?action=delete"+"&username="+SResources.userinfo.getUsername()+"&fan="+fanname+"&type=follow";
		HttpEngine.getHttpEngine().begineGet(url, CMD_CANCELFOLLOW, mHandler, context, true);
	}
	
	/**
	 * 获取用户信息
	 * @param username
	 * @param context
	 */
	public void downloadUserInfo(String username,Context context)
	{
		// The reply fills mUserInfo (a TUserInfo), while getUserInfo fills mOtherUserInfo (a
		// Contact) from a different link.
		String url=SResources.HOST_NAME+"/3g20/user/get_userinfo.html"+"?user="+username;
		HttpEngine.getHttpEngine().begineGet(url, CMD_FIND_USERINFO, mHandler, context, true);
	}
	
	/**
	 * 下载用户的Blog，已有数据时从最后一条的id继续
	 * @param username
	 */
	public void downloadBlog(String username)
	{
		// Pages by the id of the last blog already held: if the last entry has id 105, the URL
		// ends with &minId=105 and the handler appends the next page after it.
		if (bloglist!=null&&bloglist.size()>0)
		{
			String minId=bloglist.get(bloglist.size()-1).getId();
			String url=SResources.HOST_NAME+SResources.LINK_MYCENTER_BLOG+"?username="+username+"&minId="+minId;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETUSERBLOG, mHandler, m_context, true, 60L);
			
		}else
		{
			String url=SResources.HOST_NAME+SResources.LINK_MYCENTER_BLOG+"?username="+username;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETUSERBLOG, mHandler, m_context, true, 60L);
		}
	}
	
	public void initAd()
	{
		String str;
		List<TAdList> temList;
		// The path is built by plain string concatenation of the files directory and FILE_AD.
		String filepath=m_context.getFilesDir()+FileResources.FILE_AD;
		InputStream in;
		str=FileEngine.read(filepath);
		if (str!=null&&str.length()>0)
		{
			in=new ByteArrayInputStream(str.getBytes());
			temList=new TAdXmlParser().getTAd(in);
			// A missing, empty or unparseable file leaves the previous ads in place; the list is
			// refilled in place, so anyone holding mADList sees the new entries.
			if (temList!=null&&temList.size()>0)
			{
				mADList.clear();
				mADList.addAll(temList);
			}
		}
		
	}
	
	public void refreshTAdPicture(List<TAd> adlist)
	{
		if (adlist==null||adlist.size()<1)
		{
			return;
		}
		for (int i = 0; i < adlist.size(); i++)
		{
			TAd ad=adlist.get(i);
			// Requires a URL of at least two characters and skips ads without a picture; each
			// fetched picture reports REFRESH_AD.
			if (ad.getADPic()!=null&&ad.getADPic().picUrl!=null&&ad.getADPic().picUrl.length()>1)
			{
				RemoteResRefresh.installpic(ad.getADPic().picUrl,REFRESH_AD, m_context, FUNENGINE_USERCENTER_ID); 
			}
		}
	}

	private class RemoteResourceManagerObserver implements Observer
	{
		private void updateimage(int i)
		{
			if (m_observer != null)
			{
				m_observer.NotifyDataResult(i);
			}
		}


		@Override
		public void update(Observable observable, Object data)
		{
			// The refresh data must be an int array of {engine id, refresh code}; any other type
			// throws ClassCastException here.
			if (((int[]) data)[0] == FUNENGINE_USERCENTER_ID)
			{
				updateimage(((int[]) data)[1]);
			}
		}
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the engine. That thread must have a Looper, or creating the Handler throws.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			
			InputStream is;
			byte[] bt1;
			switch (msg.what)
			{
			case CMD_GETUSERINFO:
				if (msg.getData().getBoolean("done"))
				{
					// The response body is element 1 of the Object array in msg.obj; the bundle's
					// "done" flag marks a completed request.
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					if (bt1 != null)
					{
						is=new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
						try
						{
							mOtherUserInfo=new ContactXmlParser().parseSingleContact(is);
						} catch (Exception e)
						{
							e.printStackTrace();
							mOtherUserInfo=null;
							break;
						}
						// Notified only when parsing succeeded; otherwise mOtherUserInfo is cleared.
						if (m_observer != null)
						{
							m_observer.NotifyDataResult(CMD_GETUSERINFO);
						}
					}
				}
				break;
			case CMD_ADDFOLLOW:
				if (msg.getData().getBoolean("done"))
				{
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					is=new ByteArrayInputStream(bt1);
					if (is != null)
					{
						if (addResult != null)
						{
							addResult = null;
						}
						// The observer is notified even when the parser returns null, so readers
						// of addResult must check for null.
						addResult =new HttpResultXMLParser().getHttpResult(is);
					}
					if (m_observer != null)
					{
						m_observer.NotifyDataResult(CMD_ADDFOLLOW);
					}
				}else
				{
					if (msg.getData().getBoolean("wrongurl"))
					{
						if (m_observer != null)
						{
							// -20 is reported only when the failure carries the "wrongurl" flag;
							// other failures produce no notification.
							m_observer.NotifyDataResult(-20);
						}
					}
				}
				
				break;
			case CMD_GETUSERBLOG:
				if (msg.getData().getBoolean("done"))
				{
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					is=new ByteArrayInputStream(bt1);
					
					ArrayList<BlogBase> temllist = new BlogXmlParser().getBlog(is);
					// An empty page sends no notification, so the screen can't tell the end of the
					// blog from a missing reply.
					if (temllist!=null&&temllist.size()>0)
					{
						bloglist.addAll(temllist);
						if (m_observer != null)
						{
							m_observer.NotifyDataResult(CMD_GETUSERBLOG);
						}
					}
					
					
				}
				
				break;
			case CMD_FANS:
				if (msg.getData().getBoolean("done"))
				{
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					is=new ByteArrayInputStream(bt1);
					
					try
					{
						List<MapLocation> temllist = new MapLocaltionXmlParser().parser(is);
						if (temllist!=null&&temllist.size()>0)
						{
							// The list is appended to before the avatar downloads start; each fan
							// with a picture URL later produces a REFRESH_FANS notification.
							fansList.addAll(temllist);
							//下载头像图片
							for (int i = 0; i < temllist.size(); i++)
							{
								if (temllist.get(i).getAvatar()!=null&&temllist.get(i).getAvatar().picUrl!=null)
								{
									RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl,REFRESH_FANS, m_context, FUNENGINE_USERCENTER_ID); 
								}
							}
							
							if (m_observer != null)
							{
								m_observer.NotifyDataResult(CMD_FANS);
							}
						}
					} catch (Exception e)
					{
						// A parse failure is only logged: nothing is added and the observer is not
						// told.
						e.printStackTrace();
					}
				}
				
				
				break;
			case CMD_CONCERN:
				if (msg.getData().getBoolean("done"))
				{
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					is=new ByteArrayInputStream(bt1);
					
					try
					{
						List<MapLocation> temllist = new MapLocaltionXmlParser().parser(is);
						if (temllist!=null&&temllist.size()>0)
						{
							// The same flow as the fan list, but appending to concernList and
							// tagging avatars REFRESH_MYCONCERN.
							concernList.addAll(temllist);
							//下载头像图片
							for (int i = 0; i < temllist.size(); i++)
							{
								if (temllist.get(i).getAvatar()!=null&&temllist.get(i).getAvatar().picUrl!=null)
								{
									RemoteResRefresh.installpic(temllist.get(i).getAvatar().picUrl,REFRESH_MYCONCERN, m_context, FUNENGINE_USERCENTER_ID); 
								}
							}
							if (m_observer != null)
							{
								m_observer.NotifyDataResult(CMD_CONCERN);
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				
			case CMD_CANCELFOLLOW:
				if (msg.getData().getBoolean("done"))
				{
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					is=new ByteArrayInputStream(bt1);
					if (is != null)
					{
						if (cancelResult != null)
						{
							cancelResult = null;
						}
						cancelResult =new HttpResultXMLParser().getHttpResult(is);
					}
					if (m_observer != null)
					{
						m_observer.NotifyDataResult(CMD_CANCELFOLLOW);
					}
				}else
				{
					if (msg.getData().getBoolean("wrongurl"))
					{
						if (m_observer != null)
						{
							m_observer.NotifyDataResult(-20);
						}
					}
				}
				
				break;
			case CMD_FIND_USERINFO:

				if (msg.getData().getBoolean("done"))
				{
					bt1 = (byte[]) ((Object[]) msg.obj)[1];
					if (bt1 != null)
					{
						is=new ByteArrayInputStream((byte[]) ((Object[]) msg.obj)[1]);
						try
						{
							// A parse failure overwrites any earlier mUserInfo with null and sends
							// no notification.
							mUserInfo=new UserInfoXmlParser().getUserInfo(is);
						} catch (Exception e)
						{
							e.printStackTrace();
							mUserInfo=null;
						}
						//头像更新
						if (mUserInfo!=null)
						{
							if (mUserInfo.getAvatar()!=null&&mUserInfo.getAvatar().picUrl!=null)
							{
								// The avatar download is requested before the observer is told, so
								// REFRESH_MYAVATAR always arrives after CMD_FIND_USERINFO.
								RemoteResRefresh.installpic(mUserInfo.getAvatar().picUrl,REFRESH_MYAVATAR, m_context, FUNENGINE_USERCENTER_ID); 
							}
							
							if (m_observer != null)
							{
								m_observer.NotifyDataResult(CMD_FIND_USERINFO);
							}
						}

					}
				}
				break;
			default:
				break;
			}
		}

	};
}
