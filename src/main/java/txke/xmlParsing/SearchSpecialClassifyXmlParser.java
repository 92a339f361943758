/*
 * Collects the id and tag text of each item element in an XML stream into a list of
 * searchspeiclaClassifyData. A new list is started when the document begins, each item object is
 * added when its end tag closes, and tags outside an item are ignored. The stream is always
 * closed, and a parse or I/O error returns null.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.searchspeiclaClassifyData;

public class SearchSpecialClassifyXmlParser 
{
	private ArrayList<searchspeiclaClassifyData> datalist;
	private searchspeiclaClassifyData data;
	public ArrayList<searchspeiclaClassifyData> getData(InputStream in)
	{
		XmlPullParser parser=null;
		parser=Xml.newPullParser();
		try
		{
			parser.setInput(in,"UTF-8");
			int eventCode=parser.getEventType();
			while(eventCode!=XmlPullParser.END_DOCUMENT)
			{
				switch (eventCode) 
				{
					case XmlPullParser.START_DOCUMENT:
					{
						datalist=new ArrayList<searchspeiclaClassifyData>();break;
					}
					case XmlPullParser.START_TAG:
					{
						if("item".equals(parser.getName()))
						{
							// data stays null outside items, and the null checks on the id and tag
							// branches rely on this.
							data=new searchspeiclaClassifyData();
						}
						else if("id".equals(parser.getName())&&data!=null)
						{
							data.setId(parser.nextText());
						}
						else if("tag".equals(parser.getName())&&data!=null)
						{
							data.setTag(parser.nextText());
						}
						break;
					}
					case XmlPullParser.END_TAG:
					{
						if("item".equals(parser.getName())&&data!=null)
						{
							datalist.add(data);
							data=null;
						}
						break;
					}
				}
				eventCode=parser.next();
			}
			
		}
		catch(XmlPullParserException ex)
		{
			ex.printStackTrace();
			return null;
		}
		catch(IOException ioEx)
		{
			ioEx.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
			}
		}
		return datalist;
	}

}
