/*
 * Callback for a click on a MapBlock, returning a boolean result.
 */
package txke.tlr;

public interface OnMapBlockClickListener {
	public boolean onClick(MapBlock block);
}
