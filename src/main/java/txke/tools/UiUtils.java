package txke.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import txke.resource.SResources;

/**
 * Static helpers for the screens and parsers. Number parsing is lenient: null, empty or bad text
 * gives 0. Times come in as epoch seconds. Picture sizes are shares of the screen width, by the
 * same kind codes that buildPicLink uses.
 */
public class UiUtils {

	/** Width as a share of the screen width, and height as a share of that width, per picture kind:
	 * 0 ad banner, 1 avatar, 4 blog picture, 5 list logo, 6 travel picture, 7 slide tile, 8 thumbnail. */
	private static final float[][] PIC_SIZES = {{1f, 0.156f}, {0.125f, 1f}, {0, 0}, {0, 0}, {0.42f, 0.75f},
			{0.2f, 1f}, {0.25f, 0.75f}, {0.33f, 0.75f}, {0.25f, 0.75f}};

	public static int str2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long str2long(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float str2float(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double str2double(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd HH:mm" for epoch seconds; "" when secs is missing or not a number. */
	public static String Millis2Time(String secs) {
		return formatSeconds(secs, "yyyy-MM-dd HH:mm");
	}

	/** "MM-dd HH:mm" in the current year, else "yyyy-MM-dd"; "" when secs is missing. */
	public static String formatBlogListTime(String secs) {
		String year = new SimpleDateFormat("yyyy").format(new Date());
		String time = formatSeconds(secs, "yyyy-MM-dd HH:mm");
		if (time.length() == 0) {
			return time;
		}
		return time.startsWith(year) ? time.substring(5) : time.substring(0, 10);
	}

	private static String formatSeconds(String secs, String pattern) {
		long t = str2long(secs);
		return t <= 0 ? "" : new SimpleDateFormat(pattern).format(new Date(t * 1000));
	}

	/** Today as yyyy-MM-dd. */
	public static String getCurDate() {
		return getDateAfter(0);
	}

	/** The date days from today, as yyyy-MM-dd. */
	public static String getDateAfter(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/** The logged-in user, whose name picks the per-user files. */
	public static String getCurUserName(Context context) {
		return SResources.CurUserName;
	}

	/** idOrLink itself when it is a URL, null when empty, else the server's picture of that kind. */
	public static String buildPicLink(String idOrLink, int kind) {
		if (idOrLink == null || idOrLink.length() == 0) {
			return null;
		}
		if (idOrLink.startsWith("http")) {
			return idOrLink;
		}
		return SResources.HOST_NAME + "/pic/id_" + idOrLink + "_" + kind + ".jpg";
	}

	/** The server's redirect to url, carrying the ttid. */
	public static String buildRedirectUrl(String url) {
		return SResources.HOST_NAME + "/redirect?url=" + encode(url) + "&ttid=" + encode(SResources.TTID);
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The parsed document, or null when xml does not parse. */
	public static Document getDoc(String xml, Context context) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/** The device id, or "" when it cannot be read. */
	public static String getIMEI(Context context) {
		try {
			String id = telephony(context).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** The subscriber id, or "" when it cannot be read. */
	public static String getIMSI(Context context) {
		try {
			String id = telephony(context).getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Height in pixels of one list row: 1 comment, 5 merchant, 10 sign-up, 11 evaluation. */
	public static int getListHigh(Context context, int rowType) {
		int dp = rowType == 5 ? 120 : rowType == 11 ? 80 : 60;
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Sizes the view for a picture kind (see PIC_SIZES). Mode 1 makes it square, as for avatars and
	 * the previews of pictures to upload.
	 */
	public static void adjustImageView(Context context, ImageView view, int kind, int mode) {
		size(context, view, kind, mode == 1);
	}

	/** Sizes the photo frame of a befriend row like a travel picture. */
	public static void setFrameLayout(Context context, FrameLayout frame) {
		size(context, frame, 6, false);
	}

	/** Sizes a tile that holds a thumbnail and its text: the thumbnail's width, any height. */
	public static void setLinearLayout(Context context, LinearLayout tile) {
		resize(tile, (int) (getScreenWidth(context) * PIC_SIZES[8][0]), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static void size(Context context, View view, int kind, boolean square) {
		int width = (int) (getScreenWidth(context) * PIC_SIZES[kind][0]);
		resize(view, width, square ? width : (int) (width * PIC_SIZES[kind][1]));
	}

	private static void resize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/** Opens the SMS composer with body filled in. */
	public static void sendMessage(Context context, String to, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
