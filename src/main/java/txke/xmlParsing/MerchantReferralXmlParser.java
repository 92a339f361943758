/*
 * Turns a pull-parsed XML stream into one MerchantReferralList. Attributes of the list element
 * fill the header fields, and each item element becomes a MerchantReferral whose child elements'
 * text sets its fields. Finished items collect in an instance list, which is copied into the
 * result's merchants when the list element closes. The stream is closed before returning whether
 * parsing succeeds or fails, and a parse or I/O error returns null instead of a partial result.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.MerchantReferral;
import txke.entity.MerchantReferralList;
import txke.entity.Picture;
import txke.tools.UiUtils;

public class MerchantReferralXmlParser {

    private MerchantReferral merchantReferral;
    /**
     * Holds the items completed so far. It is replaced with a fresh list at the start of every
     * parse, so items from an earlier call on this instance do not carry into the next result.
     */
    private List<MerchantReferral> merchantReferralList;

    public MerchantReferralList getMerchantReferral(InputStream in) {
        XmlPullParser parser;
        parser = Xml.newPullParser();
        MerchantReferralList merchantlist = null;
        try {
            parser.setInput(in, "UTF-8");
            // Right after setInput the event is START_DOCUMENT, so the first pass of the loop
            // creates the result and the item list before any tag is handled.
            int eventCode = parser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT: {
                        merchantlist = new MerchantReferralList();
                        merchantReferralList = new ArrayList<>();
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        if ("list".equals(parser.getName())) {
                            merchantlist.setTitle(parser.getAttributeValue(null, "title"));
                            merchantlist.setSubtitle(parser.getAttributeValue(null, "subtitle"));
                            // getAttributeValue returns null when an attribute is absent, and that
                            // null is passed straight to str2int, as it is for totalpage.
                            int page = UiUtils.str2int(parser.getAttributeValue(null, "page"));
                            merchantlist.setPage(page);
                            int totalpage = UiUtils.str2int(parser.getAttributeValue(null, "totalpage"));
                            merchantlist.setTotalpage(totalpage);
                        } else if ("item".equals(parser.getName())) {
                            merchantReferral = new MerchantReferral();
                        } else if ("title".equals(parser.getName())) {
                            // nextText reads the element's text and leaves the parser on that
                            // element's end tag. The following next() then moves past it, so the
                            // END_TAG branch only sees item and list closing.
                            merchantReferral.setTitle(parser.nextText());
                        } else if ("pic_link".equals(parser.getName())) {
                            // The raw text is turned into a full link by buildPicLink and wrapped
                            // in a Picture whose second value is null.
                            String piclink = UiUtils.buildPicLink(parser.nextText(), 5);
                            merchantReferral.setPic(new Picture(piclink, null));
                        } else if ("taobaolink".equals(parser.getName())) {
                            merchantReferral.setTaobaolink(parser.nextText());
                        } else if ("price".equals(parser.getName())) {
                            merchantReferral.setPrice(parser.nextText());
                        } else if ("txkcredit".equals(parser.getName())) {
                            merchantReferral.setTxkcredit(parser.nextText());
                        } else if ("taobaocredit".equals(parser.getName())) {
                            merchantReferral.setTaobaocredit(parser.nextText());
                        } else if ("type".equals(parser.getName())) {
                            merchantReferral.setType(parser.nextText());
                        } else if ("volume".equals(parser.getName())) {
                            merchantReferral.setVolume(parser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if ("item".equals(parser.getName()) && merchantReferral != null) {
                            merchantReferralList.add(merchantReferral);
                            merchantReferral = null;
                        } else if ("list".equals(parser.getName()) && merchantReferralList != null) {
                            (merchantlist.getMerchants()).addAll(merchantReferralList);
                        }
                        break;
                    }
                }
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
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return merchantlist;
    }

}
