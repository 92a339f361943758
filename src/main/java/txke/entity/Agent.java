/*
 * Plain holder for one agent entry, with five public string fields.
 */
package txke.entity;

public class Agent {
	public String name;
	public String link;
	public String phone;
	public String price;
	public String note;
}
