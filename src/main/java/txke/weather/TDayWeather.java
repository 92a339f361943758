/*
 * Plain data holder for one day's forecast: a date, a weekday, low and high temperature strings,
 * and two parallel groups of description, icon code, wind, humidity and related fields, one
 * prefixed d and one prefixed n.
 */
package txke.weather;

public class TDayWeather {
    public int d; // 日期，例如14
    public String t; // 星期中的某天，例如sat
    public String low; // 最小温度
    public String hi; // 最大温度
    public String sunr;
    public String suns;
    
    public String dt;
    public String dTianqi; // 天气的简明描述，例如：多云
    public int dIcon; // 天气图标的code
    public String dWind;   // 风向风力
    public String dBt;
    public String dHmid;  // 湿度
    public String dPpcp;
    
    public String nTianqi; // 天气的简明描述，例如：多云
    public int nIcon; // 天气图标的code
    public String nWind;
    public String nBt;
    public String nHmid;
    public String nPpcp;
}
