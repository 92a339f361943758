/*
 * Builds a list of FansInfo records from XML, one per item element, filling username, nickname,
 * newpiao, counts and time from child tags. The list and the current record are instance fields,
 * and the list is reset at each document start. Any parse or I/O error is printed and gives a null
 * result, and the stream is closed in a finally block.
 */
package txke.xmlParsing;

import android.text.format.Time;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.FansInfo;
import txke.tools.UiUtils;

public class FansXmlParser {
	    private List<FansInfo> fanList;
        private FansInfo fan;
	
	    public  List<FansInfo> getFans(InputStream inputStream) {
		 Log.e("Fan", "read xml....");
		 XmlPullParser parser = Xml.newPullParser();
		 try {  
		   parser.setInput(inputStream, "UTF-8");
		   int eventType = parser.getEventType();
		   while(eventType != XmlPullParser.END_DOCUMENT){
		    switch (eventType) {
		    case XmlPullParser.START_DOCUMENT:
		     fanList = new ArrayList<FansInfo>();
		     break;
		    case XmlPullParser.START_TAG:
		     if ("item".equals(parser.getName()))
		     {
		      fan = new FansInfo();
		     }else if ("username".equals(parser.getName()) && (fan!=null))
		     {
		      fan.setUsername(new String(parser.nextText()));
		     }else if ("nickname".equals(parser.getName()) && (fan!=null)){
		      // Nickname text is trimmed before it is stored; the other string fields are stored
		      // as read.
		      fan.setNickname(new String(parser.nextText().trim()));
		    }
		    else if ("newpiao".equals(parser.getName()) && (fan!=null)){
			      fan.setNewpiao(new String(parser.nextText()));
			}
			else if ("piaoCount".equals(parser.getName()) && (fan!=null)){
			      // piaoCount and fanCount text goes through UiUtils.str2int rather than being
			      // stored as strings.
			      fan.setPiaocount(UiUtils.str2int(parser.nextText()));
			}
			else if ("fanCount".equals(parser.getName()) && (fan!=null)){
			      fan.setFancount(UiUtils.str2int(parser.nextText()));
			}
			else if ("time".equals(parser.getName()) && (fan!=null)){
			      fan.setTime(new Time(parser.nextText()));
			}
		     break;
		    case XmlPullParser.END_TAG:
		     // Each item end tag appends the current record and clears fan, so child tags after it
		     // are ignored until the next item opens.
		     if ("item".equals(parser.getName()))
		     {
		      fanList.add(fan);
		      fan = null;
		     }
		     break;
		
		    }
		    eventType = parser.next();
		   }
		   return  fanList;
		  } catch (XmlPullParserException e) { 
		    e.printStackTrace();
		  } catch (IOException e) { 
		    e.printStackTrace();
		  }
		  finally {
		   try {
			inputStream.close();
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
		 }
		  return  null;
		    }
}
