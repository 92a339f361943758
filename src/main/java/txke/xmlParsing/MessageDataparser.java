/*
 * Reads XML streams of item records into lists of message objects, with one method for MessageData
 * and one for PrivateMessage. Both walk the pull-parser events the same way: an item start tag
 * opens a new object, known child tags set its fields from their text, and the item end tag
 * appends it to the list created at the document start. Tags outside an item are skipped, and
 * errors propagate to the caller, which is also left to close the stream.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import txke.entity.MessageData;
import txke.entity.PrivateMessage;
import txke.tools.UiUtils;

public class MessageDataparser
{
	/**
	 * Static, so callers need no instance. Returns an empty list when the document has no item
	 * elements.
	 */
	public static List<MessageData> ReadXmlByPull(InputStream inputStream)throws Exception
	{
		List<MessageData> msglist=null;
		//1. 得到XmlPullParser解析器
		XmlPullParser xmlpull = Xml.newPullParser();
	    //初始化XmlPullParser
		xmlpull.setInput(inputStream, "utf-8");
	    //得到产生的事件
		int eventCode = xmlpull.getEventType();
		MessageData md=null;
		while(eventCode != XmlPullParser.END_DOCUMENT)
	    {
	    	switch (eventCode) 
	    	{
				case XmlPullParser.START_DOCUMENT:
					msglist=new ArrayList<MessageData>();
					break;
				case XmlPullParser.START_TAG:
					if("item".equals(xmlpull.getName()))
					{
						md = new MessageData();
					}
					else if(md!=null)
					{
						// Child tags are read only while an item is open. md is null before the
						// first item and again after each item end tag stores it.
						if ("id".equals(xmlpull.getName())) 
						{
							md.setId(xmlpull.nextText());
						}
						else if("actionType".equals(xmlpull.getName()))
						{
							md.setActionType(UiUtils.str2int(xmlpull.nextText()));
						}
						else if("created".equals(xmlpull.getName()))
						{
							md.setCreated(xmlpull.nextText());
						}
						else if("content".equals(xmlpull.getName()))
						{
							md.setContent(xmlpull.nextText());
						}
						else if("dest".equals(xmlpull.getName()))
						{
							md.setDest(xmlpull.nextText());
						}
						
					}						
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(xmlpull.getName()) && md != null) 
	                    {
							msglist.add(md);
							md=null;
	                    }
					break;
	    	}
	    	eventCode = xmlpull.next();
	    }
		return msglist;
	}
		
	/**
	 * Works the same way as ReadXmlByPull, but builds PrivateMessage objects, stores the fromwho
	 * tag in the username field, and logs several values as it goes.
	 */
	public List<PrivateMessage> ReadPrivateMessage(InputStream inputStream)throws Exception
	{
		List<PrivateMessage> privatemsglist=null;
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(inputStream, "utf-8");
		int eventCode = xmlpull.getEventType();
		PrivateMessage md=null;
		while(eventCode != XmlPullParser.END_DOCUMENT)
	    {
	    	switch (eventCode) 
	    	{
				case XmlPullParser.START_DOCUMENT:
					privatemsglist=new ArrayList<PrivateMessage>();
					break;
				case XmlPullParser.START_TAG:
					if("item".equals(xmlpull.getName()))
					{
						md = new PrivateMessage();
					}
					else if(md!=null)
					{
						if ("id".equals(xmlpull.getName())) 
						{
							md.setId(xmlpull.nextText());
							Log.i("id",md.getId());
						}
						else if("type".equals(xmlpull.getName()))
						{
							md.setType(UiUtils.str2int(xmlpull.nextText()));
						}
						else if("created".equals(xmlpull.getName()))
						{
							md.setCreated(xmlpull.nextText());
							Log.i("created",md.getCreated());
						}
						else if("content".equals(xmlpull.getName()))
						{
							md.setContent(xmlpull.nextText());
							Log.i("content",md.getContent());
						}
						else if("fromwho".equals(xmlpull.getName()))
						{
							md.setUsername(xmlpull.nextText());
						}
						
					}						
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(xmlpull.getName()) && md != null) 
	                    {
							privatemsglist.add(md);
							md=null;
	                    }
					break;
	    	}
	    	// These log lines run once per pull event, one on each side of every call to next().
	    	Log.i("parser","start");
	    	eventCode = xmlpull.next();
	    	Log.i("parser","end");
	    }
		return privatemsglist;
	}
}
