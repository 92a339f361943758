package txke.weather;

/**
 * Current-conditions fields; all are strings except the two icon codes.
 */
public class TCC {
    public String bar;   // 大气压强
    public String hmid;  // 湿度
    public String tmp;    // 气温
    public String flik;   //体感温度
    public int icon;     // 天气状况code
    public int nightIcon;
    public String wind;  //风向风力
    public String tianqi; //天气文本说明
    public String nightT; //天气文本说明
    public String lsup;  // 最后更新时间
    
    public String vis;
    public String uv;
}
