/*
 * Reads user records from a UTF-8 XML stream with an Android pull parser and turns them into
 * TUserInfo objects, either a single one or a list. Each start tag is matched by name, and a child
 * tag's text is copied into the record currently held in the user field. getUserInfolist also
 * reacts to the closing user tag by moving the record into userList. Both methods close the stream
 * in every case and return null if parsing or reading fails.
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
import txke.entity.TUserInfo;
import txke.tools.UiUtils;

public class UserInfoXmlParser {
	/**
	 * Record being filled at the moment; child tags are ignored while it is null, and both methods
	 * reuse this one field.
	 */
	private TUserInfo user;
	/**
	 * Rebuilt at START_DOCUMENT by getUserInfolist and returned from it; getUserInfo does not
	 * touch it.
	 */
	private List<TUserInfo> userList;

	/**
	 * No closing tag is handled here, so every user start tag replaces the field and the last user
	 * element in the stream is the one returned.
	 */
	public TUserInfo getUserInfo(InputStream is) {
		Log.e("User", "read xml....");

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(is, "UTF-8"); // 设置输入流
																	// 并指明编码方式

			int eventType = parser.getEventType();
			// Each pass handles the current event and then calls next(); events other than
			// START_TAG fall through the switch without effect.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Matched by tag name only, so a user element at any depth starts a fresh
					// record and drops fields set on the previous one.
					if ("user".equals(parser.getName())) {
						user = new TUserInfo();
					} else if ("username".equals(parser.getName())
							&& user != null) {
						// nextText() returns the element's text and leaves the parser on its
						// END_TAG, so the next() at the bottom of the loop steps past that
						// END_TAG.
						user.setUsername(new String(parser.nextText()));
					} else if ("nickname".equals(parser.getName())
							&& user != null) {
						user.setNickname(new String(parser.nextText()));
					} else if ("mobile".equals(parser.getName()) && user != null) {
						user.setMobile(new String(parser.nextText()));
					} else if ("gender".equals(parser.getName()) && user != null) {
						user.setGender(new String(parser.nextText()));
					} else if ("birthday".equals(parser.getName())
							&& user != null) {
						user.setBirthday(new String(parser.nextText()));
					} else if ("city".equals(parser.getName()) && user != null) {
						user.setCity(new String(parser.nextText()));
					} else if ("credit".equals(parser.getName()) && user != null) {
						// credit, taobaocredit and complete are numeric fields, so their text goes
						// through UiUtils.str2int; the other fields keep the raw string.
						user.setCredit(UiUtils.str2int(parser.nextText()));
					} else if ("taobaocredit".equals(parser.getName())
							&& user != null) {
						user.setTaobaocredit(UiUtils.str2int(parser.nextText()));
					} else if ("email".equals(parser.getName()) && user != null) {
						user.setEmail(new String(parser.nextText()));
					} else if ("note".equals(parser.getName()) && user != null) {
						user.setNote(new String(parser.nextText()));
					} else if ("password".equals(parser.getName())
							&& user != null) {
						user.setPassword(parser.nextText());
					} else if ("id".equals(parser.getName()) && user != null) {
						user.setId(parser.nextText());
					} else if ("score".equals(parser.getName()) && user != null) {
						user.setScore(parser.nextText());
					} else if ("level".equals(parser.getName()) && user != null) {
						user.setLevel(parser.nextText());
					} else if ("faith".equals(parser.getName()) && user != null) {
						user.setFaith(parser.nextText());
					} else if ("complete".equals(parser.getName())
							&& user != null) {
						user.setComplete(UiUtils.str2int(parser.nextText()));
					} else if ("lianghao".equals(parser.getName())
							&& user != null) {
						user.setLianghao(parser.nextText());
					} else if ("city".equals(parser.getName()) && user != null) {
						user.setCity(parser.nextText());
					} else if ("avatarId".equals(parser.getName())
							&& user != null) {
						// The avatarId text is passed with argument 1 to build a picture link; the
						// avatar is set only when the result is non-null and longer than one
						// character.
						String url = UiUtils.buildPicLink(parser.nextText(), 1); 
						if(url != null && url.length() > 1)
							user.setAvatar(new Picture(url,null));
					} else if ("regdate".equals(parser.getName())
							&& user != null) {
						user.setRegdate(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs on the success path and on both early returns, so the
			// caller's stream is always closed here.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null if no user tag was seen in this call and the field was still null from before.
		return user;
	}

	/**
	 * 解析输入流 得到User对象集合
	 */
	public List<TUserInfo> getUserInfolist(InputStream is) {
		// Uses the same tag handling as getUserInfo, except that the avatar tag name here is
		// avatar, and it adds list building around it.
		Log.e("User", "read xml....");

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(is, "UTF-8"); // 设置输入流
																	// 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// getEventType() reports START_DOCUMENT first, so each call starts a fresh empty
				// list before any tag is read.
				case XmlPullParser.START_DOCUMENT:
					userList = new ArrayList<TUserInfo>();
					break;
				case XmlPullParser.START_TAG:
					if ("user".equals(parser.getName())) {
						user = new TUserInfo();
					} else if ("username".equals(parser.getName())
							&& user != null) {
						user.setUsername(new String(parser.nextText()));
					} else if ("nickname".equals(parser.getName())
							&& user != null) {
						user.setNickname(new String(parser.nextText()));
					} else if ("mobile".equals(parser.getName()) && user != null) {
						user.setMobile(new String(parser.nextText()));
					} else if ("gender".equals(parser.getName()) && user != null) {
						user.setGender(new String(parser.nextText()));
					} else if ("birthday".equals(parser.getName())
							&& user != null) {
						user.setBirthday(new String(parser.nextText()));
					} else if ("city".equals(parser.getName()) && user != null) {
						user.setCity(new String(parser.nextText()));
					} else if ("credit".equals(parser.getName()) && user != null) {
						user.setCredit(UiUtils.str2int(parser.nextText()));
					} else if ("taobaocredit".equals(parser.getName())
							&& user != null) {
						user.setTaobaocredit(UiUtils.str2int(parser.nextText()));
					} else if ("email".equals(parser.getName()) && user != null) {
						user.setEmail(new String(parser.nextText()));
					} else if ("note".equals(parser.getName()) && user != null) {
						user.setNote(new String(parser.nextText()));
					} else if ("password".equals(parser.getName())
							&& user != null) {
						user.setPassword(parser.nextText());
					} else if ("id".equals(parser.getName()) && user != null) {
						user.setId(parser.nextText());
					} else if ("score".equals(parser.getName()) && user != null) {
						user.setScore(parser.nextText());
					} else if ("level".equals(parser.getName()) && user != null) {
						user.setLevel(parser.nextText());
					} else if ("faith".equals(parser.getName()) && user != null) {
						user.setFaith(parser.nextText());
					} else if ("complete".equals(parser.getName())
							&& user != null) {
						user.setComplete(UiUtils.str2int(parser.nextText()));
					} else if ("lianghao".equals(parser.getName())
							&& user != null) {
						user.setLianghao(parser.nextText());
					} else if ("city".equals(parser.getName()) && user != null) {
						user.setCity(parser.nextText());
					} else if ("avatar".equals(parser.getName())
							&& user != null) {
						String url = UiUtils.buildPicLink(parser.nextText(), 1);
						if(url != null && url.length() > 1)
							user.setAvatar(new Picture(url,null)); 
					} else if ("regdate".equals(parser.getName())
							&& user != null) {
						user.setRegdate(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// END_TAG events for child fields are skipped, because nextText() already
					// consumed them, so only a closing user tag reaches this check.
					if ("user".equals(parser.getName()) && user != null) {
						userList.add(user);
						// Clearing the field stops child tags between user elements from writing
						// into a record that is already in the list.
						user = null;
					}
					break;
				}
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
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A well-formed document with no user element gives an empty list, not null.
		return userList;
	}

}
