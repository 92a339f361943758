package txke.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import txke.entity.PrivateMessage;

/**
 * The private-message store. Table privatemsg holds every message, under the other user's
 * username (type 1 received, 2 sent; readed 1 unread, 2 read). Table msgindex holds one row per
 * conversation: the last message, whether anything is unread, and the session, which names the
 * stretch of the conversation that began with the last unread message.
 */
public class DatabaseOperate extends SQLiteOpenHelper {
	private static final String MSG = "privatemsg";
	private static final String INDEX = "msgindex";
	private static final String COLUMNS = "msgid, username, nickname, avaterid, authorized, latitude, "
			+ "longitude, content, created, type, readed, session";
	/** Messages older than this many seconds are removed before a new batch is stored. */
	private static final long KEEP_SECONDS = 30 * 24 * 3600L;

	public DatabaseOperate(Context context) {
		super(context, "privatemsg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, username TEXT%s, nickname TEXT,"
				+ " avaterid TEXT, authorized INTEGER, latitude INTEGER, longitude INTEGER, content TEXT,"
				+ " created INTEGER, type INTEGER, readed INTEGER, session TEXT)";
		db.execSQL("CREATE TABLE " + MSG + String.format(columns, ""));
		db.execSQL("CREATE TABLE " + INDEX + String.format(columns, " UNIQUE"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Removes messages older than KEEP_SECONDS and the conversations left empty. */
	public void delOldPrivateMSG() {
		SQLiteDatabase db = getWritableDatabase();
		long limit = System.currentTimeMillis() / 1000 - KEEP_SECONDS;
		db.delete(MSG, "created < ?", new String[] {String.valueOf(limit)});
		db.delete(INDEX, "username NOT IN (SELECT username FROM " + MSG + ")", null);
	}

	/** Stores received messages as unread, each becoming the last one of its conversation. */
	public void addReceivePrivateMSG(List<PrivateMessage> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (PrivateMessage msg : list) {
				String[] state = indexState(db, msg.getUsername());
				// A conversation read to the end starts a new session.
				String session = state != null && state[1].equals("1") ? state[0]
						: String.valueOf(System.currentTimeMillis());
				db.insert(MSG, null, values(msg, 1, 1, session));
				db.replace(INDEX, null, values(msg, 1, 1, session));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Stores a message sent to msg.getUsername() as read, in the conversation's current session. */
	public void addSendPrivateMSG(PrivateMessage msg) {
		SQLiteDatabase db = getWritableDatabase();
		String[] state = indexState(db, msg.getUsername());
		String session = state != null ? state[0] : String.valueOf(System.currentTimeMillis());
		db.insert(MSG, null, values(msg, 2, 2, session));
		if (state != null) {
			setLast(db, msg, msg.getUsername());
		} else {
			db.insert(INDEX, null, values(msg, 2, 2, session));
		}
	}

	/** One entry per conversation, unread ones first, then the most recent; ids are row numbers. */
	public List<PrivateMessage> getpmHomepage() {
		return query("SELECT _id AS " + COLUMNS + " FROM " + INDEX + " ORDER BY readed, created DESC");
	}

	/** The messages of the given session with username, oldest first. */
	public List<PrivateMessage> getLatestPrivateMSG(String username, String session) {
		return query("SELECT " + COLUMNS + " FROM " + MSG + " WHERE username = ? AND session = ?"
				+ " ORDER BY created, _id", username, session);
	}

	public void modifyReaded(String username) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("readed", 2);
		db.update(MSG, values, "username = ?", new String[] {username});
		db.update(INDEX, values, "username = ?", new String[] {username});
	}

	/** Every message with username, oldest first. */
	public List<PrivateMessage> getAllPrivateMSGs(String username) {
		return query("SELECT " + COLUMNS + " FROM " + MSG + " WHERE username = ? ORDER BY created, _id",
				username);
	}

	/** After a delete: last becomes the conversation's last message; null drops the conversation. */
	public void refreshMsgIndexForDelete(PrivateMessage last, String username) {
		SQLiteDatabase db = getWritableDatabase();
		if (last == null) {
			db.delete(INDEX, "username = ?", new String[] {username});
		} else {
			setLast(db, last, username);
		}
	}

	/** Deletes a received message. */
	public void delOnePrivateMSG(String msgid) {
		getWritableDatabase().delete(MSG, "msgid = ?", new String[] {msgid});
	}

	/** Deletes a sent message, which has no id, by its creation time. */
	public void delonePrivateMSGbytime(String created) {
		getWritableDatabase().delete(MSG, "type = 2 AND created = ?", new String[] {created});
	}

	/** Deletes the whole conversation with username. */
	public void delPrivateMSG(String username) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(MSG, "username = ?", new String[] {username});
		db.delete(INDEX, "username = ?", new String[] {username});
	}

	/** The message with this id (its username is the sender), or null. */
	public PrivateMessage findUsernameByid(String msgid) {
		List<PrivateMessage> list = query("SELECT " + COLUMNS + " FROM " + MSG + " WHERE msgid = ?", msgid);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The nickname of the conversation's last message, or null. */
	public String findLatestNickname(String username) {
		Cursor c = getReadableDatabase().rawQuery("SELECT nickname FROM " + INDEX + " WHERE username = ?",
				new String[] {username});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** {session, readed} of the conversation with username, or null when there is none. */
	private static String[] indexState(SQLiteDatabase db, String username) {
		Cursor c = db.rawQuery("SELECT session, readed FROM " + INDEX + " WHERE username = ?",
				new String[] {username});
		try {
			return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
		} finally {
			c.close();
		}
	}

	private static void setLast(SQLiteDatabase db, PrivateMessage msg, String username) {
		ContentValues values = new ContentValues();
		values.put("content", msg.getContent());
		values.put("created", msg.getCreated());
		db.update(INDEX, values, "username = ?", new String[] {username});
	}

	private static ContentValues values(PrivateMessage msg, int type, int readed, String session) {
		ContentValues values = new ContentValues();
		values.put("msgid", msg.getId());
		values.put("username", msg.getUsername());
		values.put("nickname", msg.getNickname());
		values.put("avaterid", msg.getAvaterId());
		values.put("authorized", msg.getAuthorized());
		values.put("latitude", msg.getLatitude());
		values.put("longitude", msg.getLongitude());
		values.put("content", msg.getContent());
		values.put("created", msg.getCreated());
		values.put("type", type);
		values.put("readed", readed);
		values.put("session", session);
		return values;
	}

	/** Rows in the column order of COLUMNS. */
	private List<PrivateMessage> query(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		List<PrivateMessage> list = new ArrayList<PrivateMessage>();
		try {
			while (c.moveToNext()) {
				PrivateMessage msg = new PrivateMessage();
				msg.setId(c.getString(0));
				msg.setUsername(c.getString(1));
				msg.setNickname(c.getString(2));
				msg.setAvaterId(c.getString(3));
				msg.setAuthorized(c.getInt(4));
				msg.setLatitude(c.getInt(5));
				msg.setLongitude(c.getInt(6));
				msg.setContent(c.getString(7));
				msg.setCreated(c.getString(8));
				msg.setType(c.getInt(9));
				msg.setReaded(c.getInt(10));
				msg.setSession(c.getString(11));
				list.add(msg);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
