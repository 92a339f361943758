/*
 * Shows a sort-and-filter screen with two groups of four check boxes and returns the chosen option
 * of each group to the caller. onCreate reads the current choices from the "resultSort" and
 * "resultTime" extras, and initControl finds and wires the views before initData checks the
 * matching boxes. Row taps (onClick) and direct box toggles (onCheckedChanged) both keep one box
 * checked per group and record its 1-based index in style or timeStyle. Pressing btn_select sends
 * those two numbers back with RESULT_OK, while btn_back closes without a result.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import txke.control.MBottomBar;

public class FlightSort extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private LinearLayout lin_low,lin_high,lin_early,lin_night;
	private LinearLayout lin_all,lin_am,lin_pm,lin_timenight;
	private TextView txt_title_sort;
	
	private CheckBox 
					check_low,
					check_high,
					check_early,
					check_night;
	
	private CheckBox 
					check_all,
					check_am,
					check_pm,
					check_timenight;
	
	private Button btn_back_sort,btn_select;
	/**
	 * Chosen sort option, 1 to 4, in the order check_low, check_high, check_early, check_night;
	 * sent back under the key "style".
	 */
	private int style = 1;
	/**
	 * Chosen time option, 1 to 4, in the order check_all, check_am, check_pm, check_timenight;
	 * sent back under the key "timeStyle".
	 */
	private int timeStyle = 1;
	
	/**
	 * Incoming choices; initData maps any value other than 2, 3 or 4 to option 1, including the 0
	 * that getInt returns for a missing key.
	 */
	private int resultSort = 0;
	private int resultTime = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flight_sort);
		// The extras bundle is read without a null check, so callers are expected to always pass
		// it.
		Bundle bundle = getIntent().getExtras();
		resultSort = bundle.getInt("resultSort");
		resultTime = bundle.getInt("resultTime");
		// initControl has to run first because initData calls setChecked on the views it finds.
		// Those calls also fire onCheckedChanged, which writes the same style values that initData
		// sets.
		initControl();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title is written again on every resume rather than only once in onCreate.
		txt_title_sort.setText("排序与过滤");
	}
	
	private void initData(){
		
		// Example: resultSort 3 checks only check_early and sets style to 3, while resultSort 0 or
		// 7 falls to default and selects check_low with style 1.
		switch (resultSort) {
		case 2:
			check_low.setChecked(false);
			check_high.setChecked(true);
			check_early.setChecked(false);
			check_night.setChecked(false);
			style = 2;
			break;

		case 3:
			check_low.setChecked(false);
			check_high.setChecked(false);
			check_early.setChecked(true);
			check_night.setChecked(false);
			style = 3;
			break;

		case 4:
			check_low.setChecked(false);
			check_high.setChecked(false);
			check_early.setChecked(false);
			check_night.setChecked(true);
			style = 4;
			break;
		default:
			check_low.setChecked(true);
			check_high.setChecked(false);
			check_early.setChecked(false);
			check_night.setChecked(false);
			style = 1;
			break;
		}
		
		switch (resultTime) {
		case 2:
			check_all.setChecked(false);
			check_am.setChecked(true);
			check_pm.setChecked(false);
			check_timenight.setChecked(false);
			timeStyle = 2;
			break;
		case 3:
			check_all.setChecked(false);
			check_am.setChecked(false);
			check_pm.setChecked(true);
			check_timenight.setChecked(false);
			timeStyle = 3;
			break;
			
		case 4:
			check_all.setChecked(false);
			check_am.setChecked(false);
			check_pm.setChecked(false);
			check_timenight.setChecked(true);
			timeStyle = 4;
			break;
		default:
			check_all.setChecked(true);
			check_am.setChecked(false);
			check_pm.setChecked(false);
			check_timenight.setChecked(false);
			timeStyle = 1;
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		
		if(v == btn_back_sort){
			// No setResult call happens on this path, so the caller receives the platform default
			// RESULT_CANCELED with no data.
			this.finish();
		}else if(v == btn_select){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The outgoing keys differ from the incoming "resultSort"/"resultTime", so the caller
			// has to map them back itself.
			bundle.putInt("style", style);
			bundle.putInt("timeStyle", timeStyle);
			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}else if(v == lin_low){
			check_low.setChecked(true);
			check_high.setChecked(false);
			check_early.setChecked(false);
			check_night.setChecked(false);
			style = 1;
		}else if(v == lin_high){
			check_low.setChecked(false);
			check_high.setChecked(true);
			check_early.setChecked(false);
			check_night.setChecked(false);
			style = 2;
		}else if(v == lin_early){
			check_low.setChecked(false);
			check_high.setChecked(false);
			check_early.setChecked(true);
			check_night.setChecked(false);
			style = 3;
		}else if(v == lin_night){
			check_low.setChecked(false);
			check_high.setChecked(false);
			check_early.setChecked(false);
			check_night.setChecked(true);
			style = 4;
		}else if(v == lin_all){
			check_all.setChecked(true);
			check_am.setChecked(false);
			check_pm.setChecked(false);
			check_timenight.setChecked(false);
			timeStyle = 1;
		}else if(v == lin_am){
			check_all.setChecked(false);
			check_am.setChecked(true);
			check_pm.setChecked(false);
			check_timenight.setChecked(false);
			timeStyle = 2;
		}else if(v == lin_pm){
			check_all.setChecked(false);
			check_am.setChecked(false);
			check_pm.setChecked(true);
			check_timenight.setChecked(false);
			timeStyle = 3;
		}else if(v == lin_timenight){
			check_all.setChecked(false);
			check_am.setChecked(false);
			check_pm.setChecked(false);
			check_timenight.setChecked(true);
			timeStyle = 4;
		}
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Checking a box clears the other three in its group. Those setChecked(false) calls
		// re-enter this method with isChecked false, which does nothing, so there is no loop.
		// Example: with check_low checked, checking check_early clears check_low and sets style 3.
		// Unchecking a box directly leaves every box in its group clear, but style keeps its last
		// value.
		if(buttonView == check_low){
			if(isChecked){
				check_high.setChecked(false);
				check_early.setChecked(false);
				check_night.setChecked(false);
				style = 1;
			}
		}else if(buttonView == check_high){
			if(isChecked){
				check_low.setChecked(false);
				check_early.setChecked(false);
				check_night.setChecked(false);
				style = 2;
			}
		}else if(buttonView == check_early){
			if(isChecked){
				check_low.setChecked(false);
				check_high.setChecked(false);
				check_night.setChecked(false);
				style = 3;
			}
		}else if(buttonView == check_night){
			if(isChecked){
				check_low.setChecked(false);
				check_high.setChecked(false);
				check_early.setChecked(false);
				style = 4;
			}
		}else if(buttonView == check_all){
			if(isChecked){
				check_am.setChecked(false);
				check_pm.setChecked(false);
				check_timenight.setChecked(false);
				timeStyle = 1;
			}
		}else if(buttonView == check_am){
			if(isChecked){
				check_all.setChecked(false);
				check_pm.setChecked(false);
				check_timenight.setChecked(false);
				timeStyle = 2;
			}
		}else if(buttonView == check_pm){
			if(isChecked){
				check_am.setChecked(false);
				check_all.setChecked(false);
				check_timenight.setChecked(false);
				timeStyle = 3;
			}
		}else if(buttonView == check_timenight){
			if(isChecked){
				check_am.setChecked(false);
				check_pm.setChecked(false);
				check_all.setChecked(false);
				timeStyle = 4;
			}
		}
		
	}
	
	
	public void initControl(){
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		// The bottom bar may be absent from the layout, so it is configured only when found.
		if(mb != null){
			mb.setParent(4,false);
		}
		check_low = (CheckBox)this.findViewById(R.id.check_low);
		check_high = (CheckBox)this.findViewById(R.id.check_high);
		check_early = (CheckBox)this.findViewById(R.id.check_early);
		check_night = (CheckBox)this.findViewById(R.id.check_night);
		check_all = (CheckBox)this.findViewById(R.id.check_all);
		check_am = (CheckBox)this.findViewById(R.id.check_am);
		check_pm = (CheckBox)this.findViewById(R.id.check_pm);
		check_timenight = (CheckBox)this.findViewById(R.id.check_timenight);
		btn_back_sort = (Button)this.findViewById(R.id.btn_back_sort);
		btn_select = (Button)this.findViewById(R.id.btn_select);
		txt_title_sort = (TextView)this.findViewById(R.id.txt_title_sort);
		
		lin_low = (LinearLayout)this.findViewById(R.id.lin_low);
		lin_high = (LinearLayout)this.findViewById(R.id.lin_high);
		lin_early = (LinearLayout)this.findViewById(R.id.lin_early);
		lin_night = (LinearLayout)this.findViewById(R.id.lin_night);
		lin_all = (LinearLayout)this.findViewById(R.id.lin_all);
		lin_am = (LinearLayout)this.findViewById(R.id.lin_am);
		lin_pm = (LinearLayout)this.findViewById(R.id.lin_pm);
		lin_timenight = (LinearLayout)this.findViewById(R.id.lin_timenight);
		// All rows, boxes and buttons share this activity as their listener, and the handlers tell
		// them apart by object identity.
		lin_low.setOnClickListener(this);
		lin_high.setOnClickListener(this);
		lin_early.setOnClickListener(this);
		lin_night.setOnClickListener(this);
		lin_all.setOnClickListener(this);
		lin_am.setOnClickListener(this);
		lin_pm.setOnClickListener(this);
		lin_timenight.setOnClickListener(this);
		check_low.setOnCheckedChangeListener(this);
		check_high.setOnCheckedChangeListener(this);
		check_early.setOnCheckedChangeListener(this);
		check_night.setOnCheckedChangeListener(this);
		check_all.setOnCheckedChangeListener(this);
		check_am.setOnCheckedChangeListener(this);
		check_pm.setOnCheckedChangeListener(this);
		check_timenight.setOnCheckedChangeListener(this);
		btn_back_sort.setOnClickListener(this);
		btn_select.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The bottom bar is looked up again to release the service it bound; a layout without it
		// skips this.
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
	}
}
