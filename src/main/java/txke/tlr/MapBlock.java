/*
 * One grid cell of clustered locations: column, row, count and location list.
 */
package txke.tlr;

import java.util.ArrayList;

public class MapBlock {
	public int x;/* 位于地图第x列 */
	public int y;/* 位于地图第y行 */
	public int count;/* 块内数量 */
	public ArrayList<MapLocation> mapLocList = null;
	
}
