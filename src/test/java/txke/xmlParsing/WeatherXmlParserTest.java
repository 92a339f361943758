/*
 * Feeds WeatherXmlParser a weathers document holding two weather entries and checks that each
 * entry gets its location, current conditions, update time and per-day forecasts. The first entry
 * is full, with two days whose parts are built from one template. The second has only a city, so
 * the count must include sparse entries too.
 */
package txke.xmlParsing;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import txke.weather.TDayWeather;
import txke.weather.TWeather;
import txke.weather.TWeatherList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherXmlParserTest {

	/**
	 * Template for one half-day part of a forecast day: %s is "d" or "n", %d the icon and the last
	 * %s the weather text, with a fixed wind.
	 */
	private static final String PART = "<part p=\"%s\"><icon>%d</icon><t>%s</t><wind>北风3级</wind></part>";

	@Test
	public void fillsLocationCurrentAndDaysOfEachWeather() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weathers><weather>"
				+ "<loc id=\"101010100\"><dnam>北京</dnam><sunr>6:10</sunr></loc>"
				+ "<cc><t>阴</t><icon>26</icon><tmp>12</tmp></cc>"
				+ "<dayf><lsup>10/14 8:00</lsup>"
				+ "<day d=\"14\" t=\"Sat\" dt=\"Oct 14\"><hi>20</hi><low>9</low><sunr>6:11</sunr>"
				+ String.format(PART, "d", 30, "晴") + String.format(PART, "n", 33, "多云") + "</day>"
				+ "<day d=\"15\" t=\"Sun\"><hi>18</hi><low>7</low>"
				+ String.format(PART, "d", 11, "小雨") + "</day>"
				+ "</dayf></weather><weather><loc><dnam>上海</dnam></loc></weather></weathers>";
		TWeatherList list = new WeatherXmlParser().loadWeatherList(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		assertEquals(2, list.count());
		TWeather w = list.getWeather(0);
		assertEquals("北京", w.iLoc.city);
		assertEquals("6:10", w.iLoc.sunr);
		assertEquals("阴", w.iCc.tianqi);
		assertEquals(26, w.iCc.icon);
		assertEquals("10/14 8:00", w.lsup);
		// dayArray follows the order of the day elements, so index 0 is the day with d="14".
		TDayWeather today = w.dayArray[0];
		// The d attribute is expected as an int day of month, while hi and low stay the strings
		// given.
		assertEquals(14, today.d);
		assertEquals("20", today.hi);
		assertEquals("9", today.low);
		assertEquals("6:11", today.sunr);
		// The day fields come from the part with p="d" (icon 30, 晴) and the night fields from
		// p="n" (icon 33, 多云).
		assertEquals(30, today.dIcon);
		assertEquals("晴", today.dTianqi);
		assertEquals(33, today.nIcon);
		assertEquals("多云", today.nTianqi);
		assertEquals("北风3级", today.nWind);
		// The second day has only a day part, which must still fill its day icon, 11.
		assertEquals("18", w.dayArray[1].hi);
		assertEquals(11, w.dayArray[1].dIcon);
		assertEquals("上海", list.getWeather(1).iLoc.city);
	}
}
