/*
 * Parses activity XML (text or stream) into a Huodong entity with the Android pull parser. The
 * string overload encodes the text as UTF-8 bytes and passes them to the stream overload. The
 * stream overload walks the parse events and keeps the entity being built, the open select list,
 * the open award list and the current award in instance fields. Where a title tag's value goes
 * depends on which of those is open. Because the fields hold parse state, calls on one instance
 * must not overlap.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.Award;
import txke.entity.Huodong;
import txke.tools.UiUtils;

/**
 * 活动实体解析
 */
public class HuodongXmlParser {

    private Huodong mHuodong;
    /**
     * Non-null only between select start and end tags; while it is open, every title becomes an
     * option in it.
     */
    private ArrayList<String> mSelectList;
    private ArrayList<Award> mAwardList;
    /**
     * Current award between item tags; it takes title, rate and url, and is cleared once added to
     * the award list.
     */
    private Award mAward;

    /**
     * Null or empty text returns null; if UTF-8 encoding fails, the stream stays null and the
     * result is null too.
     */
    public Huodong getHuodong(String str) {
        Huodong huodong = null;
        if (str == null || str.length() < 1)
            return null;
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (stream != null)
            huodong = getHuodong(stream);
        return huodong;
    }
    /**
     * Returns null on any parse or read error, otherwise the entity built from START_DOCUMENT
     * onward.
     */
    public Huodong getHuodong(InputStream input) {
        Log.e("TBulletin", "read xml....");

        // pull解析器
        XmlPullParser parser = Xml.newPullParser();

        try {
            // 初始化
            parser.setInput(input, "UTF-8");
            // 解析的事件节点
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Resets all state so leftovers from an earlier call cannot leak into this
                        // parse.
                        mHuodong = new Huodong();
                        mSelectList = null;
                        mAwardList = null;
                        mAward = null;
                        break;
                    case XmlPullParser.START_TAG:// 开始节点
                        // An open select list wins over the current award. For example,
                        // <select><title>A</title></select> adds A as an option, while
                        // <item><title>B</title></item> sets the award title.
                        if ("title".equals(parser.getName())) {
                            // nextText moves the parser to this tag's end, so the END_TAG case is
                            // never reached for text tags like this one.
                            String title = parser.nextText();
                            if (mSelectList != null)
                                mSelectList.add(title);
                            else if (mAward != null)
                                mAward.title = title;
                            else
                                mHuodong.setTitle(title);
                        }
                        if ("subtitle".equals(parser.getName()) && mHuodong != null) {
                            String st = parser.nextText();
                            mHuodong.setSubTitle(st);
                        }
                        if ("content".equals(parser.getName()) && mHuodong != null) {
                            String content = parser.nextText();
                            mHuodong.setContent(content);
                        }
                        if ("due_time".equals(parser.getName()) && mHuodong != null) {
                            String dt = parser.nextText();
                            long dueTime = UiUtils.str2long(dt);
                            mHuodong.setDueTime(dueTime);
                        }
                        if ("rule".equals(parser.getName()) && mHuodong != null) {
                            String rule = parser.nextText();
                            // Each rule tag appends another rule rather than replacing the last.
                            mHuodong.addRule(rule);
                        }
                        if ("select".equals(parser.getName()))
                            mSelectList = new ArrayList<String>();
                        if ("list".equals(parser.getName()))
                            mAwardList = new ArrayList<Award>();
                        // An item outside a list tag is never stored, because the end-tag branch
                        // below needs both an award and a list.
                        if ("item".equals(parser.getName()))
                            mAward = new Award();
                        if ("rate".equals(parser.getName())) {
                            if (mAward != null)
                                mAward.rate = parser.nextText();
                        }
                        if ("url".equals(parser.getName()) && mAward != null) {
                            mAward.url = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:// 结束节点
                        // After the award is added, later titles go to the entity again.
                        if ("item".equals(parser.getName())) {
                            if (mAward != null && mAwardList != null) {
                                mAwardList.add(mAward);
                                mAward = null;
                            }
                        }
                        // A list end tag with no matching start hands a null list to the entity.
                        if ("list".equals(parser.getName()) && mHuodong != null) {
                            mHuodong.setAwardList(mAwardList);
                            mAwardList = null;
                        }
                        if ("select".equals(parser.getName()) && mHuodong != null) {
                            mHuodong.setSelectList(mSelectList);
                            mSelectList = null;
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
                // Runs on success and on failure, so the caller's stream is always closed here.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mHuodong;
    }

}
