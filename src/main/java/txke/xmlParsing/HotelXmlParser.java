/*
 * Parses a hotel listing XML stream into a HotelList with an XmlPullParser. A list element
 * supplies the title and paging. Each hotel or item element starts a HotelDetails that is filled
 * from the text of its child elements, and its end tag stores the gathered detail pictures and
 * adds the hotel to a pending list. That pending list is copied into the result only when the
 * closing list tag arrives. Parse state sits in instance fields, the stream is closed on every
 * path, and a parse or read error yields null.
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

import txke.entity.HotelDetails;
import txke.entity.HotelList;
import txke.entity.Picture;
import txke.tools.UiUtils;

/**
 * 酒店信息的xml解析
 * 
 */
public class HotelXmlParser {

	/**
	 * Hotel being filled; child tags are read only while it is non-null, between a hotel or item
	 * start tag and its end tag.
	 */
	private HotelDetails hotel ;
	/**
	 * Finished hotels waiting for the closing list tag.
	 */
	private List<HotelDetails> hotels;
	/**
	 * Detail pictures for the current hotel, created with it and reset with it.
	 */
	private List<Picture> picList;
	
	
	public HotelList getHotel( InputStream in ){
		Log.e( "Hotels", "read xml...." );
		XmlPullParser parser = Xml.newPullParser();
		HotelList hotelList = null;
		try {
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while( event != XmlPullParser.END_DOCUMENT ){
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The result is created at document start, so a stream without a list element
					// still returns a HotelList, but with no title, paging or hotels added.
					hotelList = new HotelList();
					hotels = new ArrayList<HotelDetails>();
					break;
				case XmlPullParser.START_TAG:
					if("list".equals( parser.getName() )){
						//标题		
						//副标题	 
						//页		
						//总页数		
						hotelList.setTitle( parser.getAttributeValue( null, "title" ) );
						hotelList.setSubtitle( parser.getAttributeValue( null, "subtitle" ) );
						int page = UiUtils.str2int( parser.getAttributeValue( null, "page" ) );
						hotelList.setPage( page );
						int totalpage = UiUtils.str2int( parser.getAttributeValue( null,"totalpage" ) );
						hotelList.setTotalpage( totalpage );
					}else if ("hotel".equals(parser.getName()) || "item".equals(parser.getName()) ) {
						hotel = new HotelDetails();
						picList = new ArrayList<Picture>();
						
					}else if ( "id".equals(parser.getName()) && hotel != null ){
						hotel.setId(parser.nextText());		//id<1> 
					}else if ( "tag".equals(parser.getName()) && hotel != null ){
						hotel.setTag(new String(parser.nextText())); 	//属性名<整洁卫生 >		
					}else if ( "intro".equals(parser.getName()) && hotel != null ){
						hotel.setIntro(new String(parser.nextText()));	//属性值<酒店简介信息>	
					}else if ( "low_price".equals(parser.getName()) && hotel != null ){
						hotel.setLow_price( new String( parser.nextText() ) );	//起价<20> low_price
					}else if ( "high_price".equals(parser.getName()) && hotel != null ){
						hotel.setHigh_price( new String( parser.nextText() ) );//high_price 	
					}else if ( "recInfo".equals(parser.getName()) && hotel != null ){
						hotel.setRecInfo( new String( parser.nextText() ) );	//推荐信息<推荐>	recInfo
					}else if ( "good_num".equals(parser.getName()) && hotel != null ){
						// Review counts come as text and are converted with UiUtils.str2int.
						hotel.setGood_num( UiUtils.str2int( parser.nextText() ) );	//点赞数<15> 	
					}else if ( "ordinary_num".equals(parser.getName()) && hotel != null ){
						hotel.setOrdinary_num( UiUtils.str2int( parser.nextText() ) );
					}else if ( "bad_num".equals(parser.getName()) && hotel != null ){
						hotel.setBad_num( UiUtils.str2int( parser.nextText() ) );
					}else if ( "traffic".equals(parser.getName()) && hotel != null ){
						hotel.setTraffic( new String( parser.nextText() ) );
					}else if ( "address".equals(parser.getName()) && hotel != null ){
						hotel.setAddress( new String( parser.nextText() ) );
					}else if ( "pic".equals(parser.getName()) && hotel != null ){
						// The text goes through UiUtils.buildPicLink, and the picture is set only
						// when that returns a string longer than one character, so null or
						// one-character results are dropped.
						String picUrl = UiUtils.buildPicLink(parser.nextText(),3);
						if(null != picUrl && picUrl.length() > 1)
							hotel.setPic( new Picture( picUrl, null ) );
					}else if ( "type_pic".equals(parser.getName()) && hotel != null ){
						String picUrl = UiUtils.buildPicLink(parser.nextText(),8);
						if(null != picUrl && picUrl.length() > 1){
							hotel.setType_pic( new Picture( picUrl, null ) );}
					}else if ( "detail_pic".equals(parser.getName()) && hotel != null ){
						// Unlike pic and type_pic, which replace a single picture, each detail_pic
						// is appended, so a hotel can collect several.
						String picUrl = UiUtils.buildPicLink(parser.nextText(),7);
						if(null != picUrl && picUrl.length() > 1){
							picList.add( new Picture( picUrl, null ) );
						}
						
					}else if ( "location".equals(parser.getName()) && hotel != null ){
						hotel.setLocation( parser.nextText() );
					}
					
					break;
				case XmlPullParser.END_TAG:
					if(("hotel".equals(parser.getName()) ||  "item".equals(parser.getName())) && hotel != null){
						// picList is attached at the end tag, so it holds every detail_pic seen
						// for this hotel.
						hotel.setPicList( picList );
						hotels.add( hotel );
						hotel = null;
						picList = null;
					}
					// Hotels are appended to the list returned by getHotels(), so they reach the
					// result only when the list element closes.
					if( "list".equals( parser.getName() ) && hotels != null ){
						hotelList.getHotels().addAll( hotels );
					}
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Partial results are dropped on a parse or read error.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hotelList;
	}
}
