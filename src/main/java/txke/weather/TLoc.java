/*
 * Plain data holder for a weather location's id, city name, time zone and related strings.
 */
package txke.weather;

public class TLoc {

    public String id;      // Weather维度的全局id  
    public String city;    // 城市名称  
    public String zone;    // 城市所在时区  
    public String time;
    public String sunr;
    public String suns;  
}
