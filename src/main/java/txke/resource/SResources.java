package txke.resource;

import belronor.activity.R;

import com.mapabc.mapapi.GeoPoint;

import txke.entity.TUserInfo;

/**
 * Process-wide settings and session state. HOST_NAME has no trailing slash, and every path below
 * is appended to it; callers add the query string. The session and location fields are filled at
 * login and from reply headers (see HttpEngine).
 */
public class SResources {

	/** Scheme, host and port of the server; the property txke.host overrides it. */
	public static String HOST_NAME = System.getProperty("txke.host", "http://127.0.0.1:8089");

	/** The logged-in user, set by Start before any other screen opens. */
	public static TUserInfo userinfo;
	public static String CurUserName;
	public static String gender;
	/** Login time in epoch seconds. */
	public static String systemTime;

	/** Device identity, sent with every request. */
	public static String PHONE_IMEI;
	public static String PHONE_IMSI;
	/** Read from raw/channel and raw/ttid at start. */
	public static String K_CHANNEL;
	public static String TTID;
	public static final String K_VERSION = "1.2.0";

	/** True when LOCATIONCITYID differs from the id saved at the previous login. */
	public static boolean isLocationChanged;
	/** Filled from reply headers; LAT and LNG are plain degrees, 0 when unknown. */
	public static String LOCATIONCITYID;
	public static String LOCATIONCITY;
	public static double LOCATIONCITYLAT;
	public static double LOCATIONCITYLNG;
	public static GeoPoint m_userLocation;

	/** Unread private messages, added up by MessageEngine. */
	public static int PrivteMsgNum;
	/** "version;link;force=N" from the reply header, null when no update is offered. */
	public static String X_newVersion;

	/** Per-user history files, kept under getFilesDir()/username/. */
	public static final String FILE_HOTELSEARHISTORY = "hotelsearchhistory";
	public static final String REC_FlightHistory = "flighthistory";

	/** Labels of the 1-based codes, in the order of R.array.education_type and salary_type. */
	public static final String[] educations = {"高中及以下", "大专", "本科", "硕士", "博士"};
	public static final String[] salary = {"2000以下", "2000-5000", "5000-10000", "10000以上"};

	/** Carrier codes (first two characters of a flight number) and their logos, in the same order. */
	public static final String[] flight_logo = {"3U", "8C", "8L", "BK", "CA", "CZ", "EU", "FM", "G5",
			"GS", "HO", "HU", "JD", "KN", "MF", "MU", "SC", "ZH"};
	public static final int[] img_logo = {R.drawable.company_3u, R.drawable.company_8c,
			R.drawable.company_8l, R.drawable.company_bk, R.drawable.company_ca, R.drawable.company_cz,
			R.drawable.company_eu, R.drawable.company_fm, R.drawable.company_g5, R.drawable.company_gs,
			R.drawable.company_ho, R.drawable.company_hu, R.drawable.company_jd, R.drawable.company_kn,
			R.drawable.company_mf, R.drawable.company_mu, R.drawable.company_sc, R.drawable.company_zh};

	/** Weather icons indexed by the feed's icon code 0-47; the last entry is "not available". */
	public static final int[] img_t = {R.drawable.t_0, R.drawable.t_1, R.drawable.t_2, R.drawable.t_3,
			R.drawable.t_4, R.drawable.t_5, R.drawable.t_6, R.drawable.t_7, R.drawable.t_8,
			R.drawable.t_9, R.drawable.t_10, R.drawable.t_11, R.drawable.t_12, R.drawable.t_13,
			R.drawable.t_14, R.drawable.t_15, R.drawable.t_16, R.drawable.t_17, R.drawable.t_18,
			R.drawable.t_19, R.drawable.t_20, R.drawable.t_21, R.drawable.t_22, R.drawable.t_23,
			R.drawable.t_24, R.drawable.t_25, R.drawable.t_26, R.drawable.t_27, R.drawable.t_28,
			R.drawable.t_29, R.drawable.t_30, R.drawable.t_31, R.drawable.t_32, R.drawable.t_33,
			R.drawable.t_34, R.drawable.t_35, R.drawable.t_36, R.drawable.t_37, R.drawable.t_38,
			R.drawable.t_39, R.drawable.t_40, R.drawable.t_41, R.drawable.t_42, R.drawable.t_43,
			R.drawable.t_44, R.drawable.t_45, R.drawable.t_46, R.drawable.t_47, R.drawable.t_na};

	// 用户
	public static final String LINK_KEuLoginFindUserUrl = "/3g20/user/find_user.html";
	public static final String LINK_KEuSetMyInfo = "/3g20/user/set_info.html";
	public static final String LINK_UPLOADAVATAR = "/3g20/user/upload_avatar.html";
	public static final String LINK_GETUSERBASICINFO = "/3g20/user/basic_info.html";
	public static final String LINK_KEuSearchUser = "/3g20/user/search.html";

