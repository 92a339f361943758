/*
 * Collects a hotel search (city, keyword, check-in and check-out dates, price range) and opens
 * SearchResult with it. The engine arrives through the static hotelEngine field set by the opening
 * page and survives configuration changes through onRetainNonConfigurationInstance and
 * getLastNonConfigurationInstance. The date buttons and the history button open CalendarAct and
 * FlightHistory for a result, and onActivityResult copies the returned dates, or city and keyword,
 * into the form. A valid search is saved in the engine as Base64 history before this page
 * finishes.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import txke.control.MBottomBar;
import txke.functionEngine.HotelHomepageEngine;
import txke.tools.Base64;
import txke.tools.UiUtils;

/**
 * 	酒店搜索页面
 *	首页的搜索按钮完成跳转
 */
public class HotelSearch extends Activity implements View.OnClickListener {
	
	/**
	 * Set by the opener before this page starts, as HotelMain does; used for the history and
	 * passed on to SearchResult and FlightHistory.
	 */
	public static  HotelHomepageEngine  hotelEngine;

	/**
	 * 控件
	 */
	private Button btn_back;
	private Button btn_submit;
	private Button btn_search_hotel;
	private Button btn_search_history;
	private EditText edit_city;
	private EditText edit_keywords;
	private TextView txt_indate;
	private TextView txt_outdate;
	private ImageButton imgbtn_indate;
	private ImageButton imgbtn_outdate;
	
	private Spinner spinner_starGrade;
	private Spinner spinner_priceRange;
    /**
     * Reused for both spinners; after initData it holds the price-range adapter.
     */
    private ArrayAdapter arrayAdapter;
    
    //入住时间对应的unixtime,用于时间判断
    private long inUnixTime;
    /**
     * Both times are in seconds, as set by initData or returned by CalendarAct.
     */
    private long outUnixTime;
    
	// 用于日期选择的标记
	public final static int CALENDAR_INDATE = 1;
	public final static int CALENDAR_OUTDATE = 2;
	// 搜索历史标识
	public final static int HISTORY = 3;
				
