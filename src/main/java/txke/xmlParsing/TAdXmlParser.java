/*
 * Parses an ad feed into a list of TAdList groups, one per item element, each holding its position
 * and the TAd entries inside it. The fields tads, tadList and tad hold the group and ad being
 * built, so an ad is stored only when it closes inside an open item. A parse or read failure makes
 * the result null, and the stream is always closed.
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
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.tools.UiUtils;

/**
 * 解析
 *
 */
public class TAdXmlParser {
	
	/**
	 * Ads gathered for the open item; null outside an item.
	 */
	private List<TAd> tadList;
	/**
	 * Group for the open item; set to null once it is stored.
	 */
	private TAdList tads;
	private List<TAdList> tadlists;
	/**
	 * Ad being filled; set to null after it is added.
	 */
	private TAd tad;
	
	public List<TAdList> getTAd(InputStream inStream) {
		Log.e("TAd", "read xml....");
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流，并指定编码方式
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			// 一直循环，直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					tadlists = new ArrayList<TAdList>();
					break;
				case XmlPullParser.START_TAG:
					if("item".equals(parser.getName())){
						tads = new TAdList();
						tadList = new ArrayList<TAd>();
						// The position is read from the item's first attribute by index, whatever
						// that attribute is named.
						tads.setAdPos(UiUtils.str2int(parser.getAttributeValue(0)));
					}else if("ad".equals(parser.getName())){
						tad = new TAd();
					}else if("id".equals(parser.getName()) && tad != null){
						tad.setId(UiUtils.str2int(parser.nextText()));
					}else if("img".equals(parser.getName()) && tad != null){
						// The image text goes through buildPicLink with argument 0 before
						// wrapping, with no length check.
						tad.setADPic(new Picture(UiUtils.buildPicLink(parser.nextText(), 0), null));
					}else if("url".equals(parser.getName()) && tad != null){
						tad.setLink(parser.nextText());
					}else if("content".equals(parser.getName()) && tad != null){
						tad.setContent(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// An ad that closes outside any item is never stored, because tadList is null
					// there.
					if("ad".equals(parser.getName()) && tad != null && tadList != null){
						tadList.add(tad);
						tad = null;
					}else if("item".equals(parser.getName()) && tads != null){
						tads.setAds(tadList);
						tadlists.add(tads);
						tadList = null;
						tads = null;
					}else if("adlist".equals(parser.getName()) && tads != null){
						// If an item is still open when adlist closes, its group is added without
						// setAds, so its ads are not attached.
						tadlists.add(tads);
						tads = null;
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tadlists;
	}

}