	// 飘博
	public static final String LINK_GETFELLOWBLOG = "/3g20/piaonew/blogs.html";
	public static final String LINK_GETPIAOBLOGCOUNT = "/3g20/piaonew/blog_count.html";
	public static final String LINK_SUMBITBLOG = "/3g20/piaonew/submit.html";
	public static final String LINK_EDITPERSONUSER = "/3g20/piaonew/edit_befriend.html";
	public static final String LINK_SEARCHBLOG = "/3g20/piaonew/search.html";
	public static final String LINK_GETOFFPRICE = "/3g20/piaonew/offprice.html";
	public static final String LINK_SIGNUP = "/3g20/piaonew/signup.html";
	public static final String LINK_SIGNUPLIST = "/3g20/piaonew/signup_list.html";
	public static final String LINK_CONSULT = "/3g20/piaonew/consult.html";
	public static final String LINK_ReplyCONSULT = "/3g20/piaonew/reply_consult.html";
	public static final String LINK_GROUPRANK = "/3g20/piaonew/group_rank.html";
	public static final String LINK_SPECIALRANK = "/3g20/piaonew/special_rank.html";
	public static final String LINK_GETSPECIALCOMMENT = "/3g20/piaonew/special_comment.html";
	public static final String LINK_SEARCHSPECIALCLASSIFY = "/3g20/piaonew/special_classify.html";
	public static final String LINK_REPLYPIAOBO = "/3g20/piaonew/reply.html";
	public static final String LINK_GETCOMMENT = "/3g20/piaonew/comments.html";
	public static final String LINK_FORWARDPIAOBO = "/3g20/piaonew/forward.html";
	public static final String LINK_GETFORWARDLIST = "/3g20/piaonew/forwards.html";
	public static final String LINK_ADDFAVOR = "/3g20/piaonew/favor.html";
	public static final String LINK_FINDFRIENDS = "/3g20/piaonew/find_friends.html";
	public static final String LINK_GETRANKFRIENDS = "/3g20/piaonew/rank_friends.html";
	public static final String LINK_FOLLOW = "/3g20/piaonew/follow.html";
	public static final String LINK_GETCONFIG = "/3g20/piaonew/config.html";

	// 个人中心
	public static final String LINK_MYCENTER_NEWS = "/3g20/piaonew/center_news.html";
	public static final String LINK_MYCENTER_CONCERN = "/3g20/piaonew/center_concern.html";
	public static final String LINK_MYCENTER_INVOLVED = "/3g20/piaonew/center_involved.html";
	public static final String LINK_MYCENTER_BLOG = "/3g20/piaonew/center_blog.html";
	public static final String LINK_MYCENTER_COLLECTION = "/3g20/piaonew/center_collection.html";
	public static final String LINK_MYCENTER_ADDFOLLOW = "/3g20/piaonew/follow.html";

	// 消息
	public static final String LINK_PRIVATEMSGPOST = "/3g20/msg/private_post.html";
	public static final String LINK_PRIVATEMSGLIST = "/3g20/msg/private_list.html";
	public static final String NET_MSGS = "/3g20/msg/system.html";
	public static final String LINK_DYNAMICMSG = "/3g20/taobao/dynamic_msg.html";
	public static final String NET_SPECIALMSG = "/3g20/taobao/dynamic_msg.html";

	// 酒店、特产
	public static final String NET_HOTELRECO = "/3g20/hotel/reco.html";
	public static final String NET_HOTELTRADER = "/3g20/hotel/trader.html";
	public static final String NET_HOTELSEAR = "/3g20/hotel/search.html";
	public static final String NET_SPECIALRECO = "/3g20/special/reco.html";
	public static final String NET_SPECIALTRADER = "/3g20/special/trader.html";
	public static final String NET_SPECIALSEAR = "/3g20/special/search.html";
	/** Appended after a "/", so it has no leading slash. */
	public static final String NET_JMAD = "3g20/ad/jm.html";

	// 天气、公告、广告、活动
	public static final String LINK_WEATHER = "/3g20/weather/get.html";
	public static final String LINK_BULLETIN = "/3g20/huodong/bulletin.html";
	public static final String LINK_ADVERTISE = "/3g20/huodong/ad.html";
	public static final String LINK_HUODONG = "/3g20/huodong/get.html";

	// 同路人
	public static final String LINK_KEuTlrGetBlockUser = "/3g20/tlr/block_user.html";
	public static final String LINK_KEuTlrGetBlockCount = "/3g20/tlr/block_count.html";
}
