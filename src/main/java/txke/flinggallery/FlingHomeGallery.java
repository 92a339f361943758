package txke.flinggallery;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home page's blog slider. It behaves as FlingGallery; the separate type lets
 * BlogSlideHomeAdapter tell its gallery apart.
 */
public class FlingHomeGallery extends FlingGallery {

	public FlingHomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
