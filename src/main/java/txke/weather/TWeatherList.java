/*
 * Keeps TWeather records in insertion order in a Vector; getWeather returns null for an index at
 * or past the end, while delWeather on such an index throws.
 */
package txke.weather;

import java.util.Vector;

public class TWeatherList {
    private Vector vList;

    public TWeatherList() {
        vList = new Vector();
    }
    
    /**
     * A negative index is not guarded here, so Vector throws for it.
     */
    public TWeather getWeather(int index){
        return (index >= vList.size()) ? null : (TWeather)vList.elementAt(index);
    }

    public void addWeather(TWeather aInfo) {
        vList.addElement(aInfo);
    }

    public void delWeather(int index) {
        vList.removeElementAt(index);
    }

    public void delAll() {
        vList.removeAllElements();
    }

    public int count() {
        return vList.size();
    }
}
