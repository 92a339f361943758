/*
 * Shows the app version from SResources.K_VERSION with a back button that finishes the screen. The
 * bottom bar, when the layout has one, is set up in onCreate and its service is unbound in
 * onDestroy.
 */
package belronor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import txke.control.MBottomBar;
import txke.resource.SResources;

/**
 * 关于
 */
public class About extends Activity implements View.OnClickListener {
	private Button btn_back;

	private TextView txt_v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initControl();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}

	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(5, false);
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		txt_v = (TextView) findViewById(R.id.txt_v);
		txt_v.setText(SResources.K_VERSION);
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bar is looked up again rather than kept in a field. The null check lets a layout
		// without R.id.mb skip both steps.
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}

	}
}
