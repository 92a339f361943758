/*
 * Downloads unread messages and private messages through the shared HTTP engine, and handles the
 * replies in the inner UIHandler, which switches on the request code in msg.what. New messages are
 * appended to a serialized list file and announced with notifications. Private messages are stored
 * in the database, and each sender is recorded in a recent-contacts file. getMsgs reloads the
 * serialized file into the public msgs list, and initAd fills mADList from a cached ad XML file.
 * The handler field is assigned by its initializer before the constructor body runs, so both
 * download methods can use it as soon as the engine exists.
 */
package txke.functionEngine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import txke.engine.DatabaseOperate;
import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.engine.RemoteResRefresh;
import txke.entity.MessageData;
import txke.entity.PrivateMessage;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.tools.Base64;
import txke.xmlParsing.MessageDataparser;
import txke.xmlParsing.PrivateMSGXmlParser;
import txke.xmlParsing.TAdXmlParser;

import belronor.activity.MessageCenter;
import belronor.activity.R;

/**
 * 消息中心引擎
 */
public class MessageEngine {
	/**
	 * Request codes that come back as msg.what in UIHandler and choose which branch parses the
	 * reply.
	 */
	public static final int MSGWHAT_MSGS = 200;					//获取未读消息
	public static final int CMD_GETPRIVATEMSG = 201;			//获取私信
	/**
	 * Picture code and engine id passed to RemoteResRefresh.installpic so a later refresh event
	 * can be matched to this engine's ad images.
	 */
	public static final int REFRESH_AD = 100;
	public static final int FUNCTION_MSG_ENGINEID = 101;

	
	
	private Context m_context;
	
	private String msgfilepath;
	private String m_usernamedir;
	
	public List<MessageData> msgs;
	public List<TAdList> mADList;
	/**
	 * Holds only the messages from the latest download; showNotification indexes into it, so it
	 * must be set before that method is called.
	 */
	private List<MessageData> msglist;  //用来提示最新消息
	
	private NotificationManager mNM;		//创建管理器
	/**
	 * Set to the count of the latest download, or 0 when parsing fails.
	 */
	public int mMessageNum;
	
 	private DatabaseOperate db;
	
