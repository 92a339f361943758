package txke.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * The one HTTP client of the process. Requests run on worker threads and the reply goes to the
 * caller's Handler as a Message whose what is the caller's command: data "done" with obj =
 * Object[]{url, body}, or data "wrongurl" when the request failed. A null Handler drops the reply.
 * Every request carries the session and device headers below, and the session, location and
 * version headers of every reply are stored.
 */
public class HttpEngine {
	public static final String HEADER_SID = "X_SID";
	public static final String HEADER_IMEI = "X_IMEI";
	public static final String HEADER_IMSI = "X_IMSI";
	public static final String HEADER_TTID = "X_TTID";
	public static final String HEADER_CHANNEL = "X_CHANNEL";
	public static final String HEADER_VERSION = "X_VERSION";
	/** City name, URL-encoded UTF-8. */
	public static final String HEADER_LOCATIONCITY = "X_LOCATIONCITY";
	public static final String HEADER_LOCATIONID = "X_LOCATIONID";
	/** Plain degrees. */
	public static final String HEADER_LOCATIONLAT = "X_LOCATIONLAT";
	public static final String HEADER_LOCATIONLNG = "X_LOCATIONLNG";
	/** "version;link;force=N". */
	public static final String HEADER_NEWVERSION = "X_newVersion";

	/** The session id the server gave last; empty until then. */
	public static String X_SID = "";

	private static final int TIMEOUT = 20000;
	private static HttpEngine sEngine;

	private final ExecutorService mWorkers = Executors.newCachedThreadPool();

	public static synchronized HttpEngine getHttpEngine() {
		if (sEngine == null) {
			sEngine = new HttpEngine();
		}
		return sEngine;
	}

	/**
	 * GET past the cache, whose entry for url the reply still refreshes. showProgress is true when
	 * the user waits on the reply (first loads) and false for background loads; nothing is shown
	 * here either way.
	 */
	public void begineGet(String url, int what, Handler handler, Context ctx, boolean showProgress) {
		begineGet(url, what, handler, ctx, showProgress, 0);
	}

	/** GET answered from the cache when it holds a body younger than cacheMinutes; 0 reads none. */
	public void begineGet(final String url, final int what, final Handler handler, final Context ctx,
			boolean showProgress, final long cacheMinutes) {
		mWorkers.execute(new Runnable() {
			public void run() {
				byte[] data = cacheMinutes > 0 ? HttpCacheManager.read(ctx, url, cacheMinutes) : null;
				if (data == null) {
					data = fetch(url, null);
					if (data != null) {
						HttpCacheManager.write(ctx, url, data);
					}
				}
				reply(handler, what, url, data);
			}
		});
	}

	/** POST of raw bytes. */
	public void beginePost(final String url, final byte[] body, final int what, final Handler handler,
			Context ctx, boolean showProgress) {
		mWorkers.execute(new Runnable() {
			public void run() {
				reply(handler, what, url, fetch(url, body));
			}
		});
	}

	private static void reply(Handler handler, int what, String url, byte[] data) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		if (data != null) {
			msg.getData().putBoolean("done", true);
			msg.obj = new Object[] {url, data};
		} else {
			msg.getData().putBoolean("wrongurl", true);
		}
		handler.sendMessage(msg);
	}

	/** Runs the request on the calling thread; the body of a 2xx reply, or null on failure. */
	static byte[] fetch(String url, byte[] body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				setHeader(conn, HEADER_SID, X_SID);
				setHeader(conn, HEADER_IMEI, SResources.PHONE_IMEI);
				setHeader(conn, HEADER_IMSI, SResources.PHONE_IMSI);
				setHeader(conn, HEADER_TTID, SResources.TTID);
				setHeader(conn, HEADER_CHANNEL, SResources.K_CHANNEL);
				setHeader(conn, HEADER_VERSION, SResources.K_VERSION);
				if (body != null) {
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				readHeaders(conn);
				if (code / 100 != 2) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return FileEngine.readAll(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// A null or malformed URL fails like the network does.
			return null;
		}
	}

	private static void setHeader(HttpURLConnection conn, String name, String value) {
		if (value != null) {
			conn.setRequestProperty(name, value);
		}
	}

	private static void readHeaders(HttpURLConnection conn) throws UnsupportedEncodingException {
		String value;
		if ((value = conn.getHeaderField(HEADER_SID)) != null) {
			X_SID = value;
		}
		if ((value = conn.getHeaderField(HEADER_LOCATIONCITY)) != null) {
			SResources.LOCATIONCITY = URLDecoder.decode(value, "UTF-8");
		}
		if ((value = conn.getHeaderField(HEADER_LOCATIONID)) != null) {
			SResources.LOCATIONCITYID = value;
		}
		if ((value = conn.getHeaderField(HEADER_LOCATIONLAT)) != null) {
			SResources.LOCATIONCITYLAT = UiUtils.str2double(value);
		}
		if ((value = conn.getHeaderField(HEADER_LOCATIONLNG)) != null) {
			SResources.LOCATIONCITYLNG = UiUtils.str2double(value);
		}
		if ((value = conn.getHeaderField(HEADER_NEWVERSION)) != null) {
			SResources.X_newVersion = value;
		}
	}

	/**
	 * A query value, URL-encoded as UTF-8, for callers to put in a URL; null is written "null", as
	 * string concatenation writes it.
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return String.valueOf(value);
		}
	}

	/** Percent-encodes (as UTF-8) the spaces and non-ASCII characters that callers put in raw. */
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append((char) c);
			} else {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}
