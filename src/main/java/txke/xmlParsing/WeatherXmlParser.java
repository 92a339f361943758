package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.tools.UiUtils;
import txke.weather.TCC;
import txke.weather.TDayWeather;
import txke.weather.TLoc;
import txke.weather.TWeather;
import txke.weather.TWeatherList;

/**
 * Reads weather replies laid out like the weather.com feed. Each weather element (the root, or
 * several under any root) becomes one TWeather:
 * <pre>
 * &lt;weather&gt;
 *   &lt;loc id="101010100"&gt;&lt;dnam&gt;北京&lt;/dnam&gt;&lt;tm&gt;..&lt;/tm&gt;&lt;zone&gt;8&lt;/zone&gt;&lt;sunr&gt;..&lt;/sunr&gt;&lt;suns&gt;..&lt;/suns&gt;&lt;/loc&gt;
 *   &lt;cc&gt;&lt;lsup/&gt;&lt;tmp/&gt;&lt;flik/&gt;&lt;t&gt;多云&lt;/t&gt;&lt;icon&gt;26&lt;/icon&gt;&lt;bar/&gt;&lt;wind/&gt;&lt;hmid/&gt;&lt;vis/&gt;&lt;uv/&gt;&lt;/cc&gt;
 *   &lt;dayf&gt;
 *     &lt;lsup&gt;..&lt;/lsup&gt;
 *     &lt;day d="14" t="Sat" dt="Oct 14"&gt;
 *       &lt;hi&gt;20&lt;/hi&gt;&lt;low&gt;9&lt;/low&gt;&lt;sunr/&gt;&lt;suns/&gt;
 *       &lt;part p="d"&gt;&lt;icon&gt;30&lt;/icon&gt;&lt;t&gt;晴&lt;/t&gt;&lt;wind/&gt;&lt;bt/&gt;&lt;hmid/&gt;&lt;ppcp/&gt;&lt;/part&gt;
 *       &lt;part p="n"&gt;..the same children..&lt;/part&gt;
 *     &lt;/day&gt;
 *   &lt;/dayf&gt;
 * &lt;/weather&gt;
 * </pre>
 * dnam fills TLoc.city, tm TLoc.time, t the weather text and icon the icon code (0 to 47); the
 * dayf lsup goes to TWeather.lsup. The first four day elements fill dayArray in order, later ones
 * are skipped. Values are plain text; d and the icons go through str2int.
 */
public class WeatherXmlParser {

	/**
	 * Returns the weathers in document order, empty when the reply has no weather element. The
	 * stream is always closed.
	 */
	public TWeatherList loadWeatherList(InputStream inStream) throws IOException,
			XmlPullParserException {
		Log.e("Weather", "read xml....");
		TWeatherList list = new TWeatherList();
		TWeather weather = null;
		TDayWeather day = null;
		int dayCount = 0;
		// "loc", "cc", "dayf", "day", or the p attribute of a part ("d" or "n").
		String section = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if ("weather".equals(name)) {
						weather = new TWeather();
						dayCount = 0;
					} else if (weather == null) {
						// Tags outside a weather element are skipped.
					} else if ("loc".equals(name) || "cc".equals(name) || "dayf".equals(name)) {
						section = name;
						if ("loc".equals(name)) {
							weather.iLoc.id = parser.getAttributeValue(null, "id");
						}
					} else if ("day".equals(name)) {
						section = "day";
						day = dayCount < weather.dayArray.length ? weather.dayArray[dayCount] : null;
						dayCount++;
						if (day != null) {
							day.d = UiUtils.str2int(parser.getAttributeValue(null, "d"));
							day.t = parser.getAttributeValue(null, "t");
							day.dt = parser.getAttributeValue(null, "dt");
						}
					} else if ("part".equals(name)) {
						section = parser.getAttributeValue(null, "p");
					} else if ("loc".equals(section)) {
						readLoc(weather.iLoc, name, parser);
					} else if ("cc".equals(section)) {
						readCc(weather.iCc, name, parser);
					} else if ("dayf".equals(section) && "lsup".equals(name)) {
						weather.lsup = parser.nextText();
					} else if (day != null && "day".equals(section)) {
						readDay(day, name, parser);
					} else if (day != null && ("d".equals(section) || "n".equals(section))) {
						readPart(day, "n".equals(section), name, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("weather".equals(name) && weather != null) {
						list.addWeather(weather);
						weather = null;
					} else if ("part".equals(name)) {
						section = "day";
					} else if ("day".equals(name)) {
						section = "dayf";
						day = null;
					} else if ("loc".equals(name) || "cc".equals(name) || "dayf".equals(name)) {
						section = null;
					}
				}
				eventType = parser.next();
			}
		} finally {
			inStream.close();
		}
		return list;
	}

	private void readLoc(TLoc loc, String name, XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if ("dnam".equals(name)) {
			loc.city = parser.nextText();
		} else if ("tm".equals(name)) {
			loc.time = parser.nextText();
		} else if ("zone".equals(name)) {
			loc.zone = parser.nextText();
		} else if ("sunr".equals(name)) {
			loc.sunr = parser.nextText();
		} else if ("suns".equals(name)) {
			loc.suns = parser.nextText();
		}
	}

	private void readCc(TCC cc, String name, XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if ("lsup".equals(name)) {
			cc.lsup = parser.nextText();
		} else if ("tmp".equals(name)) {
			cc.tmp = parser.nextText();
		} else if ("flik".equals(name)) {
			cc.flik = parser.nextText();
		} else if ("t".equals(name)) {
			cc.tianqi = parser.nextText();
		} else if ("icon".equals(name)) {
			cc.icon = UiUtils.str2int(parser.nextText());
		} else if ("bar".equals(name)) {
			cc.bar = parser.nextText();
		} else if ("wind".equals(name)) {
			cc.wind = parser.nextText();
		} else if ("hmid".equals(name)) {
			cc.hmid = parser.nextText();
		} else if ("vis".equals(name)) {
			cc.vis = parser.nextText();
		} else if ("uv".equals(name)) {
			cc.uv = parser.nextText();
		}
	}

	private void readDay(TDayWeather day, String name, XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if ("hi".equals(name)) {
			day.hi = parser.nextText();
		} else if ("low".equals(name)) {
			day.low = parser.nextText();
		} else if ("sunr".equals(name)) {
			day.sunr = parser.nextText();
		} else if ("suns".equals(name)) {
			day.suns = parser.nextText();
		}
	}

	/**
	 * Fills the d-prefixed fields for the day part, the n-prefixed ones for the night part.
	 */
	private void readPart(TDayWeather day, boolean night, String name, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		if ("icon".equals(name)) {
			int icon = UiUtils.str2int(parser.nextText());
			if (night) day.nIcon = icon; else day.dIcon = icon;
		} else if ("t".equals(name)) {
			String text = parser.nextText();
			if (night) day.nTianqi = text; else day.dTianqi = text;
		} else if ("wind".equals(name)) {
			String text = parser.nextText();
			if (night) day.nWind = text; else day.dWind = text;
		} else if ("bt".equals(name)) {
			String text = parser.nextText();
			if (night) day.nBt = text; else day.dBt = text;
		} else if ("hmid".equals(name)) {
			String text = parser.nextText();
			if (night) day.nHmid = text; else day.dHmid = text;
		} else if ("ppcp".equals(name)) {
			String text = parser.nextText();
			if (night) day.nPpcp = text; else day.dPpcp = text;
		}
	}
}
