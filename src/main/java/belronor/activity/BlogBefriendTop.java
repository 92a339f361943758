/*
 * Shows four ranking choices that each open BlogBefriendResult with befriend set to 3 and toptype
 * 1, 2, 3 or 4 for lin_day, lin_week, lin_month and lin_total, plus a back button that finishes.
 * The engine arrives in the static blogEngine field and is copied to BlogBefriendResult's static
 * field before every launch, so both screens share one instance.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;

public class BlogBefriendTop extends Activity implements View.OnClickListener {
	/**
	 * Set by the launching screen before startActivity, and only forwarded from here, never
	 * created.
	 */
	public static BlogEngine blogEngine;
	// 控件
	private Button btn_back;// 返回
	private LinearLayout lin_day, lin_week, lin_month, lin_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_befriend_top);
		initControl();
	}

	@Override
	public void onClick(View v) {
		// Identity comparison against the fields filled in initControl; clicks from any other view
		// are ignored.
		if (v == btn_back) {
			finish();
		}

		else if (v == lin_day) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendTop.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			// toptype is the only value that differs between the four branches. befriend stays 3
			// for every ranking choice, where the sort screen passes 2.
			bundle.putInt("toptype", 1);
			bundle.putInt("befriend", 3);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_week) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendTop.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("toptype", 2);
			bundle.putInt("befriend", 3);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_month) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendTop.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("toptype", 3);
			bundle.putInt("befriend", 3);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_total) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendTop.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("toptype", 4);
			bundle.putInt("befriend", 3);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void initControl() {
		// 初始化底部栏
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		// setParent runs only when the layout contains an mb view.
		if (mb != null) {
			mb.setParent(2, false);
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		lin_day = (LinearLayout) findViewById(R.id.lin_day);
		lin_week = (LinearLayout) findViewById(R.id.lin_week);
		lin_month = (LinearLayout) findViewById(R.id.lin_month);
		lin_total = (LinearLayout) findViewById(R.id.lin_total);


		btn_back.setOnClickListener(this);
		lin_day.setOnClickListener(this);
		lin_week.setOnClickListener(this);

		lin_month.setOnClickListener(this);
		lin_total.setOnClickListener(this);
	
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bottom bar is found by id again and its service is unbound, with the same null guard
		// used in initControl.
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
	}

}
