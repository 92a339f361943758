/*
 * Turns an XML list of map locations into MapLocation objects, reading it with an Android pull
 * parser and filling one entry from the tags inside each "item" element. A nested "piaoInfo"
 * element builds a blog whose subclass is picked by the element's first attribute, and "attach"
 * elements inside it build attachment blogs. Fields hold the parse state between events: the open
 * item, blog type, open attachment and any coordinate still waiting for its pair. The String entry
 * point encodes to UTF-8 and hands off to the stream entry point. The item whose name equals
 * SResources.CurUserName also sets SResources.m_userLocation and is later returned by
 * getCurMapLocation.
 */
package txke.xmlParsing;

import android.util.Xml;

import com.mapabc.mapapi.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.Picture;
import txke.entity.TravelBlog;
import txke.resource.SResources;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;

public class MapLocaltionXmlParser {

	/**
	 * Result of the latest parse; replaced by a new list at START_DOCUMENT and returned by
	 * parser(InputStream).
	 */
	private ArrayList<MapLocation> m_maplocationList;
	/**
	 * Item being filled; created at an "item" start tag, then added to the list and set to null at
	 * its end tag.
	 */
	private MapLocation m_maplocation;
	/**
	 * Last item whose name matched the current user; it is not cleared when a new parse starts, so
	 * it can survive from an earlier document.
	 */
	private MapLocation m_curMaplocation;

	/**
	 * -1 means no "piaoInfo" is open. Values 1 to 6 pick a subclass slot in BlogType. Slot 0 holds
	 * a plain BlogBase, which most setters skip because they test for values above 0; only qq,
	 * mobile and the "piaoInfo" end handler accept it.
	 */
	private int m_blogType = -1;

	private Picture pic;
	/**
	 * Collects every image of a type 5 blog; initBlogType makes a new list for each "piaoInfo".
	 */
	private ArrayList<Picture> picList;

	/**
	 * Indexed by m_blogType; the casts in parser assume slot 1 is OrganizedTourBlog, 2
	 * EvaluationBlog, 3 ConcessionsInfoBlog, 4 TravelBlog, 5 BefriendBlog and 6 FreeBlog.
	 */
	private BlogBase[] BlogType;// 注意初始化的顺序是否正确，以及类型的判

	/**
	 * Open attachment; while it is non-null, the shared tags write to it before the blog or the
	 * item.
	 */
	private BlogBase attach;
	/**
	 * Created on the first "attach" and shared by all attachments of one "piaoInfo"; it is handed
	 * to the blog and set to null when that element ends.
	 */
	private ArrayList<BlogBase> attachList;

	/**
	 * Builds a new object for every slot on each "piaoInfo", so blogs from earlier items are never
	 * reused; changing this order breaks the casts keyed on m_blogType.
	 */
	private void initBlogType() {
		BlogType = new BlogBase[7];
		BlogType[0] = new BlogBase();
		BlogType[1] = new OrganizedTourBlog();
		BlogType[2] = new EvaluationBlog();
		BlogType[3] = new ConcessionsInfoBlog();
		BlogType[4] = new TravelBlog();
		BlogType[5] = new BefriendBlog();
		BlogType[6] = new FreeBlog();

		picList = new ArrayList<Picture>();
	}

