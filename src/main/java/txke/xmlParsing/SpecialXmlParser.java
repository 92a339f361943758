/*
 * Reads a paged list of product entries from an XML stream into a SpecialList, using a pull parser
 * and the instance fields as state that persists between events. Each product or item element
 * opens a fresh SpecialDetails, its child elements fill that entry, and its end tag moves it into
 * the pending list. The closing list tag copies every finished entry into the result. Because the
 * fields are shared, one instance must not parse two streams at once.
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
import txke.entity.SpecialDetails;
import txke.entity.SpecialList;
import txke.tools.UiUtils;

/**
 * 解析
 *
 */
public class SpecialXmlParser {
	
	/**
	 * Entry currently being built; it is non-null only between a product or item start tag and its
	 * end tag, and that gates every child-field branch below.
	 */
	private SpecialDetails special;
	/**
	 * Finished entries in document order; they reach the result only when the list end tag is
	 * seen.
	 */
	private List<SpecialDetails> specials;
	/**
	 * Detail pictures gathered for the current entry; attached to it when its end tag closes.
	 */
	private List<Picture> picList;
	
	/**
	 * Returns the filled SpecialList, or null when the XML is malformed or the stream fails to
	 * read; the stream is closed on every path.
	 */
	public SpecialList getSpecial(InputStream inStream) {
		SpecialList speciallist = null;
		Log.e("Special", "read xml....");
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流，并指定编码方式
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			// 一直循环，直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT always comes before any tag, so speciallist already exists
					// when the list tag's attributes are stored.
					speciallist = new SpecialList();
					specials = new ArrayList<SpecialDetails>();
					break;
				case XmlPullParser.START_TAG:
					if("list".equals(parser.getName())){
						speciallist.setTitle(parser.getAttributeValue(null, "title"));
						speciallist.setSubtitle(parser.getAttributeValue(null, "subtitle"));
						// Page numbers come from attributes through str2int, so a missing
						// attribute is handed to str2int as null.
						int page = UiUtils.str2int(parser.getAttributeValue(null, "page"));
						speciallist.setPage(page);
						int totalpage = UiUtils.str2int(parser.getAttributeValue(null, "totalpage"));
						speciallist.setTotalpage(totalpage);
					}else if("product".equals(parser.getName()) || "item".equals(parser.getName())){
						// A second product or item start before the first is closed replaces the
						// unfinished entry, which is then lost.
						special = new SpecialDetails();
						picList = new ArrayList<Picture>();
					}else if("id".equals(parser.getName()) && special != null){
						special.setId(parser.nextText());
					}else if("tag".equals(parser.getName()) && special != null){
						special.setTag(new String(parser.nextText()));
					}else if("intro".equals(parser.getName()) && special != null){
						special.setIntro(new String(parser.nextText()));
					}else if("low_price".equals(parser.getName()) && special != null){
						special.setLow_price(new String(parser.nextText()));
					}else if("high_price".equals(parser.getName()) && special != null){
						special.setHigh_price(new String(parser.nextText()));
					}else if("shelf_life".equals(parser.getName()) && special != null){
						special.setShelf_life(new String(parser.nextText()));
					}else if("recInfo".equals(parser.getName()) && special != null){
						special.setRecInfo(new String(parser.nextText()));
					}else if("product_place".equals(parser.getName()) && special != null){
						special.setProduct_place(new String(parser.nextText()));
					}else if("good_num".equals(parser.getName()) && special != null){
						special.setGood_num(UiUtils.str2int(parser.nextText()));
					}else if("ordinary_num".equals(parser.getName()) && special != null){
						special.setOrdinary_num(UiUtils.str2int(parser.nextText()));
					}else if("bad_num".equals(parser.getName()) && special != null){
						special.setBad_num(UiUtils.str2int(parser.nextText()));
					}else if("weight".equals(parser.getName()) && special != null){
						special.setWeight(new String(parser.nextText()));
					}else if("standard".equals(parser.getName()) && special != null){
						special.setStandard(new String(parser.nextText()));
					}else if("is_sugar".equals(parser.getName()) && special != null){
						special.setIsSugar(new String(parser.nextText()));
					}else if("star".equals(parser.getName()) && special != null){
						special.setStar(parser.nextText());
					}else if("pic".equals(parser.getName()) && special != null){
						// Each picture kind passes its own numeric argument (3, 8 or 7) to
						// buildPicLink unchanged.
						String picUrl = UiUtils.buildPicLink(parser.nextText(), 3);
						// Links that come back null or only one character long are skipped, so the
						// field simply stays unset.
						if(picUrl != null && picUrl.length() > 1){
							special.setPic(new Picture(picUrl, null));
						}
					}else if("type_pic".equals(parser.getName()) && special != null){
						String picUrl = UiUtils.buildPicLink(parser.nextText(), 8);
						if(picUrl != null && picUrl.length() > 1){
							special.setType_pic(new Picture(picUrl, null));
						}
					}else if("detail_pic".equals(parser.getName()) && special != null){
						String picUrl = UiUtils.buildPicLink(parser.nextText(), 7);
						if(picUrl != null && picUrl.length() > 1){
							// detail_pic may repeat; each usable link is appended, so three such
							// tags give a three-element list.
							picList.add(new Picture(picUrl, null));
						}
					}else if("location".equals(parser.getName()) && special != null){
						special.setLocation(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if(("product".equals(parser.getName()) || "item".equals(parser.getName())) && special != null){
						special.setPicList(picList);
						specials.add(special);
						special = null;
						picList = null;
					}else if("list".equals(parser.getName()) && specials != null){
						// Entries closed after the list end tag stay in specials but are not
						// copied into the result.
						speciallist.getSpecials().addAll(specials);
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
		return speciallist;
	}

}
