/*
 * Plain holder for a city's name, numeric id and coordinates.
 */
package txke.entity;

public class City { 
    public String name; 
    public int id; 
    public double latitude;  // y 
    public double longitude;  // x 
	
}