	/**
	 * Returns null for null or empty input, and also when UTF-8 encoding fails, because the stream
	 * is then left null.
	 */
	public ArrayList<MapLocation> parser(String userLocationXml) {
		if (userLocationXml == null || userLocationXml.length() < 1) {
			return null;
		}
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(
					userLocationXml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (inputStream == null) {
			return null;
		}
		return parser(inputStream);
	}

	/**
	 * Walks the events in one loop and sends each start tag to the item, blog or attachment. It
	 * returns null on any XML or I/O error, even when some items were already read, and it closes
	 * the stream on every path.
	 */
	public ArrayList<MapLocation> parser(InputStream xml) {

		XmlPullParser parser = Xml.newPullParser();
		int eventCode;
		try {

			parser.setInput(xml, "UTF-8");

			eventCode = parser.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					m_maplocationList = new ArrayList<MapLocation>();
					break;
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						m_maplocation = new MapLocation();
						// Clears any leftover coordinate so a lone latitude from the previous item
						// cannot pair with this item's longitude.
						parseLatitude = null;
						parsLongitude = null;
					} else if ("piaoInfo".equals(parser.getName())) {
						// A type outside 0 to 6 still sets m_blogType, but every per-type branch
						// skips it and the end tag hands no blog to the item.
						m_blogType = UiUtils.str2int(parser.getAttributeValue(0));
						initBlogType();
					} else if ("attach".equals(parser.getName())) {
						if (attachList == null) {
							attachList = new ArrayList<BlogBase>();
						}
						attach = new BlogBase();
					} else if ("username".equals(parser.getName())) {
						// Routing order for shared fields: the open attachment first, then a blog
						// of type 1 to 6, then the item. For example, a username inside an attach
						// in a type 3 blog reaches only the attachment.
						if (attach != null) {
							attach.setUsername(new String(parser.nextText()));
						} else if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].setUsername(parser.nextText());
						} else if (m_maplocation != null) {
							m_maplocation.name = parser.nextText();
						}
					} else if ("nickname".equals(parser.getName())) {
						String nickname = parser.nextText();
						if (nickname != null) {
							nickname = nickname.trim();
						}
						if (attach != null) {
							attach.setNickname(nickname);
						} else if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].setNickname(nickname);
						} else if (m_maplocation != null) {
							m_maplocation.nickname = nickname;
						}
					} else if ("avatarId".equals(parser.getName())) {
						String piclink = UiUtils.buildPicLink(parser.nextText(), 1);
						Picture avatar = new Picture(piclink, null);
						if (attach != null) {
							attach.setAvatar(avatar);
						} else if (m_blogType > 0 && m_blogType <= 6) {

							BlogType[m_blogType].setAvatar(avatar);
						} else if (m_maplocation != null) {
							m_maplocation.avatar = avatar;
						}
					} else if ("gender".equals(parser.getName())) {
						String gender = parser.nextText();
						// Gender and note skip the attachment check and go to the befriend blog
						// when the type is 5, otherwise to the item.
						if (m_blogType == 5) {
							((BefriendBlog) BlogType[m_blogType]).gender = gender;
						} else if (m_maplocation != null) {
							m_maplocation.gender = gender;
						}
					} else if ("level".equals(parser.getName())) {
						String level = parser.nextText();
						if (m_maplocation != null) {
							m_maplocation.level = level;
						}
					} else if ("note".equals(parser.getName())) {
						String note = parser.nextText();
						if (m_blogType == 5) {
							((BefriendBlog) BlogType[m_blogType]).note = note;
						} else if (m_maplocation != null) {
							m_maplocation.note = note;
						}
					} else if ("userType".equals(parser.getName())) {
						String usertype = parser.nextText();
						if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].setUserType(UiUtils.str2int(usertype));
						} else if (m_maplocation != null) {
							m_maplocation.type = usertype;
						}
					} else if ("stype".equals(parser.getName())) {
						String stype = parser.nextText();
						if (m_maplocation != null) {
							m_maplocation.stype = stype;
						}
					} else if ("online".equals(parser.getName())) {
						String online = parser.nextText();
						if (m_maplocation != null) {
							m_maplocation.online = online;
						}
					} else if ("authorized".equals(parser.getName())) {
						// Unlike the other shared fields, the value is also copied to the item,
						// not only in an else branch, so an item can get the authorized value of
						// its own blog.
						int authorized = UiUtils.str2int(parser.nextText());
						if (attach != null) {
							attach.setAuthorized(authorized + "");
						} else if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].setAuthorized(authorized + "");
						}
						if (m_maplocation != null) {
							m_maplocation.authorized = authorized;
						}
					} else if ("piaoCnt".equals(parser.getName())) {
						int piaoCnt = UiUtils.str2int(parser.nextText());
						if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].blogNum = piaoCnt;
						} else if (m_maplocation != null) {
							m_maplocation.piaoCount = piaoCnt;
						}
					} else if ("fanCnt".equals(parser.getName())) {
						int fanCnt = UiUtils.str2int(parser.nextText());
						if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].fansNum = fanCnt;
						} else if (m_maplocation != null) {
							m_maplocation.fanCount = fanCnt;
						}
					} else if ("newPiaoCnt".equals(parser.getName())) {
						int newPiaoCnt = UiUtils.str2int(parser.nextText());
						if (m_maplocation != null) {
							m_maplocation.newPiaoCount = newPiaoCnt;
						}
					} else if ("latitude".equals(parser.getName())) {
						// Whichever coordinate tag arrives second builds the point. Degrees are
						// scaled by 1e6 and cut to int microdegrees, so 39.9 becomes 39900000.
						// Both pending strings are cleared after success or after a
						// NumberFormatException.
						parseLatitude = parser.nextText();
						if (parsLongitude != null && parsLongitude.length() > 0
								&& parseLatitude != null
								&& parseLatitude.length() > 0) {
							try {
								double flat = Double
										.parseDouble(parseLatitude);
								double flongit = Double
										.parseDouble(parsLongitude);
								m_maplocation.point = new GeoPoint(
										(int) (1e6 * flat),
										(int) (1e6 * flongit));
								parseLatitude = null;
								parsLongitude = null;
							} catch (NumberFormatException e) {
								parseLatitude = null;
								parsLongitude = null;
							}

						}
					} else if ("longitude".equals(parser.getName())) {
						// Mirror of the latitude branch, so the pair works in either tag order.
						parsLongitude = parser.nextText();
						if (parsLongitude != null && parsLongitude.length() > 0
								&& parseLatitude != null
								&& parseLatitude.length() > 0) {
							try {
								double flat = Double
										.parseDouble(parseLatitude);
								double flongit = Double
										.parseDouble(parsLongitude);
								m_maplocation.point = new GeoPoint(
										(int) (1e6 * flat),
										(int) (1e6 * flongit));
								parseLatitude = null;
								parsLongitude = null;
							} catch (NumberFormatException e) {
								parseLatitude = null;
								parsLongitude = null;
							}

						}
					} else if ("taobaocredit".equals(parser.getName())) {
						int taobaocredit = UiUtils.str2int(parser.nextText());
						if (attach != null) {
							attach.setTaobaocredit(taobaocredit);
						} else if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].setTaobaocredit(taobaocredit);
						}
					} else if ("type".equals(parser.getName())) {

						// A blog's value here is later replaced by m_blogType when "piaoInfo"
						// ends, while an attachment keeps what it read.
						int type = UiUtils.str2int(parser.nextText());
						if (attach != null) {
							attach.type = type;
						} else if (m_blogType > 0 && m_blogType <= 6) { // 只设置特殊类型
							BlogType[m_blogType].type = type;
						}
					} else if ("id".equals(parser.getName())) {
						String id = parser.nextText();
						if (attach != null) {
							attach.id = id;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].id = id;
						}
					} else if ("pubtime".equals(parser.getName())
							|| "created".equals(parser.getName())) {
						String pubtime = parser.nextText();
						if (attach != null) {
							attach.pubtime = pubtime;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].pubtime = pubtime;
						}
					} else if ("title".equals(parser.getName())) {
						String title = parser.nextText();
						if (attach != null) {
							attach.title = title;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].title = title;
						}
					} else if ("text".equals(parser.getName())) {
						String text = parser.nextText();
						if (attach != null) {
							attach.text = text;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].text = text;
						}
					} else if ("imageId".equals(parser.getName())) {
						String piclink = parser.nextText();
						String picUrl = UiUtils.buildPicLink(piclink, 4);
						// Links of length one or less are dropped.
						if (picUrl != null && picUrl.length() > 1) {
							if (attach != null) {

								attach.setImage(new Picture(picUrl, null));

							} else if (m_blogType == 5) {
								// 针对交友存在多图情况
								pic = new Picture();
								pic.picUrl = picUrl;
								picList.add(pic);
							} else if (m_blogType > 0 && m_blogType <= 6
									&& m_blogType != 5) {

								BlogType[m_blogType].setImage(new Picture(
										picUrl, null));
							}
						}

					} else if ("link".equals(parser.getName())) {
						String link = parser.nextText();
						if (attach != null) {
							attach.link = link;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].link = link;
						}
					} else if ("terminal".equals(parser.getName())) {
						String terminal = parser.nextText();
						if (attach != null) {
							attach.terminal = terminal;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].terminal = terminal;
						}
					} else if ("location".equals(parser.getName())) {

						String location = parser.nextText();
						if (attach != null) {
							attach.location = location;
						} else if (m_blogType > 0 && m_blogType <= 6) {
							BlogType[m_blogType].location = location;
						}
					} else if ("evaluatenum".equals(parser.getName())) {
						// Type 2 keeps the count as text, while types 3, 4 and 6 convert it to
						// int.
						if (m_blogType == 2) {
							((EvaluationBlog) BlogType[m_blogType]).evaluatenum = parser
									.nextText();
						} else if (m_blogType == 3) {
							((ConcessionsInfoBlog) BlogType[m_blogType]).evaluateNum = UiUtils.str2int(parser
									.nextText());
						} else if (m_blogType == 4) {
							((TravelBlog) BlogType[m_blogType]).evaluateNum = UiUtils.str2int(parser
									.nextText());
						} else if (m_blogType == 6) {
							((FreeBlog) BlogType[m_blogType]).evaluateNum = UiUtils.str2int(parser
									.nextText());
						}
					} else if ("goodnum".equals(parser.getName())) {
						if (m_blogType == 2) {
							((EvaluationBlog) BlogType[m_blogType]).good_num = parser
									.nextText();
						} else if (m_blogType == 5) {
							((BefriendBlog) BlogType[m_blogType]).goodNum = UiUtils.str2int(parser
									.nextText());
						}
					} else if ("badnum".equals(parser.getName())) {
						if (m_blogType == 2) {
							((EvaluationBlog) BlogType[m_blogType]).bad_num = parser
									.nextText();
						} else if (m_blogType == 5) {
							((BefriendBlog) BlogType[m_blogType]).badNum = UiUtils.str2int(parser
									.nextText());
						}

					} else if ("qq".equals(parser.getName())) {
						String qq = parser.nextText();
						// These two fields also accept slot 0, the plain BlogBase.
						if (m_blogType >= 0 && m_blogType <= 6) {
							BlogType[m_blogType].qq = qq;
						}
					} else if ("mobile".equals(parser.getName())) {
						String mobile = parser.nextText();
						if (m_blogType >= 0 && m_blogType <= 6) {
							BlogType[m_blogType].mobile = mobile;
						}
					}

					// The per-type checks below run after the shared chain on the same start tag.
					// When a shared tag already consumed its text, getName still returns that
					// tag's name, so none of these checks match it again.
					if (m_blogType == 1) {

						if ("inGroup".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).inGroup = parser
									.nextText();
						} else if ("groupid".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).groupid = parser
									.nextText();
						} else if ("destination".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).destination = parser
									.nextText();
						} else if ("maxnum".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).maxNum = UiUtils.str2int(parser
									.nextText());
						} else if ("overduetime".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).OverDueTime = parser
									.nextText();
						} else if ("enrollnum".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).enrollNum = UiUtils.str2int(parser
									.nextText());
						} else if ("commentCnt".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).commentNum = UiUtils.str2int(parser
									.nextText());
						} else if ("consultCnt".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).consultNum = UiUtils.str2int(parser
									.nextText());
						} else if ("groupType".equals(parser.getName())) {
							((OrganizedTourBlog) BlogType[m_blogType]).groupType = parser
									.nextText();
						}
					}

					if (m_blogType == 2) {

						if ("specialStar".equals(parser.getName())) {
							((EvaluationBlog) BlogType[m_blogType]).specialStar = parser
									.nextText();
						} else if ("specialTitle".equals(parser.getName())) {
							((EvaluationBlog) BlogType[m_blogType]).specialTitle = parser
									.nextText();
						} else if ("specialId".equals(parser.getName())) {
							((EvaluationBlog) BlogType[m_blogType]).specialId = parser
									.nextText();
						} else if ("ordinary_num".equals(parser.getName())) {
							((EvaluationBlog) BlogType[m_blogType]).ordinary_num = parser
									.nextText();
						}
					}

					// This block always ends with break, so the scene and mainType checks are
					// never reached for type 5; the breaks after city and education only leave
					// earlier.
					if (m_blogType == 5) {

						if ("age".equals(parser.getName())) {
							((BefriendBlog) BlogType[m_blogType]).age = UiUtils.str2int(parser
									.nextText());
						}
						if ("distance".equals(parser.getName())) {
							((BefriendBlog) BlogType[m_blogType]).distance = parser
									.nextText();
						}
						if ("city".equals(parser.getName())) {
							((BefriendBlog) BlogType[m_blogType]).city = parser
									.nextText();
							break;
						}
						if ("education".equals(parser.getName())) {
							((BefriendBlog) BlogType[m_blogType]).education = UiUtils.str2int(parser
									.nextText());
							break;
						}
						if ("salary".equals(parser.getName())) {
							((BefriendBlog) BlogType[m_blogType]).salary = UiUtils.str2int(parser
									.nextText());
						}
						break;
					}
					// Only travel blogs keep the scene; for other types the tag's text is skipped
					// and the case ends.
					if ("scene".equals(parser.getName())) {
						if (m_blogType == 4) {
							((TravelBlog) BlogType[m_blogType]).scene = parser
									.nextText();
						}
						break;
					}

					if ("mainType".equals(parser.getName())) {
						// Only type 3 keeps mainType.
						if (m_blogType == 3) {
							((ConcessionsInfoBlog) BlogType[m_blogType]).mainType = parser
									.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Clears the image picture when its tag closes; the copy already added to
					// picList stays.
					if ("imageId".equals(parser.getName())) {
						pic = null;
					}
					if ("attach".equals(parser.getName())) {
						// Closing the attachment returns routing to the blog or the item for the
						// tags that follow.
						attachList.add(attach);
						attach = null;
						break;
					}
					if ("piaoInfo".equals(parser.getName())) {
						// Slot 0 is accepted here too, so a type 0 blog still reaches the item
						// with its attachment list.
						if (m_blogType >= 0 && m_blogType < BlogType.length) {
							BlogType[m_blogType].attachList = attachList;
							if (m_blogType == 5) {
								((BefriendBlog) BlogType[m_blogType]).pictureList = picList;
							}
							BlogType[m_blogType].type = m_blogType;

							// The finished blog joins the enclosing item, and its slot is nulled
							// so the next "piaoInfo" must call initBlogType again.
							m_maplocation.blog = BlogType[m_blogType];
							BlogType[m_blogType] = null;
						}
						// Resetting the type and the list makes later tags of the item fall back
						// to item fields.
						m_blogType = -1;
						attachList = null;
						break;
					}
					if ("item".equals(parser.getName())) {

						// A match makes this item the user's own location, and its point is
						// published in SResources.
						String curUsername = SResources.CurUserName;
						String temUsername = m_maplocation.name;
						if (curUsername.equals(temUsername)) {
							SResources.m_userLocation = m_maplocation.point;
							m_curMaplocation = m_maplocation;
						}

						m_maplocationList.add(m_maplocation);
						m_maplocation = null;
					}
					break;
				default:
					break;
				}
				// Start tags already read through nextText stand at their end tag here, so next()
				// moves past that element.
				eventCode = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// The stream is closed here after success as well as after failure.
				xml.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return m_maplocationList;
	}

	/**
	 * Returns the matched item from the latest parse that had one, or null if none has matched
	 * since this parser was created.
	 */
	public MapLocation getCurMapLocation() {
		return m_curMaplocation;
	}

	/**
	 * Latitude or longitude text held until its partner tag arrives; cleared at each item start
	 * and after each pairing attempt.
	 */
	private String parseLatitude;
	private String parsLongitude;
}
