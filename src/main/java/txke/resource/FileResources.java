/*
 * Shared names for stored settings and cached data: preference keys, relative data file paths, and
 * integer limits that pair by suffix with those paths. Nothing here reads or writes files; the
 * class only fixes the names and numbers so all callers agree on them.
 */
package txke.resource;

public class FileResources {
	/**
	 * String keys grouped under the CONFIG name; only the key text is fixed here, and how the
	 * values are stored is left to callers.
	 */
	public static final String CONFIG = "config";
	public static final String CONFIG_STUTAS_TYPE = "stutas_type";
	public static final String CONFIG_STUTAS_SETCITY = "stutas_setcity";
	public static final String CONFIG_STUTAS_SETCITYID = "stutas_setcityid";

	public static final String CONFIG_HUODONGSHOWTIME = "huodongshowtime";
	
	public static final String FILE_HOTELDYNAMICMSG = "/data/hoteldynamicmsg.dat";

	/**
	 * Each OUTTIME_ value pairs by name with the FILE_ entry of the same suffix; the unit is not
	 * defined in this class.
	 */
	public static final int OUTTIME_HOTELDYNAMICMSG = 1;
	
	public static final String FILE_RECFLIGHT = "/data/recflight.dat";
	public static final String FILE_RECHOTEL = "/data/rechotel.dat";
	public static final String FILE_RECHOTELSHOP = "/data/rechotelshop.dat";

	/**
	 * Unlike the final constants, these path fields are not final, so any code can reassign them
	 * at run time and every later reader then sees the new path.
	 */
	public static String FILE_SPECIALEmco = "/data/emcospecial.dat";
	public static String FILE_SPECIALMSG = "/data/specialmsg.dat";
	public static String FILE_SPECIALRECO = "/data/recospecial.dat";
	public static String FILE_JMSPECIAL = "/data/jmspecial.dat";
	public static String FILE_JMHOTEL = "/data/jmhotel.dat";
	public static String FILE_JMFLIGHT = "/data/jmflight.dat";
	public static String FILE_TRIPPIAOBO = "/data/trippiaobo.dat";
	
	public static final int OUTTIME_SPECIALEmco = 8;
	public static final int OUTTIME_SPECIALMSG = 1;
	public static final int OUTTIME_SPECIALRECO = 8;
	public static final int OUTTIME_JMSPECIAL = 8;
	public static final int OUTTIME_JMHOTEL = 8;
	public static final int OUTTIME_JMFLIGHT = 3;
	public static final int OUTTIME_TRIPPIAOBO = 6;
	public static final int OUTTIME_RECFLIGHT = 6;
	public static final int OUTTIME_RECHOTEL = 8;
	public static final int OUTTIME_RECHOTELSHOP = 8;
	
	/**
	 * These search-history names have no .dat extension, like FILE_HOMENEWPIAOBOCOUNT and FILE_Msg
	 * below.
	 */
	public static String FILE_BLOGSEARCHHISTORY = "/data/blogsearchhistory";
	public static String FILE_USERSEARCHHISTORY = "/data/usersearchhistory";
	public static String FILE_BLOGGROUPTYPES = "/data/bloggrouptype.dat";
	public static final int OUTTIME_BLOGGROUPTYPES = 72;
	
	public static String FILE_AD = "/data/ad.dat";
	public static String FILE_HUODONG = "/data/huodong.dat";
	public static String FILE_WEATHER = "/data/weather.dat";
	public static String FILE_HOMEPIAOBO = "/data/homepiaobo.dat";
	public static String FILE_HOMESPECIAL = "/data/homespecial.dat";
	public static String FILE_HOMEHOTEL = "/data/homehotel.dat";
	public static String FILE_HOMEFLIGHT = "/data/homeflight.dat";
	public static String FILE_BULLETIN = "/data/homebulletin.dat";
	public static String FILE_HOMENEWPIAOBOCOUNT = "/data/homenewpiaobocount";
	public static final int OUTTIME_AD = 1;
	public static final int OUTTIME_HUODONG = 48;
	public static final int OUTTIME_WEATHER = 3;
	public static final int OUTTIME_HOMEPIAOBO = 1;
	public static final int OUTTIME_HOMESPECIAL = 8;
	public static final int OUTTIME_HOMEHOTEL = 8;
	public static final int OUTTIME_HOMEFLIGHT = 3;
	public static final int OUTTIME_BULLETIN = 2;
	
	public static String FILE_Msg = "/data/Message";
	
	/** 用户基本信息数据文件 */
	public static String FILE_USERINFO = "/txkeuserinfo.dat";
	
	/**
	 * Recent contacts sit under /data, while the user info and group list paths have no /data
	 * segment.
	 */
	public static String FILE_RecentContact = "/data/recentcontact.dat";
	
	/** 分组信息数据文件 */
	public static String FILE_SIGNGROUPLIST = "/signgrouplist.dat";
	
	/**
	 * OUTTIME_TLRCACHE has no FILE_ partner; by name it goes with the MAPTLRCACHEFOLDER folder
	 * below.
	 */
	public static final int OUTTIME_TLRCACHE = 4;
	/**
	 * Key names for the grid origin and cell sizes, mirroring the four values
	 * MapBlockOverLay.setCenterSize takes.
	 */
	public static final String MAPCENERLNG = "mapcenterlng";
	public static final String MAPCENTERLAT = "mapcenterlat";
	public static final String MAPBLOCKWIDTH = "mapblockwidth";
	public static final String MAPBLOCKLENTH = "mapblocklength";
	public static final String MAPTLRCACHEFOLDER = "tlrcache";
}
