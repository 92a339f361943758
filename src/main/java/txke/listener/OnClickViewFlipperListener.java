/*
 * Callback that hands the implementer the int position of a click.
 */
package txke.listener;

public interface OnClickViewFlipperListener {
	public void onClickListener(int position);
}