    private String city = null;
    private String key  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_search);
		// After a configuration change, the previous instance's engine comes back here and
		// replaces the static field.
		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
			hotelEngine = (HotelHomepageEngine) retained;
		}

		initControl();
		initData();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}else if(v == btn_submit || v == btn_search_hotel){
			// String.valueOf never returns null, so the checks below rest on length.
			String scity = String.valueOf(edit_city.getText());
			String skey = String.valueOf(edit_keywords.getText());
			//判断入住时间和退房时间，退房时间不得早于入住
			if (outUnixTime < inUnixTime) {
				Toast.makeText(this, getResources().getString(R.string.toast_hotel_date), Toast.LENGTH_SHORT).show();
			}
			else if (scity != null && scity.length() >= 1) {
				if (skey != null && skey.length() >= 1) {
					// 存储搜索历史（:之间的字符串）
					String s = scity + "-" + skey;
					try {
						// Stored as Base64 of the UTF-8 text city-keyword plus a colon, e.g. city
						// A and keyword B give Base64 of A-B, then ":".
						String storeStr = Base64.encode(s.getBytes("UTF-8"));
						// 以冒号结尾
						storeStr += ":";
						hotelEngine.setSearchHistory(storeStr);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					// The price range is sent as the spinner's selected position, counting from 0.
					int priceRange = spinner_priceRange.getSelectedItemPosition();
					SearchResult.hotelEngine = this.hotelEngine;
					intent.setClass(this, SearchResult.class);
					Bundle bundle = new Bundle();
					bundle.putString("city", scity);
					bundle.putString("keyword", skey);
					bundle.putInt("type", 2);	// type=2 hotel
					bundle.putInt("pricerange", priceRange);
					intent.putExtras(bundle);
					startActivity(intent);
					// This page closes after handing over, so Back from the results skips it.
					finish();	// 当前页finish
				} else {
					Toast.makeText(this, getResources().getString(R.string.toast_hotel_key), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.toast_hotel_city), Toast.LENGTH_SHORT).show();
			}
			
		}else if(v==imgbtn_indate){
			Intent intent = new Intent();
			intent.setClass(this, CalendarAct.class);
			// The picked date comes back to onActivityResult under CALENDAR_INDATE.
			startActivityForResult(intent, CALENDAR_INDATE);
		}else if(v==imgbtn_outdate){
			Intent intent = new Intent();
			intent.setClass(this, CalendarAct.class);
			startActivityForResult(intent, CALENDAR_OUTDATE);
		}else if (v == btn_search_history) {
			// FlightHistory opens only when the engine has stored history; otherwise a toast says
			// there is none.
			ArrayList<String> strinfo = hotelEngine.getSearchHistory();
			if(strinfo != null && strinfo.size() > 0){
				// FlightHistory reads the engine from its static field and type 2 from the extras;
				// its pick returns under HISTORY.
				FlightHistory.hotelEngine = this.hotelEngine;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);	// type为2代表hotel
				intent.putExtras(bundle);
				intent.setClass(this, FlightHistory.class);
				startActivityForResult(intent, HISTORY);
			} else {
				Toast.makeText(this, "您当前没有查询历史", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	public void initControl(){
		//设置底部标签栏选中项
        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if(mb != null){
        	mb.setParent(4,false);
        }
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edit_city = (EditText) findViewById(R.id.edit_city);
		txt_indate = (TextView) findViewById(R.id.txt_indate);
		txt_outdate= (TextView) findViewById(R.id.txt_outdate);
		imgbtn_indate = (ImageButton) findViewById(R.id.imgbtn_indate);
		imgbtn_outdate= (ImageButton) findViewById(R.id.imgbtn_outdate);
		edit_keywords = (EditText) findViewById(R.id.edit_keywords);
		spinner_starGrade = (Spinner) findViewById(R.id.spinner_starGrade);
		spinner_priceRange = (Spinner) findViewById(R.id.spinner_priceRange);
		btn_search_hotel = (Button) findViewById(R.id.btn_search_hotel);
		btn_search_history = (Button) findViewById(R.id.btn_search_history);

		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		imgbtn_indate.setOnClickListener(this);
		imgbtn_outdate.setOnClickListener(this);
		btn_search_hotel.setOnClickListener(this);
		btn_search_history.setOnClickListener(this);

	}
	
	public void initData(){
		// Defaults are today and the day two days later.
		txt_indate.setText(UiUtils.getCurDate());
		txt_outdate.setText(UiUtils.getDateAfter(2));
		// The shown days as CalendarAct returns a picked one: its 23:59:00, in seconds.
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 0);
		inUnixTime = cal.getTimeInMillis() / 1000;
		// outUnixTime starts two days after inUnixTime, so the date check passes until a picked
		// date changes that.
		cal.add(Calendar.DAY_OF_MONTH, 2);
		outUnixTime = cal.getTimeInMillis() / 1000;
		initSpinnerStarGrade();
		initSpinnerPriceRange();
		// 初始化城市信息
		if(city != null && key != null){
			edit_city.setText(city);
			edit_keywords.setText(key);
		}
	}
	
	/**
	 * 初始化星级的下拉选框
	 */
	private void initSpinnerStarGrade() {
        arrayAdapter = ArrayAdapter.createFromResource(this, R.array.starGrade, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_starGrade.setAdapter(arrayAdapter);
        spinner_starGrade.setVisibility(View.VISIBLE);
        spinner_starGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The selected view can be null; otherwise it is the spinner's item TextView,
				// restyled black at size 14.
				if(arg1 == null)
					return;
				TextView tv = (TextView) arg1;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
	}
	
	private void initSpinnerPriceRange() {
        arrayAdapter = ArrayAdapter.createFromResource(this, R.array.priceRange, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_priceRange.setAdapter(arrayAdapter);
        spinner_priceRange.setVisibility(View.VISIBLE);
        spinner_priceRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg1 == null)
					return;
				TextView tv = (TextView) arg1;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CALENDAR_INDATE:	// 处理入住日期选择
                // A cancelled pick, or a result without extras, leaves the stored time and the
                // shown date unchanged.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String str = "";
                    if (bundle != null) {
                    	// Only the time is used in the order check; the date string is only shown.
                    	inUnixTime = bundle.getLong("unixtime");
                        str = bundle.getString("date");
                        txt_indate.setText(str);
                    }
                }
                break;
                
        case CALENDAR_OUTDATE:	// 处理退房日期选择
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String str = "";
                if (bundle != null) {
                	outUnixTime = bundle.getLong("unixtime");
                    str = bundle.getString("date");
                    txt_outdate.setText(str);
                }
            }
            break;
            
        case HISTORY:	// 处理历史
            // A picked history entry only fills the form; the user still has to press search.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null){
                	String city = bundle.getString("city");
            		edit_city.setText(city);
            		String keyword = bundle.getString("keyword");
            		edit_keywords.setText(keyword);
                }
            }
            break;

        default:
                break;
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Android calls this before onDestroy on a configuration change, so the engine is handed
        // over before onDestroy clears the field, and onCreate restores it.
        return hotelEngine;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
    	if(mb != null){
    		// Releases the bottom bar's bound service, as HotelMain does.
    		mb.unBindService();
    	}
    	// Clears the static reference, so the class does not keep the engine after this page ends.
    	hotelEngine = null;
	}

}
