/*
 * Turns XML user records into Contact objects using two pull-parser routines that share the same
 * tag-to-field mapping. ReadContact collects every item element into a list, adding each contact
 * when its item end tag closes. parseSingleContact returns the object built from a user element
 * and ignores end tags. Numeric fields go through UiUtils.str2int, and an avatar is set only when
 * UiUtils.buildPicLink gives a non-null link. Neither method closes the stream, and parser or I/O
 * errors propagate to the caller.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import txke.entity.Contact;
import txke.entity.Picture;
import txke.tools.UiUtils;

public class ContactXmlParser {

    /**
     * A fresh input starts at START_DOCUMENT, so the list is created at once, and a document
     * without item elements returns an empty list.
     */
    public List<Contact> ReadContact(InputStream inputStream) throws Exception {
        List<Contact> contactlist = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();

        xmlPullParser.setInput(inputStream, "utf-8");
        int eventcode = xmlPullParser.getEventType();
        Contact person = null;
        while(eventcode!=XmlPullParser.END_DOCUMENT){
            switch(eventcode)
            {
                case XmlPullParser.START_DOCUMENT:
                    contactlist = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if("item".equals(xmlPullParser.getName())){
                        person = new Contact();
                    }else{
                        // Child tags are ignored until an item start tag has opened a contact, so
                        // fields outside any item are dropped; tags with other names are skipped
                        // as well.
                        if (null != person) {
                            if ("username".equals(xmlPullParser.getName())) {
                                person.setName(xmlPullParser.nextText());
                            } else if ("nickname".equals(xmlPullParser.getName())) {
                                person.setNickname(xmlPullParser.nextText());
                            } else if ("avatarId".equals(xmlPullParser.getName())) {
                                // The avatar id text is converted to a link; when buildPicLink
                                // returns null, setAvatar is simply not called for this contact.
                                String picum = xmlPullParser.nextText();
                                String urlLink = UiUtils.buildPicLink(picum, 1);
                                if (urlLink!=null)
                                    person.setAvatar(new Picture(urlLink, null));
                            } else if ("star".equals(xmlPullParser.getName())) {
                                person.setLevel(xmlPullParser.nextText());
                            } else if ("authorized".equals(xmlPullParser.getName())) {
                                // authorized and the count fields are parsed with UiUtils.str2int,
                                // so its handling of blank or non-numeric text decides the stored
                                // value.
                                person.setAuthorized(UiUtils.str2int(xmlPullParser.nextText()));
                            } else if ("piaoCnt".equals(xmlPullParser.getName())) {
                                person.setPiaoCount(UiUtils.str2int(xmlPullParser.nextText()));
                            } else if ("newPiaoCnt".equals(xmlPullParser.getName())) {
                                person.setNewPiaoCount(UiUtils.str2int(xmlPullParser.nextText()));
                            } else if ("fanCnt".equals(xmlPullParser.getName())) {
                                person.setFanCount(UiUtils.str2int(xmlPullParser.nextText()));
                            } else if ("followCnt".equals(xmlPullParser.getName())) {
                                person.setAttentionCount(UiUtils.str2int(xmlPullParser.nextText()));
                            } else if ("note".equals(xmlPullParser.getName())) {
                                person.note = xmlPullParser.nextText();
                            }
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // A contact enters the list only at its item end tag, and person is then
                    // cleared so later child tags stay unattached until the next item. nextText
                    // consumes each child's own end tag, so only element end tags such as item
                    // reach this case.
                    if("item".equals(xmlPullParser.getName()) && person!= null){
                        contactlist.add(person);
                        person = null;
                    }
                    break;
            }
            eventcode = xmlPullParser.next();
        }
        return contactlist;
    }

    /**
     * There is no end-tag handling, so each user start tag replaces the contact. With several user
     * elements, the last one is returned, filled by the tags that follow it. The result is null
     * when no user element appears.
     */
    public Contact parseSingleContact(InputStream inputStream) throws Exception {
        Contact contact = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();

        xmlPullParser.setInput(inputStream, "utf-8");
        int eventcode = xmlPullParser.getEventType();
        while(eventcode!=XmlPullParser.END_DOCUMENT){
            switch(eventcode)
            {
                case XmlPullParser.START_TAG:
                    if("user".equals(xmlPullParser.getName())){
                        contact = new Contact();
                    }else{
                        if ("username".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setName(xmlPullParser.nextText());
                        } else if ("nickname".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setNickname(xmlPullParser.nextText());
                        } else if ("avatarId".equals(xmlPullParser.getName()) && contact != null) {
                            String picum = xmlPullParser.nextText();
                            String urlLink = UiUtils.buildPicLink(picum, 1);
                            if (urlLink!=null)
                                contact.setAvatar(new Picture(urlLink, null));
                        } else if ("star".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setLevel(xmlPullParser.nextText());
                        } else if ("authorized".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setAuthorized(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("piaoCnt".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setPiaoCount(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("newPiaoCnt".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setNewPiaoCount(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("fanCnt".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setFanCount(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("followCnt".equals(xmlPullParser.getName()) && contact != null) {
                            contact.setAttentionCount(UiUtils.str2int(xmlPullParser.nextText()));
                        } else if ("note".equals(xmlPullParser.getName()) && contact != null) {
                            contact.note = xmlPullParser.nextText();
                        } else if ("followed".equals(xmlPullParser.getName()) && contact != null) {
                            contact.isFollow = UiUtils.str2int(xmlPullParser.nextText());
                        }
                    }
                    break;
            }
            eventcode = xmlPullParser.next();
        }
        return contact;
    }

}
