/*
 * Turns two kinds of flight XML streams into entity objects with an XmlPullParser. One method
 * builds a LowPriceFlightsList of route groups, each holding low-price flights; the other builds a
 * TFlightList of flights, each carrying optional agent entries. Both walk the pull events in one
 * loop: they create an object on a start tag, fill it from attributes or child text, and attach it
 * to its parent on the matching end tag. The in-progress objects live in instance fields shared by
 * both methods, so one instance should parse a single stream at a time. Each method closes the
 * stream it is given and returns null on a parse or read error.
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

import txke.entity.Agent;
import txke.entity.LowPriceFlight;
import txke.entity.LowPriceFlights;
import txke.entity.LowPriceFlightsList;
import txke.entity.TFlight;
import txke.entity.TFlightList;
import txke.tools.UiUtils;

/**
 * 解析航班XML
 *
 */
public class FlightXmlParser {

	/**
	 * Flights collected for the current flightlist, handed to the result on every flight end tag.
	 */
	private List<TFlight> tList;
	/**
	 * Result of getSearchFlight; it stays null until a flightlist start tag is seen.
	 */
	private TFlightList flight;
	/**
	 * Flight being filled between its start and end tags; agents can attach only while it is
	 * non-null.
	 */
	private TFlight tflight;
	// 航班代理信息
	private Agent agent;
	/**
	 * Route group for one item element under construction; null outside an item.
	 */
	private LowPriceFlights lowprices;
	private LowPriceFlight lowprice;
	
	/**
	 * Finished route groups, created fresh at document start and given to the result only at the
	 * list end tag.
	 */
	private ArrayList<LowPriceFlights> lowpriceslist;
	/**
	 * Flights of the current item; a new list per item keeps each route's flights separate.
	 */
	private List<LowPriceFlight> lowpricelist;

