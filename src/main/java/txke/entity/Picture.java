package txke.entity;

import android.graphics.Bitmap;

/**
 * An image by its link, and the bitmap once one is picked or loaded. Callers treat a picUrl of
 * one character or less as no image.
 */
public class Picture {
	public String picUrl;
	public Bitmap drawable;

	public Picture() {
	}

	public Picture(String picUrl, Bitmap drawable) {
		this.picUrl = picUrl;
		this.drawable = drawable;
	}
}
