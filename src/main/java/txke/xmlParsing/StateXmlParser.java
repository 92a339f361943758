/*
 * Reads a user state (username, condition code, city) from XML into a TState and writes one back
 * out with XmlSerializer. The reader and writer share the spelling "conditon" for the condition
 * element, so both must change together.
 */
package txke.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import txke.entity.TState;
import txke.tools.UiUtils;

public class StateXmlParser {
	
	/**
	 * Set at START_DOCUMENT; the non-null checks below keep tags from being applied before that.
	 */
	private TState state;
	
	/**
	 * Returns the parsed state, or null on a parse or read error; the stream is closed on all
	 * paths.
	 */
	public TState getState(InputStream inStream){
		Log.e("State", "read xml....");
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流，并指定编码方式
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			// 一直循环，直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					state = new TState();
					break;
				case XmlPullParser.START_TAG:
					if("username".equals(parser.getName()) && state != null){
						state.setUsername(new String(parser.nextText()));
					}else if("conditon".equals(parser.getName()) && state != null){
						// The condition text becomes an int via str2int.
						state.setCondition(UiUtils.str2int(parser.nextText()));
					}else if("city".equals(parser.getName()) && state != null){
						state.setCity(new String(parser.nextText()));
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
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
		return state;
	}
	
	/**
	 * Emits a state root holding only conditon and city, so reading the output with getState
	 * leaves username unset. Errors are printed, not thrown, and out is always closed, so callers
	 * cannot reuse it.
	 */
	public void buildStateXml(TState state,OutputStream out){
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(out, "utf-8");
			// Declares the document standalone in the XML header.
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "state");
			serializer.startTag(null, "conditon");
			serializer.text(String.valueOf(state.getCondition()));
			serializer.endTag(null, "conditon");
			serializer.startTag(null, "city");
			serializer.text(state.getCity());
			serializer.endTag(null, "city");
			serializer.endTag(null, "state");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
