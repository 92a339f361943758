/*
 * Shows one message's time and content, read from the intent extras "content" and "time", with a
 * back button that closes the screen. The bottom bar is bound with setParent and released in
 * onDestroy.
 */
package belronor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import txke.control.MBottomBar;
import txke.tools.UiUtils;

public class MessageDetailActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView txt_title,txt_time,txt_content;
	private ImageView img_ad;
	
	private String strt,strc,strtime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		Bundle bundle=getIntent().getExtras();
		// Without extras, both strings stay null, and the time and content views show nothing.
		if(bundle!=null){
			strc=bundle.getString("content");
			strtime=bundle.getString("time");
		}
		initControl();
		initData();
	}
	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if(mb != null)
        {
            mb.setParent(5, false);
        }
		btn_back = (Button)findViewById(R.id.btn_back);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_time = (TextView)findViewById(R.id.txt_time);
		txt_content = (TextView)findViewById(R.id.txt_content);
		
		img_ad = (ImageView)findViewById(R.id.img_ad);
		
		btn_back.setOnClickListener(this);
		UiUtils.adjustImageView(this, img_ad, 0,0);
	}
	private void initData() {
		// Shows the time and content read from the extras; the title stays empty.
		txt_title.setText(null);
		txt_time.setText(strtime);
		txt_content.setText(strc);
	}
	@Override
	public void onClick(View v) {
		if(v == btn_back)
		{
			this.finish();
		}
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if(mb != null)
        {
            mb.unBindService();
        }
    }
}
