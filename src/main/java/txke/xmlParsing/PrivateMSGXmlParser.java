/*
 * Parses an XML stream of item elements into a list of PrivateMessage objects, one per item,
 * filling each from the text of its child tags. The list is created at the document start, and
 * each object is appended when its item end tag is reached. Parse and I/O errors propagate, and
 * the caller closes the stream.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import txke.entity.PrivateMessage;
import txke.tools.UiUtils;

public class PrivateMSGXmlParser {
	
	public List<PrivateMessage> ReadPrivateMessage(InputStream inputStream)throws Exception
	{
		List<PrivateMessage> privatemsglist=null;
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(inputStream, "utf-8");
		int eventCode = xmlpull.getEventType();
		PrivateMessage pm=null;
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
						pm = new PrivateMessage();
					}
					else if(pm!=null)
					{
						// Child tags count only inside an item. pm is null before the first item
						// and again after each one is stored.
						if ("created".equals(xmlpull.getName())) 
						{
							pm.setCreated(xmlpull.nextText());
						}
						else if("id".equals(xmlpull.getName()))
						{
							pm.setId(xmlpull.nextText());
						}
						else if("content".equals(xmlpull.getName()))
						{
							pm.setContent(xmlpull.nextText());
						}
						else if("avatarId".equals(xmlpull.getName()))
						{
							// The avatar field stores the link that buildPicLink builds from the
							// text, not the raw text itself.
							String piclink=UiUtils.buildPicLink(xmlpull.nextText(), 1);
							pm.setAvaterId(piclink);
						}
						else if("authorized".equals(xmlpull.getName()))
						{
							pm.setAuthorized(UiUtils.str2int(xmlpull.nextText()));
						}
						else if("username".equals(xmlpull.getName()))
						{
							pm.setUsername(xmlpull.nextText());
						}
						else if("nickname".equals(xmlpull.getName()))
						{
							pm.setNickname(xmlpull.nextText());
						}
						else if("gender".equals(xmlpull.getName()))
						{
							pm.setGender(xmlpull.nextText());
						}
						else if("lat".equals(xmlpull.getName()))
						{
							String lat=xmlpull.nextText();
							// Coordinates are kept as integers scaled by one million and truncated
							// toward zero. For example, a lat of 12.5 becomes 12500000 and -0.25
							// becomes -250000.
							int latitude=(int) (UiUtils.str2double(lat)*1E6);
							pm.setLatitude(latitude);
						}
						else if("lon".equals(xmlpull.getName()))
						{
							String lng=xmlpull.nextText();
							int longitude=(int) (UiUtils.str2double(lng)*1E6);
				   			pm.setLongitude(longitude);
						}		
					}						
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(xmlpull.getName())) 
	                    {
							privatemsglist.add(pm);
							pm=null;
	                    }
					break;
	    	}
	    	eventCode = xmlpull.next();
	    }
		return privatemsglist;
	}


}
