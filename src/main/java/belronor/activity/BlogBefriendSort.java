/*
 * Shows six sort choices, each opening BlogBefriendResult with befriend set to 2 and its own
 * sorttype string, plus a back button that closes the screen. The engine arrives in the static
 * blogEngine field, set by whatever screen starts this one. Before each launch it is copied into
 * BlogBefriendResult's static field, so both screens use the same instance. initControl must run
 * after setContentView because it finds every view in the inflated layout, and onDestroy unbinds
 * the bottom bar.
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

public class BlogBefriendSort extends Activity implements View.OnClickListener {
	/**
	 * Static hand-off slot that the launching screen assigns before startActivity. It is only read
	 * here, when forwarding to BlogBefriendResult, so if it was never set the result screen
	 * receives null.
	 */
	public static BlogEngine blogEngine;
	// 控件
	private Button btn_back;// 返回
	private LinearLayout lin_new, lin_old, lin_high, lin_low, lin_big, lin_small;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_befriend_sort);
		initControl();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields filled in initControl. A click from any
		// other view falls through every branch and does nothing.
		if (v == btn_back) {
			finish();
		}

		else if (v == lin_new) {
			// The engine reference must be set before startActivity, because the result screen
			// reads the static field rather than an extra. This branch sends only befriend and
			// sorttype, while the five below also add submit = true.
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendSort.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("befriend", 2);
			bundle.putString("sorttype", "joinTime_desc");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_old) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendSort.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("befriend", 2);
			bundle.putString("sorttype", "joinTime_asc");
			bundle.putBoolean("submit", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_high) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendSort.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("befriend", 2);
			bundle.putString("sorttype", "popularity_desc");
			bundle.putBoolean("submit", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_low) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendSort.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("befriend", 2);
			bundle.putString("sorttype", "popularity_asc");
			bundle.putBoolean("submit", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_big) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendSort.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("befriend", 2);
			bundle.putString("sorttype", "age_desc");
			bundle.putBoolean("submit", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == lin_small) {
			BlogBefriendResult.blogEngine = blogEngine;
			Intent intent = new Intent();
			intent.setClass(BlogBefriendSort.this, BlogBefriendResult.class);
			Bundle bundle = new Bundle();
			bundle.putInt("befriend", 2);
			bundle.putString("sorttype", "age_asc");
			bundle.putBoolean("submit", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Every row view must exist in the layout: a missing id makes findViewById return null, and
	 * the setOnClickListener call below would then throw.
	 */
	public void initControl() {
		// 初始化底部栏
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		// The bottom bar is optional; the null check lets a layout without an mb view still load.
		if (mb != null) {
			mb.setParent(2, false);
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		lin_new = (LinearLayout) findViewById(R.id.lin_new);
		lin_old = (LinearLayout) findViewById(R.id.lin_old);
		lin_high = (LinearLayout) findViewById(R.id.lin_high);
		lin_low = (LinearLayout) findViewById(R.id.lin_low);
		lin_big = (LinearLayout) findViewById(R.id.lin_big);
		lin_small = (LinearLayout) findViewById(R.id.lin_small);


		btn_back.setOnClickListener(this);
		lin_new.setOnClickListener(this);
		lin_old.setOnClickListener(this);

		lin_high.setOnClickListener(this);
		lin_low.setOnClickListener(this);
		lin_big.setOnClickListener(this);

		lin_small.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bar is looked up by id again rather than kept in a field, and its service is unbound
		// under the same null check as in initControl.
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}
	}

}
