/*
 * Callback that reports a boolean bottom-of-page flag to its implementer.
 */
package txke.listener;

public interface OnBottomPageListener {
	public void onButtonPageListener(boolean isBottom);
}
