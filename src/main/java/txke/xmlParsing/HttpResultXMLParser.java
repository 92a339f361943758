package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.HttpResult;
import txke.tools.UiUtils;

/**
 * Reads the server's reply to a write (follow, unfollow, delete), which has this form:
 * <pre>
 * &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;info&gt;text&lt;/info&gt;&lt;/result&gt;
 * </pre>
 * code 0 means success; info is the text shown to the user.
 */
public class HttpResultXMLParser {

	/**
	 * Returns null on an XML or I/O error, or when the reply has no result element. A result
	 * without a numeric code reads as code 0. The stream is always closed.
	 */
	public HttpResult getHttpResult(InputStream inStream) {
		Log.e("HttpResult", "read xml....");
		HttpResult result = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("result".equals(parser.getName())) {
						result = new HttpResult();
					} else if ("code".equals(parser.getName()) && result != null) {
						result.setResultCode(UiUtils.str2int(parser.nextText()));
					} else if ("info".equals(parser.getName()) && result != null) {
						result.setResultInfo(parser.nextText());
					}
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
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
