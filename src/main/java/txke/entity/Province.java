/*
 * Groups a province name with its list of City entries; each instance starts with its own empty
 * list.
 */
package txke.entity;

import java.util.ArrayList;

public class Province { 
    public String name; 
    public ArrayList<City> cityList = new ArrayList<City>();
}
