/*
 * Receives locations grouped at the selected point; true consumes the centre key.
 */
package txke.tlr;

import java.util.ArrayList;

public interface OnMapLocationClickListener {
	public boolean onClick(ArrayList<MapLocation> maplocs);
}
