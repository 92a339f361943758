/*
 * Turns a bulletin XML document, given as a string or a stream, into TBulletin objects. The string
 * form encodes the text as UTF-8 bytes and hands them to the stream form. That form walks
 * pull-parser events: an item start opens a TBulletin, field tags fill it while it is open, and
 * the item end adds it to the list held in a field. Both forms return null on empty input or on a
 * parse or read failure.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Picture;
import txke.entity.TBulletin;
import txke.tools.UiUtils;

public class BulletinXmlParser {
    /**
     * Result list, recreated at START_DOCUMENT; the string overload's local variable of the same
     * name is separate from it.
     */
    private List<TBulletin> tList;
    /**
     * Bulletin being filled; null outside an item, so field tags there are ignored.
     */
    private TBulletin tBulletin;

    public List<TBulletin> getBulletin(String jsonString) {
        InputStream in = null;
        List<TBulletin> tList = null;

        // A null or empty string returns null without parsing.
        if (jsonString == null || jsonString.length() < 1) return tList;
        
        try {
            in = new ByteArrayInputStream(jsonString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // in stays null only if UTF-8 encoding fails, and then null is returned.
        if (in!=null) tList = getBulletin(in);
        
        return tList;
    }
    
    public List<TBulletin> getBulletin(InputStream in) {
        Log.e("TBulletin", "read xml....");
        XmlPullParser pullParser =Xml.newPullParser();
        try {
            pullParser.setInput(in, "UTF-8");
            int event=pullParser.getEventType();
            while(event!=XmlPullParser.END_DOCUMENT){
                switch(event){
					case XmlPullParser.START_DOCUMENT:
						tList = new ArrayList<TBulletin>();
						break;
						
					case XmlPullParser.START_TAG:
						if( "item".equals(pullParser.getName()) ){
			                tBulletin = new TBulletin();
			            }
						// Every field tag needs an open item; tags outside an item are skipped
						// without reading their text.
						if( "type".equals(pullParser.getName()) && tBulletin != null){
						    int type = UiUtils.str2int(pullParser.nextText());
						    tBulletin.setType(type);
						}else if( "title".equals(pullParser.getName()) && tBulletin != null){
	                        String title = pullParser.nextText();
	                        tBulletin.setTitle(new String(title));
	                    }else if( "content".equals(pullParser.getName()) && tBulletin != null){
	                        String content = pullParser.nextText();
	                        tBulletin.setContent(new String(content));
	                        
	                    }else if( "imageId".equals(pullParser.getName()) && tBulletin != null){
	                        String piclink = pullParser.nextText();
	                        String picUrl = UiUtils.buildPicLink(piclink, 4);
	                        // An image URL shorter than two characters leaves the picture unset.
	                        if( picUrl !=null && picUrl.length() > 1 ){
	                            Picture picture = new Picture(picUrl,null);
	                            tBulletin.setPic(picture);
	                        }
	                        
	                    }else if( "id".equals(pullParser.getName()) && tBulletin != null){
	                        String id = pullParser.nextText();
	                        tBulletin.setId(new String(id));
	                        
	                    }else if( "urltitle".equals(pullParser.getName()) && tBulletin != null){
	                        tBulletin.setUrltitle(pullParser.nextText());
	                        
	                    }else if( "urllink".equals(pullParser.getName()) && tBulletin != null){
	                        tBulletin.setUrllink(pullParser.nextText());
	                        
	                    }else if( "imagelink".equals(pullParser.getName()) && tBulletin != null){
	                        tBulletin.setImagelink(pullParser.nextText());
	                        
	                    }else if( "created".equals(pullParser.getName()) && tBulletin != null){
	                        tBulletin.setTime(pullParser.nextText());
	                    }
	                    
						break;
						
					case XmlPullParser.END_TAG:
						// Adds the finished bulletin and clears tBulletin, so tags between items
						// cannot touch it.
						if( "item".equals(pullParser.getName()) && tBulletin !=null){
	                        tList.add(tBulletin);
	                        tBulletin = null;
	                    }
                        break;
                }
                event =pullParser.next();
            }
            // The finally block still runs and closes the stream.
            return tList;
        }catch (XmlPullParserException e) {
           // Errors are printed and null is returned instead of the partial list.
           e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }finally{
         try{in.close();}catch (IOException e) {e.printStackTrace();}
        }
        return null;
    }
}
