/*
 * Groups a TLoc, a TCC and four TDayWeather records; the constructor fills every slot so callers
 * can assign fields without null checks.
 */
package txke.weather;

public class TWeather {
    public TDayWeather[] dayArray;
    public TLoc iLoc;
    public TCC iCc;
    public String lsup;

    public TWeather() {
        dayArray = new TDayWeather[]{new TDayWeather(),new TDayWeather(), new TDayWeather(), new TDayWeather()};    
        iLoc = new TLoc();
        iCc = new TCC();
    }
}
