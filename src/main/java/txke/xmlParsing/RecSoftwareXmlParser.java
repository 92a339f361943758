/*
 * Reads an XML stream of item elements into a list of TRecommendSoftware objects, one per item,
 * taking each field from the text of a child tag. The list and the item in progress live in
 * instance fields that are reset when a new document starts. The stream is closed before returning
 * in every case, and a parse or I/O error makes the result null.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Picture;
import txke.entity.TRecommendSoftware;
import txke.tools.UiUtils;

public class RecSoftwareXmlParser
{
	 private List<TRecommendSoftware> softList;
	 private TRecommendSoftware  soft;
	 
	 public List<TRecommendSoftware>  getRecSoftware(InputStream in)
	 {		
		 
		 Log.e("Software", "read xml....");
		 XmlPullParser parser=null;
		 parser=Xml.newPullParser();
		 try 
		 {
			parser.setInput(in, "UTF-8");
			int eventCode=parser.getEventType();
			while(eventCode!=XmlPullParser.END_DOCUMENT)
			{
				switch (eventCode) 
				{
					case XmlPullParser.START_DOCUMENT:
					{
						// A fresh list on each parse keeps items from an earlier call on this
						// instance out of the new result.
						softList=new ArrayList<TRecommendSoftware>();break;
					}
	            	case XmlPullParser.START_TAG:
	            	{
	            		if("item".equals(parser.getName()))
	                    {
	                    	soft=new TRecommendSoftware();
	                    	
	                    }	            		
	                    else if("iconlink".equals(parser.getName())&&soft!=null)
	                    {
	                    		// The icon text becomes a full link through buildPicLink and is
	                    		// wrapped in a Picture whose second value is null. The soft null
	                    		// check keeps tags outside an item from being applied.
	                    		String piclink=UiUtils.buildPicLink(parser.nextText(), 0);
	                    		soft.setIconlink(new Picture(piclink,null));
	                    }
	                    else if("name".equals(parser.getName())&&soft!=null)
	                    {
	                            soft.setName(parser.nextText());
	                    }
	                    else if("version".equals(parser.getName())&&soft!=null)
	                    {
	                            soft.setVersion(parser.nextText());
	                    }
	                    else if("cost".equals(parser.getName())&&soft!=null)
	                    {
	                            soft.setCost(parser.nextText());
	                    }
	                    else if("link".equals(parser.getName())&&soft!=null)
	                    {
	                            soft.setLink(parser.nextText());
	                    }
	                    else if("des".equals(parser.getName())&&soft!=null)
	                    {
	                            soft.setDes(parser.nextText());
	                    }
	            		
	            		break;
	            	}
	            	case XmlPullParser.END_TAG:
	            	{
	            		// Each item is added once because soft is stored and then cleared, which
	            		// leaves later stray tags nothing to modify.
	            		if ("item".equals(parser.getName()) && soft != null) 
	            		{
	            			softList.add(soft);
	                        soft = null;
	                    }
	            		break;
	            	}
	                    
				}
					
				eventCode=parser.next();
			}
		} 
		 catch (XmlPullParserException e) 
		 {
			e.printStackTrace();
			// Returning null rather than the partly built list tells the caller that the document
			// could not be read.
			return null;
		}
		 catch (IOException e) 
		 {
			e.printStackTrace();
			return  null;
		 }
		 finally
		 {
			 try
			 {
				 in.close();					 
			 } 
			 catch (IOException e) 
			 {
				e.printStackTrace();
			}
		}
		return softList;
		 
	 }

}
