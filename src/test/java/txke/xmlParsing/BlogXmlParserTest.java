/*
 * Feeds BlogXmlParser one list holding items of types 0, 1, 3 and 5 and checks that each item
 * comes back as the blog class its type selects, with the fields of that class filled. The type 0
 * item also carries a nested forward, so the test covers both the top-level items and what hangs
 * off them.
 */
package txke.xmlParsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.OrganizedTourBlog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlogXmlParserTest {

	@Test
	public void listOfSeveralKindsFillsTheMatchingBlogClasses() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><list total=\"4\">"
				+ "<item type=\"0\"><id>10</id><type>0</type><username>ann</username><text>goods</text>"
				+ "<forward type=\"6\"><id>9</id><username>bob</username><imageId>http://x/9.jpg</imageId></forward>"
				+ "</item>"
				+ "<item type=\"1\"><id>11</id><qq>123</qq><mobile>139</mobile><authorized>1</authorized>"
				+ "<taobaocredit>7</taobaocredit></item>"
				+ "<item type=\"3\"><id>13</id><taobaocredit>4</taobaocredit><imageId>55</imageId></item>"
				+ "<item type=\"5\"><id>15</id><gender>f</gender><age>26</age><goodnum>8</goodnum>"
				+ "<imageId>1</imageId><imageId>2</imageId></item>"
				+ "</list>";
		List<BlogBase> blogs = new BlogXmlParser().getBlog(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		assertEquals(4, blogs.size());
		BlogBase plain = blogs.get(0);
		assertEquals(BlogBase.class, plain.getClass());
		assertEquals("ann", plain.getUsername());
		// A type 0 item without an imageId is still expected to have an image object, but one
		// whose picUrl is null.
		assertNotNull(plain.getImage());
		assertNull(plain.getImage().picUrl);
		// The nested forward element, with its own type attribute of 6, is expected as the first
		// entry of the attach list.
		BlogBase forward = plain.getAttachList().get(0);
		assertEquals(6, forward.getType());
		assertEquals("bob", forward.getUsername());
		assertEquals("http://x/9.jpg", forward.getImage().picUrl);

		OrganizedTourBlog tour = (OrganizedTourBlog) blogs.get(1);
		assertEquals(1, tour.getType());
		assertEquals("123", tour.getQq());
		assertEquals("139", tour.getMobile());
		assertEquals("1", tour.getAuthorized());
		assertEquals(7, tour.getTaobaocredit());
		// An item with no forward is expected to leave attachList null, not empty.
		assertNull(tour.attachList);

		ConcessionsInfoBlog concession = (ConcessionsInfoBlog) blogs.get(2);
		assertEquals(4, concession.getTaobaocredit());
		// A bare numeric imageId, here 55, is expected to become an address ending in
		// /pic/id_55_4.jpg, whereas the forward's full URL came back unchanged.
		assertTrue(concession.getImage().picUrl.endsWith("/pic/id_55_4.jpg"));

		BefriendBlog befriend = (BefriendBlog) blogs.get(3);
		assertEquals(5, befriend.getType());
		assertEquals("f", befriend.getGender());
		assertEquals(26, befriend.getAge());
		assertEquals(8, befriend.getGoodNum());
		// Each of the two imageId elements of the type 5 item is expected to add one picture, in
		// document order, so index 1 is the one with id 2.
		assertEquals(2, befriend.getPictureList().size());
		assertTrue(befriend.getPictureList().get(1).picUrl.endsWith("/pic/id_2_4.jpg"));
	}
}
