package txke.tlr;

import com.mapabc.mapapi.GeoPoint;

import txke.entity.BlogBase;
import txke.entity.Picture;

/**
 * One person on the travellers map, with the blog shown for them when the reply has one. point
 * is null until both coordinates are read. type and online are kept as the reply's strings.
 */
public class MapLocation {
	public String name;
	public String nickname;
	public Picture avatar;
	public String gender;
	public String level;
	public String note;
	public String type;
	public String stype;
	public String online;
	public int authorized;
	public int piaoCount;
	public int fanCount;
	public int newPiaoCount;
	public GeoPoint point;
	public BlogBase blog;

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public Picture getAvatar() {
		return avatar;
	}
}