	/**
	 * 解析经济舱特价航班
	 */
	public LowPriceFlightsList getlowPriceFlight(InputStream in) {
		Log.e("Flight", "read xml...");
		LowPriceFlightsList lpfList = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The result exists from the first event, so a stream without a list element
					// still returns an object, just with no title, paging or groups set.
					lpfList = new LowPriceFlightsList();
					lowpriceslist = new ArrayList<LowPriceFlights>();
					break;
				case XmlPullParser.START_TAG:
					if ("list".equals(parser.getName())) {
						//航班标题
						lpfList.setTitle(parser.getAttributeValue(null,"title"));
						lpfList.setSubtitle(parser.getAttributeValue(null,"subtitle"));
						
						// page and totalpage arrive as attribute strings and are converted with
						// UiUtils.str2int.
						int page = UiUtils.str2int(parser.getAttributeValue(null,"page"));
						lpfList.setPage(page);
						int totalpage = UiUtils.str2int(parser.getAttributeValue(null,"totalpage"));
						lpfList.setTotalpage(totalpage);
					} else if ("item".equals(parser.getName())) {
						//起止城市
						
						lowprices = new LowPriceFlights();
						lowpricelist = new ArrayList<LowPriceFlight>();
						lowprices.setFromCtiy(parser.getAttributeValue(null,"fromCity"));
						lowprices.setToCity(parser.getAttributeValue(null,"toCity"));
						
					} else if("flight".equals(parser.getName())) {
						lowprice = new LowPriceFlight();
					}else if("price".equals(parser.getName())) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the loop's next() moves past it and the END_TAG case never sees price
						// or date.
						lowprice.setPrice(new String(parser.nextText()));
					}else if("date".equals(parser.getName())) {
						lowprice.setDate(new String(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("flight".equals(parser.getName()) && lowprice != null) {
						lowpricelist.add(lowprice);
						lowprice = null;
						// setLowprices is called after each flight with the growing list, so the
						// last call passes the item's complete list.
						lowprices.setLowprices(lowpricelist);
					}else if ("item".equals(parser.getName()) && lowprices != null) {
						lowpriceslist.add(lowprices);
						lowprices = null;
					}
					else if ("list".equals(parser.getName()) && lowpriceslist != null) {
						// Groups reach the result only here, when the list element closes.
						lpfList.setLowPriceFlights(lowpriceslist);
					}
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Malformed XML or a read failure discards any partial result and returns null.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on success and on failure; a close error is only printed.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lpfList;
	}

	/**
	 * 解析精准查询航班
	 */
	public TFlightList getSearchFlight(InputStream in) {
		Log.e("Flight", "read xml...");
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// The result is created only at flightlist, not here, so a document without that
				// tag returns null.
				case XmlPullParser.START_DOCUMENT:
					Log.e("tag", "START_DOCUMENT" + parser.getName());
					// Clearing the shared fields keeps leftovers from an earlier call on this
					// instance out of this parse.
					flight = null;
					tList = null;
					tflight = null;
					agent = null;
					break;
				case XmlPullParser.START_TAG:

					if ("flightlist".equals(parser.getName())) {
						Log.e("tag", parser.getName());
						// Each flightlist start replaces both the result and its flight list, so
						// with several flightlist elements only the last one's flights are
						// returned.
						flight = new TFlightList();
						tList = new ArrayList<TFlight>();
						//起始城市	
						// 目的城市	
						// 日期			
						
						flight.setCityStart(parser.getAttributeValue(null,"fromCity"));
						flight.setCityEnd(parser.getAttributeValue(null,"toCity"));
						flight.setDate(parser.getAttributeValue(null,"date"));
						flight.setLowestprive(parser.getAttributeValue(null,"price"));
					}
					if ("flight".equals(parser.getName())) {
						tflight = new TFlight();
						
						tflight.setStart(parser.getAttributeValue(null,
								"start"));
						tflight.setEnd(parser.getAttributeValue(null, "end"));
						tflight.setFrom(parser.getAttributeValue(null, "from"));
						tflight.setTo(parser.getAttributeValue(null, "to"));
						tflight.setFromCity(parser
								.getAttributeValue(null, "fromCity"));
						tflight.setToCity(parser.getAttributeValue(null,
								"toCity"));
						//航班信息 : 航空公司简称, 航班号, 机型 ,准点率 , 价格，税费 ，日期
						tflight.setFlightNo(parser.getAttributeValue(null,"airline"));
						tflight.setAirways(parser.getAttributeValue(null, "airways"));
						tflight.setModel(parser.getAttributeValue(null, "model"));
						tflight.setSchedule(parser.getAttributeValue(null, "schedule"));
						tflight.setPrice(parser.getAttributeValue(null, "price"));
						tflight.setTax(parser.getAttributeValue(null, "tax"));
						tflight.setDate(parser.getAttributeValue(null, "date"));
						
						
						tflight.setQj(parser.getAttributeValue(null, "qj"));
						tflight.setZkj(parser.getAttributeValue(null, "zkj"));
						tflight.setBasePrice(parser.getAttributeValue(null, "basePrice"));
						tflight.setAirtax(parser.getAttributeValue(null, "airtax"));
						tflight.setFuelTax(parser.getAttributeValue(null, "fueltax"));
						
						
						tflight.setCancelRule(parser.getAttributeValue(null, "cancelRule"));//退票规则
						tflight.setChangRule(parser.getAttributeValue(null, "changRule"));//改签规则
						tflight.setTransferRule(parser.getAttributeValue(null, "transferRule"));//签转规则
						tflight.setRemark(parser.getAttributeValue(null, "remark"));
						
						
					} else if (("agent").equals(parser.getName())) {
						//name 代理名称
						//link 链接地址
						//phone 电话
						// price 价格
						// note 备注
						agent = new Agent();
						
						
						
					} else if ("name".equals(parser.getName())) {
						// Agent child tags are read only inside an agent element; a name, link,
						// phone, price or note tag outside one is ignored.
						if (agent != null)
							agent.name = parser.nextText();
					} else if ("link".equals(parser.getName())) {
						if (agent != null)
							agent.link = parser.nextText();
					} else if ("phone".equals(parser.getName())) {
						if (agent != null)
							agent.phone = parser.nextText();
					}

					else if ("price".equals(parser.getName())) {
						if (agent != null)
							agent.price = parser.nextText();
					}

					else if ("note".equals(parser.getName())) {
						if (agent != null)
							agent.note = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:

					// The finished flight is appended and the list re-set on the result, so the
					// result holds every flight seen so far even if flightlist never closes.
					if ("flight".equals(parser.getName()) && tflight != null) {
						tList.add(tflight);
						tflight = null;
						flight.setFlightList(tList);
					} else if (("agent").equals(parser.getName())
							&& tflight != null && agent != null) {
						// The agent list is created lazily, so a flight without agents keeps
						// agentList null; an agent is kept only if its end tag arrives while a
						// flight is open.
						if (tflight.agentList == null) {
							tflight.agentList = new ArrayList<Agent>();
						}
						tflight.agentList.add(agent);
						agent = null;

					}

					break;
				}

				event = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when no flightlist start tag appeared.
		return flight;
	}

}
