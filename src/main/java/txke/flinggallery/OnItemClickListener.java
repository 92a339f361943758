package txke.flinggallery;

import android.view.View;
import android.view.ViewGroup;

/**
 * Told when a slide of a FlingGallery is tapped. position indexes the gallery's adapter directly.
 */
public interface OnItemClickListener {
	void onItemClick(ViewGroup parent, View item, int position, long id);
}
