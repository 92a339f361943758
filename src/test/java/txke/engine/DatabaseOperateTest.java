/*
 * Checks the private-message store against a fresh Robolectric application database. It covers
 * homepage ordering and read state, per-conversation reads, and deletion by id, by timestamp and
 * by user. Every test starts from the three messages written in fill, and the database is closed
 * after each test.
 */
package txke.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import txke.entity.PrivateMessage;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperateTest {
	private DatabaseOperate db;

	/**
	 * Builds a message whose nickname is derived from the user name; created is a timestamp string
	 * that the store compares for recency.
	 */
	private static PrivateMessage msg(String id, String username, String content, String created) {
		PrivateMessage msg = new PrivateMessage();
		msg.setId(id);
		msg.setUsername(username);
		msg.setNickname(username + "_nick");
		msg.setContent(content);
		msg.setCreated(created);
		return msg;
	}

	/** anna sent two messages; then I wrote to bob, later than anna's last. */
	@Before
	public void fill() {
		db = new DatabaseOperate(RuntimeEnvironment.getApplication());
		db.addReceivePrivateMSG(Arrays.asList(msg("1", "anna", "hi", "1000"), msg("2", "anna", "there", "1001")));
		// The sent message has no id, so the deletion test reaches it by its created time.
		db.addSendPrivateMSG(msg(null, "bob", "yo", "2000"));
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void unreadConversationsComeFirstUntilRead() {
		// The homepage has one row per conversation. Anna's unread conversation (readed 1) comes
		// before Bob's newer one, and its content is her latest message.
		List<PrivateMessage> home = db.getpmHomepage();
		assertEquals(2, home.size());
		assertEquals("anna", home.get(0).getUsername());
		assertEquals(1, home.get(0).getReaded());
		assertEquals("there", home.get(0).getContent());
		assertEquals("bob", home.get(1).getUsername());
		assertEquals(2, home.get(1).getReaded());

		// The session comes from the homepage row; messages return oldest first.
		List<PrivateMessage> latest = db.getLatestPrivateMSG("anna", home.get(0).getSession());
		assertEquals(Arrays.asList("hi", "there"), Arrays.asList(latest.get(0).getContent(), latest.get(1).getContent()));

		// Once Anna's messages are marked read (readed 2), ordering falls back to recency, and Bob
		// at 2000 outranks Anna at 1001.
		db.modifyReaded("anna");
		home = db.getpmHomepage();
		assertEquals("bob", home.get(0).getUsername());
		assertEquals(2, home.get(1).getReaded());
		assertEquals(2, db.getAllPrivateMSGs("anna").get(0).getReaded());
	}

	@Test
	public void deletesByIdByTimeAndByConversation() {
		db.delOnePrivateMSG("1");
		assertEquals("there", db.getAllPrivateMSGs("anna").get(0).getContent());
		assertEquals(1, db.getAllPrivateMSGs("anna").size());

		// Bob's message is removed by its created time. The homepage is then rebuilt for Bob,
		// after which only Anna's row is left.
		db.delonePrivateMSGbytime("2000");
		assertTrue(db.getAllPrivateMSGs("bob").isEmpty());
		db.refreshMsgIndexForDelete(null, "bob");
		assertEquals(1, db.getpmHomepage().size());

		// Removing a whole conversation also clears its homepage row.
		db.delPrivateMSG("anna");
		assertTrue(db.getAllPrivateMSGs("anna").isEmpty());
		assertTrue(db.getpmHomepage().isEmpty());
	}
}
