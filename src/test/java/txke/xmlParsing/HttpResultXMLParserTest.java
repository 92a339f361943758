/*
 * Checks HttpResultXMLParser on a result reply, whose code and info must both be read, and on an
 * HTML error page without any result element.
 */
package txke.xmlParsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import txke.entity.HttpResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpResultXMLParserTest {

	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsCodeAndInfoOfAWriteReply() {
		HttpResult r = new HttpResultXMLParser().getHttpResult(
				xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>3</code><info>已关注过</info></result>"));
		assertEquals(3, r.getResultCode());
		assertEquals("已关注过", r.getResultInfo());
	}

	@Test
	public void replyWithoutResultIsNotReadAsSuccess() {
		// For a page with no result element the parser must return null, not an object holding a
		// default code.
		assertNull(new HttpResultXMLParser().getHttpResult(xml("<html><body>502 Bad Gateway</body></html>")));
	}
}
