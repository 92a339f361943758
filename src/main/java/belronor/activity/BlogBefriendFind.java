/*
 * Search form of the dating feature: the user picks a region and an age range from two spinners
 * and a gender from radio buttons. Submitting passes these to BlogBefriendResult as Bundle extras
 * under "location", "age" and "gender", plus "befriend" set to 1, after handing over the shared
 * engine through that screen's static field. The spinners' items come from the region and age
 * array resources. A listener restyles each spinner's selected item.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;

/**
 * 交友在线  搜索好友
 */
public class BlogBefriendFind extends Activity implements View.OnClickListener{

	/**
	 * Assigned by the screen that starts this one before it launches it, and passed on unchanged
	 * to the result screen.
	 */
	public static BlogEngine blogEngine;
	
	private Button btn_back;
	private Button btn_submit;
	private Spinner spinner_region;
	private Spinner spinner_age;
	private RadioButton radioBtn_MM;
	private RadioButton radioBtn_GG;
	private RadioButton radioBtn_nolimited;
	private ArrayAdapter arrayAdapter;
	private String location;
	private String sage;
	private String gender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blog_befriend_find);
        
        initControl();
        initData();
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}
		else if(v == btn_submit){
			location = (String)spinner_region.getSelectedItem();
			// Sends the index of the chosen age entry, not its text: picking the third entry sends
			// "2".
			int age = spinner_age.getSelectedItemPosition();
			sage = String.valueOf(age);
			// Female, male or no limit; if no button is checked, gender keeps its value from the
			// last submit, which is null the first time.
			if(radioBtn_MM.isChecked())
				gender = "女";
			else if(radioBtn_GG.isChecked())
				gender = "男";
			else if(radioBtn_nolimited.isChecked())
				gender = "不限";
			
			// Must be set before startActivity, because the result screen reads this static field
			// instead of an extra.
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendFind.this, BlogBefriendResult.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("location", location);
			bundle.putString("age", sage);
			bundle.putString("gender", gender);
			bundle.putInt("befriend", 1);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}
	
	public void initControl(){
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null)
			mb.setParent(2, false);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		spinner_region = (Spinner)findViewById(R.id.spinner_region);
		spinner_age = (Spinner)findViewById(R.id.spinner_age);
		radioBtn_MM = (RadioButton)findViewById(R.id.radioBtn_MM);
		radioBtn_GG = (RadioButton)findViewById(R.id.radioBtn_GG);
		radioBtn_nolimited = (RadioButton)findViewById(R.id.radioBtn_nolimited);
		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	public void initData(){
		initSpinnerRegion();
		initSpinnerAge();
	}
	
	public void initSpinnerRegion(){
		// The field is replaced by initSpinnerAge, but each spinner keeps the adapter it was
		// given.
		arrayAdapter = ArrayAdapter.createFromResource(BlogBefriendFind.this,R.array.region,android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_region.setAdapter(arrayAdapter);
		spinner_region.setVisibility(View.VISIBLE); 
		spinner_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The selected view can be null, so it is checked before being cast to TextView
				// and drawn black at 14 sp.
				if(arg1 == null)
					return;
				TextView tv = (TextView) arg1;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	public void initSpinnerAge(){
		arrayAdapter = ArrayAdapter.createFromResource(BlogBefriendFind.this,R.array.age,android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_age.setAdapter(arrayAdapter);
		spinner_age.setVisibility(View.VISIBLE); 
		spinner_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				if(arg1 == null)
					return;
				TextView tv = (TextView) arg1;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(14);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The bottom bar is looked up again here and, if present, unbound from its service when
		// the screen closes.
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if(mb != null)
			mb.unBindService();
	}
}
