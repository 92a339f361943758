/*
 * Reads dynamic messages from XML into DynamicMSG objects, one per item element, copying each
 * known child tag's text through its matching setter. The list and the message being built are
 * instance fields, so one parser object carries them between calls. msgList is recreated at each
 * document start, and msg is cleared after each item is added. Parse errors are printed and give a
 * null result, and the stream is closed in a finally block.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.DynamicMSG;

public class DynamicMsgXmlParser {
    private List<DynamicMSG> msgList;
    private DynamicMSG msg;


    /**
     * Returns the list on reaching END_DOCUMENT; the return inside try still runs the finally
     * block, so the stream is closed before the list goes back to the caller.
     */
    public  List<DynamicMSG> getNewMsg(InputStream inputStream) {

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        msgList = new ArrayList<DynamicMSG>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("item".equals(parser.getName()))
                        {
                            msg = new DynamicMSG();
                        } else if ("nickname".equals(parser.getName())) {
                            msg.setNickname(parser.nextText());
                        } else if ("sell_name".equals(parser.getName())) {
                            msg.setSellname(parser.nextText());
                        } else if ("sell_id".equals(parser.getName())) {
                            msg.setSell_id(parser.nextText());
                        } else if ("time".equals(parser.getName())) {
                            msg.setTime(parser.nextText());
                        } else if ("info".equals(parser.getName())) {
                            msg.setInfo(parser.nextText());
                        } else if ("link".equals(parser.getName())) {
                            msg.setLink(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Adding only when msg is non-null keeps a stray item end tag from
                        // inserting null.
                        if ("item".equals(parser.getName()) && msg != null) {

                            msgList.add(msg);

                            msg = null;

                        }
                        break;

                }

                eventType = parser.next();

            }
            return  msgList;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  null;
    }
}
