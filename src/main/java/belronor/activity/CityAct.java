/*
 * Two-level city picker. Provinces and their cities are parsed from the citys.xml asset; province
 * names are shown first, and tapping a province switches the same ListView to that province's
 * cities. Back steps from city mode to province mode or closes the screen; submit returns the
 * selected city's name, id, longitude and latitude as RESULT_OK extras under the RESULT_ keys.
 * mMode decides how back and item taps behave, and mCurProvince maps the city adapter's selected
 * position back to a City.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import txke.adapter.CitySingleSelectAdapter;
import txke.adapter.FlightHistoryAdapter;
import txke.entity.City;
import txke.entity.Province;
import txke.xmlParsing.CityXmlParser;

/**
 * 城市选择
 */
public class CityAct extends Activity implements View.OnClickListener {
	
	public static final String RESULT_CITY = "city";			//返回的城市
	public static final String RESULT_CITYID = "cityid";		//返回的城市id
	public static final String RESULT_CITYLNG = "citylng";		//返回的城市所在经度
	public static final String RESULT_CITYLAT = "citylat";		//返回的城市所在纬度
	
	private final static int MODE_PROVINCE = 1;	//省份
	private final static int MODE_CITY	= 2;	//城市，已经进入某个省份之内
	
	private Button btn_back;			//返回按钮
	private Button btn_submit;			//提交按钮
	private ListView list_city;			//城市或者省份
	
	/**
	 * Holds MODE_PROVINCE or MODE_CITY once onCreate has run; -1 only before that.
	 */
	private int mMode = -1;				//当前城市列表显示的模式
	private CitySingleSelectAdapter mCityAdapter;
	private FlightHistoryAdapter mProvinceAdapter;
	
	private ArrayList<Province> provinceList;	//省份的列表
	private Province mCurProvince;				//当前选中的省份
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselect);
		mMode = MODE_PROVINCE;		//初始为时省份模式
		initControl();
		
		parserProvinceList();		//获取省份数据
		// When parsing fails or yields no provinces, initData and changeToProvinceMode are
		// skipped, so the adapters and item listener stay unset and the list shows nothing.
		if( provinceList!=null && provinceList.size()>0 ){
			initData();		//初始化数据
			changeToProvinceMode();
		}
		
	}
	/**
	 * 获取asset中的xml数据
	 */
	private void parserProvinceList(){
		InputStream in = null;
		try {
			in = this.getAssets().open("citys.xml");
			provinceList = new CityXmlParser().parser(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( in!=null ){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void initControl(){
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		list_city = (ListView) this.findViewById(R.id.listview_citys);
		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if( v==btn_back ){
			if( mMode==MODE_PROVINCE ){
				finish();
			}else if( mMode==MODE_CITY ){
				changeToProvinceMode();
			}
		}else if( v==btn_submit ){		//提交按钮
			// The city adapter tracks its own selection; a negative position means nothing is
			// picked yet, so a toast asks for a city instead of returning.
			int position = mCityAdapter.getSelectItemPosition();
			if( position<0 ){
				Toast.makeText(this, "请选择城市！", Toast.LENGTH_SHORT).show();
			}else{
				City city = mCurProvince.cityList.get(position);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString(RESULT_CITY, city.name);		//城市名称
				b.putInt(RESULT_CITYID, city.id);			//城市id
				b.putDouble(RESULT_CITYLNG, city.longitude);//经度
				b.putDouble(RESULT_CITYLAT, city.latitude);	//纬度
				intent.putExtras(b);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		}
	}
	private void initData(){
		ArrayList<String> province = new ArrayList<String>();		//获取省
		for( int i=0 ; i<provinceList.size() ; i++ ){
			province.add( provinceList.get(i).name );
		}
		mCityAdapter = new CitySingleSelectAdapter(this);			//初始化城市适配
		mProvinceAdapter = new FlightHistoryAdapter(this);		//初始化省份的适配
		
		mProvinceAdapter.setStrList(province);		//设置省份
		
		// Taps are ignored in city mode; a city is chosen through the adapter's selection and then
		// the submit button.
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if( mMode==MODE_PROVINCE ){
					changeToCityMode( position );
				}
			}
		});
	}
	/**
	 * 改变为省份模式
	 */
	private void changeToProvinceMode(){
		// Submit is hidden in province mode because no city can be chosen there.
		btn_submit.setVisibility( View.INVISIBLE);
		mMode = MODE_PROVINCE;
		list_city.setAdapter(mProvinceAdapter);			//设置省份
	}
	/**
	 * 改变为城市模式
	 * @param position
	 */
	private void changeToCityMode( int position ){
		btn_submit.setVisibility( View.VISIBLE );
		mMode = MODE_CITY;
		// Rejects any position outside provinceList, e.g. position 5 when there are 5 provinces.
		if( provinceList==null || provinceList.size()<1 || position<0 || position>=provinceList.size() ){return;}
		mCurProvince = provinceList.get( position );
		ArrayList<String> cityList = new ArrayList<String>();		//获取某个省下的城市名称列表
		for( int i=0 ; i<mCurProvince.cityList.size() ; i++ ){
			City city = mCurProvince.cityList.get(i);
			cityList.add( city.name );
		}
		// Names are copied in cityList order, so a selected position p maps back to
		// mCurProvince.cityList.get(p) on submit.
		mCityAdapter.setStrList(cityList);		//设置当前的列表，显示城市
		list_city.setAdapter(mCityAdapter);		//应用
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSupper = false;
		// The hardware back key is routed through btn_back so it follows the same two-step
		// behaviour, and the event is consumed by returning true.
		if( keyCode==KeyEvent.KEYCODE_BACK ){
			btn_back.performClick();
			isSupper = true;
		}else{
			isSupper = super.onKeyDown(keyCode, event);
		}
		return isSupper;
	}

}
