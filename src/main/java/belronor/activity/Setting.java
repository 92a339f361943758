/*
 * Shows and saves per-user location and option settings: onCreate reads the stored location mode
 * and manually chosen city from a preferences file named after the current user, then wires the
 * back button, the city row and five check boxes to this activity. Tapping the city row opens
 * CityAct for a result, whose city name and id replace the manual choice and uncheck the auto box.
 * Leaving by the back button or the back key writes the mode, and for manual mode the city, to
 * preferences and hands the same values to the shared MoreEngine before finishing.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import txke.control.MBottomBar;
import txke.functionEngine.MoreEngine;
import txke.resource.SResources;

/**
 * 设置界面
 */
public class Setting extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	//定位方式
	public final static int STATUS_MANUAL = 1; //手动
	/**
	 * Stored under "stutas_type"; initData treats 2 as auto and 1 as manual, and a missing key
	 * defaults to 2.
	 */
	public final static int STATUS_AUTO = 2;   //自动
	
	private Button actBack;
	private SharedPreferences mConfig;
	private int type;
	private String mSettingCity;
	private int mSettingCityId;
	
	private CheckBox check_auto;
	private CheckBox check_public;
	private CheckBox check_secrecy;
	private CheckBox check_wifi;
	private CheckBox check_gprs;
	
	private TextView  txt_curLocation;
	private LinearLayout lin_location;
	private static final int RESULT_CITYSELECT= 1;
	
	/**
	 * Static and shared between screens; onDestroy clears it to null on every exit, whoever
	 * created it.
	 */
	public static MoreEngine mEngine = null;
	/** True only when this screen made mEngine, which onDestroy then takes off the refresher. */
	private boolean isDeleteObserver = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// The engine comes first and the preferences before initControl and initData, since
		// initData reads type and mSettingCity and writes into the views that initControl looks
		// up.
		initEngine();
		initSharedPreferences();
		initControl();
		initData();
	}
	
	private void initEngine() {
		if(null == mEngine) {
			mEngine = new MoreEngine(this);
			isDeleteObserver = true;
		}
	}
	
	private void initSharedPreferences(){
		// Each user name gets its own preferences file, so one login's settings are not read for
		// another; SResources.userinfo must be set before this screen opens.
		String configname = "config_" + SResources.userinfo.getUsername();
		mConfig = getSharedPreferences(configname, 0);
		type = mConfig.getInt("stutas_type", 2);
		mSettingCity = mConfig.getString("stutas_setcity", "");
		mSettingCityId = mConfig.getInt("stutas_setcityid", 0);
	}

	public void onClick(View v) {
		if(v == actBack){
			uploadSetting(); //返回上传设置
			finish();
		}else if(v == lin_location){
			Intent intent = new Intent();
			intent.setClass(this, CityAct.class);
			startActivityForResult(intent, RESULT_CITYSELECT);
		}
	}
	
	/**
	 * Public/secrecy and wifi/gprs each behave as a pair where checking one unchecks the other.
	 * The unchecking call re-enters here with isChecked false, which does nothing, so the pair
	 * cannot loop. Example: checking wifi while gprs is on leaves wifi on and gprs off.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == check_auto){
			// Unchecking auto leaves the label unchanged; a manual city appears only after one is
			// picked in CityAct.
			if(isChecked){
				String location="当前位置：";
				location += SResources.LOCATIONCITY;
				txt_curLocation.setText(location);
			}
		}else if(buttonView == check_public){
			if(isChecked){
				check_secrecy.setChecked(false);
			}
		}else if(buttonView == check_secrecy){
			if(isChecked){
				check_public.setChecked(false);
			}
		}else if(buttonView == check_wifi){
			if(isChecked){
				check_gprs.setChecked(false);
			}
		}else if(buttonView == check_gprs){
			if(isChecked){
				check_wifi.setChecked(false);
			}
		}
	}
	
	public void initData(){
		String location = "当前位置：";
		// A stored type other than 1 or 2 shows only the prefix. For type 2 the auto box keeps its
		// layout state; only manual mode unchecks it here.
		if(type == 2){
			//自动定位，显示系统的SResources.LOCATIONCITY
			location += SResources.LOCATIONCITY;
		}else if(type == 1){
			//手动定位，显示mSettingCity
			check_auto.setChecked(false);
			location += mSettingCity;
		}
		txt_curLocation.setText(location);
	}
	
	private void initControl() {
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);	
		if(null!=mb) mb.setParent(5, false);
		
		actBack = (Button)findViewById(R.id.activityback);
		txt_curLocation = (TextView)findViewById(R.id.txt_curlocation);
		lin_location = (LinearLayout)findViewById(R.id.lin_location_manual);
		check_auto = (CheckBox)findViewById(R.id.check_auto);
		check_public = (CheckBox)findViewById(R.id.check_public);
		check_secrecy = (CheckBox)findViewById(R.id.check_secrecy);
		check_wifi = (CheckBox)findViewById(R.id.check_wifi);
		check_gprs = (CheckBox)findViewById(R.id.check_gprs);
		
		actBack.setOnClickListener(this);
		lin_location.setOnClickListener(this);
		check_auto.setOnCheckedChangeListener(this);
		check_public.setOnCheckedChangeListener(this);
		check_secrecy.setOnCheckedChangeListener(this);
		check_wifi.setOnCheckedChangeListener(this);
		check_gprs.setOnCheckedChangeListener(this);
	}
	
	private void uploadSetting(){
		SharedPreferences.Editor edit = mConfig.edit();
		// The saved mode comes from the box state when leaving, not from the loaded type. City
		// name and id are written only in manual mode, so auto mode keeps whatever city was stored
		// before.
		if(check_auto.isChecked()){
			type = STATUS_AUTO;
			edit.putInt("stutas_type", type);
		}else{
			type = STATUS_MANUAL;
			edit.putInt("stutas_type", type);
			edit.putString("stutas_setcity", mSettingCity);
			edit.putInt("stutas_setcityid", mSettingCityId);
		}
		edit.commit();
		
		// Runs after commit, so the engine receives the same values that were just stored.
		mEngine.setLocation(type, mSettingCity, mSettingCityId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, cancelled picks and results without extras leave the settings as
		// they were.
		if(requestCode==RESULT_CITYSELECT){     //切换城市成功
			if(resultCode==RESULT_OK){
				Bundle bundle =data.getExtras();
				if(null!=bundle){
					//uncheck the auto set CheckBox
					check_auto.setChecked(false);
					
					mSettingCity = bundle.getString("city");
					mSettingCityId=bundle.getInt("cityid");
					String location =  "当前位置：";
					location += mSettingCity;
					txt_curLocation.setText(location);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOver = false ; 
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back goes through the button's click path, so settings are saved before the screen
			// closes; returning true stops the default back handling.
			actBack.performClick();
			isOver = true;
			break; 
		default:
			isOver = super.onKeyDown(keyCode, event);
			break;
		}
		return isOver;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);	
		if(null!=mb) mb. unBindService();
		
		// Only the screen that created the engine stops it, but the field is cleared either way,
		// so the next Setting screen creates a fresh engine.
		if(isDeleteObserver) mEngine.onStop();
		mEngine = null;
	}
}