	public void downloadMsgs()
	{
		String url = SResources.HOST_NAME + SResources.NET_MSGS;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_MSGS, handler, this.m_context,false);
	}
	
	public void downloadPrivateMSG()
	{
		String url = SResources.HOST_NAME + SResources.LINK_PRIVATEMSGLIST + "?"
					+"username="+SResources.CurUserName;
		HttpEngine.getHttpEngine().begineGet(url, CMD_GETPRIVATEMSG, handler, this.m_context,false);
	}
	
	//存储最近联系人
	public void storeRecentContact(String username, String nickname)
	{
		boolean isExist = false;
		// Each entry is stored as "base64(username)|base64(nickname):" and appended to the end of
		// the file.
		String m_filepath = m_context.getFilesDir() + FileResources.FILE_RecentContact;
		String enusername = null, ennickname = null;
		try {
			// A null username or nickname throws NullPointerException here, before anything is
			// written.
			enusername = Base64.encode(username.getBytes("utf-8"));
			ennickname = Base64.encode(nickname.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String temp = enusername + "|" + ennickname +":";
		
		String info = FileEngine.read(m_filepath);
		if(info != null && info.length() > 0){
			// The duplicate check is a substring search over the whole file, so an identical pair
			// is written only once.
			if(info.indexOf(temp) > -1)
				isExist = true;
		}
		if(!isExist)
			FileEngine.write(m_filepath, temp, true);
	}
	
	public MessageEngine(Context context)
	{
		m_context = context;
		String m_FileDir = context.getFilesDir().getAbsolutePath();
		msgfilepath = m_FileDir + FileResources.FILE_Msg;
		m_usernamedir = m_FileDir;

		msgs = new ArrayList<MessageData>();	
		mNM = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		mADList = new ArrayList<TAdList>();
		
		db = new DatabaseOperate(m_context);
	}
	
	public void getMsgs()
	{
		List<MessageData> list = null;
		try
		{
			// On any read failure, list stays null and msgs keeps its previous contents.
			FileInputStream fis = new FileInputStream(msgfilepath);
	 		ObjectInputStream ois = new ObjectInputStream(fis);
	 		list = new ArrayList<MessageData>();
	 		list = (List<MessageData>)ois.readObject();
	 		ois.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(StreamCorruptedException e){
			e.printStackTrace();
		}catch(IOException e){
	 		e.printStackTrace();
	 	}catch(ClassNotFoundException e){
			e.printStackTrace();
	 	}
		
	 	if(list != null)
	 	{
	 		msgs.clear();
	 		msgs.addAll(list);
	 	}
	 	
	}
	//检查消息是否过期，ture代表过期。
	public boolean bMessageExpired(String date) throws ParseException
	{
		// Both times are cut to minute precision in the same format, so seconds never affect the
		// result; a created string in another format throws ParseException.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String systemTime = sdf.format(new Date()).toString();
		Date begin = sdf.parse(date);   
		Date end =sdf.parse(systemTime);

		long between=(end.getTime()-begin.getTime())/1000;//除以1000是为了转换成秒
		// Integer division drops partial days. An age of 7 days 23 hours gives 7, which is not
		// expired; 8 days gives 8, which is expired. A future date gives a negative count, which
		// is not expired.
		long days=between/(24*3600);
		if(days>7)
			return true;
		else
			return false;
	}
	//根据消息过期时间，删除过期消息。
	public void deleteMsgs() //删除过期消息。
	{
		List<MessageData> list = new ArrayList<MessageData>();	
		try
		{
			// If the file cannot be read, list stays the empty list from above and the loop does
			// nothing.
			FileInputStream fis = new FileInputStream(m_usernamedir + File.separator + FileResources.FILE_Msg);
			ObjectInputStream ois = new ObjectInputStream(fis);

			list = (List<MessageData>)ois.readObject();
			ois.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(StreamCorruptedException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		Iterator<MessageData> iter = list.iterator();
		while(iter.hasNext())
		{
			String s = iter.next().getCreated();
			try {
				// Entries whose date cannot be parsed are kept.
				if(bMessageExpired(s))
				{
					iter.remove();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	//判断消息文件是否存在。
	public boolean bMessageFileExist()
	{
		// Builds the same path as msgfilepath.
		File myfile = new File(m_usernamedir + FileResources.FILE_Msg);
		return myfile.exists();
	}
	private Handler handler = new UIHandler();
	private final class UIHandler extends Handler 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MSGWHAT_MSGS:
				// Only replies flagged "done" are handled; obs[1] carries the raw response bytes.
				if(msg.getData().getBoolean("done"))
				{
					InputStream is = null;
					byte[] xmlByte= null;
					Object[] obs = (Object[])msg.obj;
					xmlByte = (byte[]) obs[1];
					is = new ByteArrayInputStream(xmlByte);	
					
					try 
					{
						msglist = MessageDataparser.ReadXmlByPull(is);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					mMessageNum = (msglist == null ? 0 : msglist.size());//联网获得最新消息数量。
					if(msglist != null && msglist.size() > 0)
					{
						try
						{
							// The stored list is read before the file is rewritten. A missing or
							// unreadable file therefore skips the rewrite, while the notifications
							// below still run.
							FileInputStream fis = new FileInputStream(msgfilepath);
					 		ObjectInputStream ois = new ObjectInputStream(fis);
							
					 		List<MessageData> list = new ArrayList<MessageData>();
					 		list = (List<MessageData>)ois.readObject();
					 		list.addAll(msglist);
					 		ois.close();
					 		
					 		FileOutputStream fos = new FileOutputStream(msgfilepath);
					 		ObjectOutputStream oos = new ObjectOutputStream(fos);
					 		oos.writeObject(list);
					 		oos.close();
					 		
						}catch(FileNotFoundException e){
							e.printStackTrace();
						}catch(StreamCorruptedException e){
							e.printStackTrace();
						}catch(IOException e){
					 		e.printStackTrace();
					 	}catch(ClassNotFoundException e){
							e.printStackTrace();
					 	}
						int size = msglist.size();
						// Every call posts under the same id, so each one replaces the previous
						// notification. With 3 new messages, 3 notify calls leave one notification
						// showing the third message.
						for(int i = 0; i < size; i++)
							showNotification(i);
					}
				}
				break;
			case CMD_GETPRIVATEMSG:
				if(msg.getData().getBoolean("done"))
				{
					InputStream is = null;
					byte[] xmlByte= null;
					Object[] obs = (Object[])msg.obj;
					xmlByte = (byte[]) obs[1];
					is = new ByteArrayInputStream(xmlByte);	
					
					List<PrivateMessage> temllist = null;
					try 
					{
						temllist = new PrivateMSGXmlParser().ReadPrivateMessage(is);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					if(temllist != null && temllist.size() > 0)
					{
						// Adds to the running global unread private-message count instead of
						// resetting it.
						SResources.PrivteMsgNum += temllist.size();
						db.delOldPrivateMSG();
						// The parsed list is reversed before insertion, so the database receives
						// the entries in the opposite order from the XML.
						Collections.reverse(temllist);
						db.addReceivePrivateMSG(temllist);
						// 存储最近联系人
						for (int i = 0 ; i < temllist.size() ; i++) {
							String username = temllist.get(i).getUsername();
							String nickname = temllist.get(i).getNickname();
							storeRecentContact(username, nickname);
						}
					}
				}
				break;
			}
		}
	}
    
    public void showNotification(int ordernumber) 
    {
        CharSequence text = "您有新的消息";
        Notification notification = new Notification(R.drawable.icon, text,
                System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification when it is tapped, and the tap opens
        // MessageCenter.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent NotifyIntent = new Intent(m_context, MessageCenter.class);
        PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0,NotifyIntent , 0);
        // ordernumber must be a valid index into msglist from the latest download.
        notification.setLatestEventInfo(m_context, msglist.get(ordernumber).getContent(), text,
                contentIntent);
        mNM.notify(R.string.app_name, notification);
    }
    
	/**
	 * Puts unread messages before read ones. Collections.sort is stable, so order within each
	 * group is kept; for example, read A, unread B, read C, unread D becomes B, D, A, C.
	 */
	public static void sortByReaded(List<MessageData> list)
	{
		class ReadedComparator   implements Comparator   
		  {   
		    public int compare(Object op1, Object op2)
		    {   
		    	boolean b1 = ((MessageData) op1).isReaded();
			    boolean b2 = ((MessageData) op2).isReaded();
		    	if(b1 == b2)
		    		return 0;
		    	else if(b1)
		    		return 1;
		    	else
		    		return -1;
		    }   
		  }
		Collections.sort(list, new ReadedComparator());
	}
	
	

	public void initAd()
	{
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		// A missing or empty cache leaves mADList unchanged.
		if(str==null || str.length()<=0)
			return;
		// getBytes uses the platform default charset to turn the cached text back into bytes.
		InputStream in = new ByteArrayInputStream(str.getBytes());	
		
		List<TAdList> temList = new TAdXmlParser().getTAd(in);
		// The list is replaced only when parsing yields at least one entry.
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
			{
				RemoteResRefresh.installpic(ad.getADPic().picUrl, REFRESH_AD, m_context, FUNCTION_MSG_ENGINEID);
			}
		}
	}
}
