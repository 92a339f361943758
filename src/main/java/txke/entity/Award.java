/*
 * Plain holder for an award's title, url and rate, all kept as strings.
 */
package txke.entity;

public class Award {
	public String title;
	public String url;
	public String rate;
}
