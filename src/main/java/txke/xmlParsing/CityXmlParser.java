/*
 * Builds a list of provinces, each holding its cities, from an XML stream in one pull-parser pass.
 * The province and city being built are kept as locals. A province or city start tag opens a new
 * object, and child tags fill the open one. The matching end tag attaches a finished city to its
 * province, or a finished province to the result list.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import txke.entity.City;
import txke.entity.Province;
import txke.tools.UiUtils;

public class CityXmlParser {

    public ArrayList<Province> parser(InputStream inputStream) throws Exception {
        ArrayList<Province> provincelist = null;
        Province province = null;
        City city = null;

        XmlPullParser xmlpull = Xml.newPullParser();
        xmlpull.setInput(inputStream, "utf-8");

        int eventCode = xmlpull.getEventType();
        while (true) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:
                    provincelist = new ArrayList<Province>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("province".equals(xmlpull.getName())) {
                        province = new Province();
                    } else if ("name".equals(xmlpull.getName())) {
                        // A name tag goes to the open city if there is one, otherwise to the open
                        // province. For example,
                        // <province><name>A</name><city><name>B</name></city></province> gives
                        // province A holding city B, because city is set back to null at each city
                        // end tag.
                        if (city != null) {
                            city.name = xmlpull.nextText();
                        } else if (province != null) {
                            province.name = xmlpull.nextText();
                        }
                    } else if ("city".equals(xmlpull.getName())) {
                        city = new City();
                    } else if ("id".equals(xmlpull.getName()) && city != null) {
                        city.id = UiUtils.str2int(xmlpull.nextText());
                    } else if ("lon".equals(xmlpull.getName()) && city != null) {
                        city.longitude = UiUtils.str2double(xmlpull.nextText());
                    } else if ("lat".equals(xmlpull.getName()) && city != null) {
                        city.latitude = UiUtils.str2double(xmlpull.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Clearing city after attaching it sends any later name tags back to the
                    // enclosing province.
                    if ("city".equals(xmlpull.getName()) && province !=null) {
                        province.cityList.add(city);
                        city = null;
                    } else if ("province".equals(xmlpull.getName()) && province != null) {
                        provincelist.add(province);
                        province = null;
                    }
                    break;
            }
            // The END_DOCUMENT check comes after the switch, so the loop stops without calling
            // next past the end of the document.
            if (XmlPullParser.END_DOCUMENT == eventCode) {
                break;
            }
            eventCode = xmlpull.next();
        }
        return provincelist;
    }
}
