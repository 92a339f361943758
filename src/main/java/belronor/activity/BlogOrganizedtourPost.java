/*
 * Lets the user compose and submit an organized-tour post, working through a BlogEngine held in a
 * static field. A launching screen may store its engine there before starting this one; otherwise
 * the screen creates its own engine and detaches its observer when destroyed. onCreate builds the
 * form with an empty group-type spinner and asks the engine for group types. The observer fills
 * the spinner when the types arrive and closes the screen once a submit succeeds. The description
 * text and optional image come back from BlogInputText, and the expiry date from CalendarAct,
 * through onActivityResult; the send button validates the form and turns these values into an
 * OrganizedTourBlog.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import txke.control.MBottomBar;
import txke.entity.BlogBase;
import txke.entity.OrganizedTourBlog;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.tools.UiUtils;

/**
 * @Description 参团－发表
 */
public class BlogOrganizedtourPost extends Activity implements View.OnClickListener {
	private static final int ORGANIZEDTOUR_TEXT = 1;
	private static final int SELECTDATE = 2;
	/**
	 * Shared with the launching screen. It stays null until initEngine runs, and onDestroy sets it
	 * back to null.
	 */
	public static BlogEngine blogEngine = null;
	private Spinner spinner;
	private TextView edit_expiration,edit_FightMission;
	private EditText edit_des, edit_contact, edit_maxNum;
	private RadioButton radioBtn_qq, radioBtn_mobile;
	private Button btn_cancel, btn_send;
	private LinearLayout lin_date,lin_inputText;
	/**
	 * The picker's display text and its unixtime, both filled by a SELECTDATE result. The unixtime
	 * keeps 0 until a date is picked.
	 */
	private String searchDate = null;
	private long searchDateUnixtime = 0;
	private ArrayAdapter<String> mAdapter;
	private String organizedtour_text=null;
	/**
	 * Raw image bytes from the last text-input result. They are passed back to BlogInputText so it
	 * can show them again, and pic is decoded from them.
	 */
	private byte[] imgByte=null;
	private Bitmap pic;
	
	/**
	 * True only when this screen created the engine itself, so onDestroy detaches the observer
	 * only from an engine it owns.
	 */
	private boolean isDeleteObserver = false;
	private EngineObserver m_observer = new EngineObserver(){

		public void NotifyDataProcess(int taskId, int percent) {
		}

		// The engine calls back with a task id. Ids not listed here are ignored.
		public void NotifyDataResult(int taskId) {
			switch(taskId) {
			case BlogEngine.CMD_SUBMITBLOG:
				blogEngine.isNeedRefreshOrganziedtour = true;
				Toast.makeText(BlogOrganizedtourPost.this,  R.string.prompt_submitblog_sucess, Toast.LENGTH_SHORT).show();
				finish();	
				break;
			case BlogEngine.MSGWHAT_GETGROUPTYPE:
				// With an empty config list the empty adapter set in initData stays, so
				// getSelectedItem later returns null.
				if (blogEngine.m_ConfigList.size() > 0){
					// The list is copied into an array because this ArrayAdapter is built from a
					// String array. The adapter is replaced rather than updated.
					String str[] = new String[blogEngine.m_ConfigList.size()];

					for (int i = 0; i < blogEngine.m_ConfigList.size(); i++) {
						str[i] = blogEngine.m_ConfigList.get(i);
					}
					
					mAdapter = new ArrayAdapter<String>(BlogOrganizedtourPost.this, android.R.layout.simple_spinner_item, str);		
					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
					spinner.setAdapter(mAdapter);	
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							if(arg1 == null)
								return;
							// simple_spinner_item is a single TextView, so the selected row can be
							// restyled directly.
							TextView tv = (TextView) arg1;
							if (tv != null) {
								tv.setTextColor(getResources().getColor(R.color.black));
								tv.setTextSize(14);
							}
						}
	
						public void onNothingSelected(AdapterView<?> arg0) {
						}
	
					});
				}
			}
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_organizedtour_post);
		// Order matters: the engine must exist before the group-type request, and the views must
		// be found before initData sets their adapter and text.
		initEngine();
		initControl();
		initData();
		
		blogEngine.getGroupTypes();
	}
	
	private void initEngine() {
		// When the launching screen has already set blogEngine, that engine is reused and
		// isDeleteObserver stays false.
		if(blogEngine == null) {
			isDeleteObserver = true;
			blogEngine = new BlogEngine(BlogOrganizedtourPost.this);		
		}
		// Runs on every resume too, so this screen's observer is set again after another screen
		// using the same engine may have set its own.
		blogEngine.setObserver(m_observer);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}	
	
	public void onClick(View v) {
		if (v == btn_cancel) {
			finish();
		} else if (v == btn_send) {
			
			// Checks run in a fixed order: destination, contact, max count, expiry date,
			// description, then max count of at least 1. Only the first failure shows a toast. The
			// expiry text is empty until a date is picked, because initData sets it from the null
			// searchDate.
			if ((edit_des.getText() == null) || (edit_des.getText().length() < 1)) {
				Toast.makeText(this, getResources().getString(R.string.error_des), Toast.LENGTH_SHORT)
						.show();
			} else if ((edit_contact.getText() == null) || (edit_contact.getText().length() < 1)) {
				Toast.makeText(this, getResources().getString(R.string.error_contact), Toast.LENGTH_SHORT)
						.show();
			} else if ((edit_maxNum.getText() == null) || (edit_maxNum.getText().length() < 1)) {
				Toast.makeText(this, "请输入人数上限！", Toast.LENGTH_SHORT)
						.show();
			} else if ((edit_expiration.getText() == null)
					|| (edit_expiration.getText().length() < 1)) {
				Toast.makeText(this, getResources().getString(R.string.error_expiration), Toast.LENGTH_SHORT)
						.show();
			} else if ((edit_FightMission.getText() == null)
					|| (edit_FightMission.getText().length() < 1)) {
				Toast.makeText(this, getResources().getString(R.string.error_FightMission), Toast.LENGTH_SHORT)
						.show();
			} else if ((edit_maxNum.getText() != null)
					&& ((UiUtils.str2int(edit_maxNum.getText().toString())) < 1)) {
				Toast.makeText(this, "人数上限最少为1人", Toast.LENGTH_SHORT)
						.show();
			}  
			else {
				BlogBase blog = new OrganizedTourBlog();
								
				//blog内容
				blog.setType(1);
				String text = edit_FightMission.getText().toString();
				blog.setText(text);
				// The expiry is sent as the picked unixtime in decimal text. For example,
				// 1500000000 becomes "1500000000".
				String overduetime = searchDateUnixtime + "";	
				((OrganizedTourBlog) blog).setOverDueTime(overduetime);
				
				if ((edit_contact.getText() != null)
						&& (edit_contact.getText().length() > 0)) {
					// If neither radio button is checked, neither qq nor mobile is set on the
					// blog.
					if (radioBtn_qq.isChecked()) {
						String qq = edit_contact.getText().toString();
						((OrganizedTourBlog) blog).setQq(qq);
						((OrganizedTourBlog) blog).setMobile("");
					} else if (radioBtn_mobile.isChecked()) {						
						String mobile = edit_contact.getText().toString();
						((OrganizedTourBlog) blog).setMobile(mobile);
						((OrganizedTourBlog) blog).setQq("");
					}
				}				
				
				String des = edit_des.getText().toString();
				((OrganizedTourBlog) blog).setDestination(des);
				if ((edit_maxNum.getText() != null)
						&& (edit_maxNum.getText().length() > 0)) {
					String maxnum = edit_maxNum.getText().toString();
					int max =  UiUtils.str2int(maxnum);
					((OrganizedTourBlog) blog).setMaxNum(max);
				}				
				// Null when the spinner has no items.
				String grouptype = (String) spinner.getSelectedItem();
				((OrganizedTourBlog) blog).setGroupType(grouptype);
				// pic is null when no image came back from the text screen.
				blog.image.drawable=pic;
				// Success is reported later through m_observer with CMD_SUBMITBLOG.
				blogEngine.submitBlog(blog, this);
			}
		} else if(v==lin_date){
			Intent intent=new Intent();
			intent.setClass(this, CalendarAct.class);
	        startActivityForResult(intent, SELECTDATE);          
		} else if(v==lin_inputText){
			// The current description and image bytes are passed in so the input screen starts
			// from them. The result arrives under ORGANIZEDTOUR_TEXT.
			String info=edit_FightMission.getText().toString();
			Intent intent=new Intent();
			intent.setClass(this, BlogInputText.class);
			Bundle bundle=new Bundle();
			bundle.putInt("type", 5);
			bundle.putString("infos", info);
			bundle.putByteArray("imgbyte", imgByte);
			intent.putExtras(bundle);
			startActivityForResult(intent, ORGANIZEDTOUR_TEXT);		
		}		
	}

	public void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if ( mb != null ){
			// Looked up by id. The bar is optional in the layout, hence the null check.
			mb.setParent( 2, false );
		}		
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_send = (Button) findViewById(R.id.btn_send);
		spinner = (Spinner) findViewById(R.id.spinner);
		edit_des = (EditText) findViewById(R.id.edit_des);
		radioBtn_qq = (RadioButton) findViewById(R.id.radioBtn_qq);
		radioBtn_mobile = (RadioButton) findViewById(R.id.radioBtn_mobile);
		edit_contact = (EditText) findViewById(R.id.edit_contactHelp);
		edit_maxNum = (EditText) findViewById(R.id.edit_maxNumHelp);
		edit_expiration = (TextView) findViewById(R.id.edit_expirationHelp);
		edit_FightMission = (TextView) findViewById(R.id.edit_FightMissionHelp);
		lin_date = (LinearLayout) findViewById(R.id.lin_date);
		lin_inputText=(LinearLayout)findViewById(R.id.lin_inputText);

		btn_cancel.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		lin_date.setOnClickListener(this);
		lin_inputText.setOnClickListener(this);
	}

	public void initData() {
		// An empty adapter keeps the spinner valid until the group types arrive.
		String str[]=	new String[0];
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, str);
		mAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mAdapter);
		
		edit_expiration.setText(searchDate);
		edit_FightMission.setText(organizedtour_text);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (requestCode == ORGANIZEDTOUR_TEXT) {
	            if (resultCode == RESULT_OK) {
	            	// Results are read only on RESULT_OK, so a cancelled picker leaves the earlier
	            	// values. The text comes back under "info", although it is sent as "infos".
	            	Bundle bundle=data.getExtras();
	                organizedtour_text = bundle.getString("info");
	                edit_FightMission.setText(organizedtour_text);
	                imgByte=bundle.getByteArray("imgbyte");
	                // A result without image bytes clears pic.
	                pic=null;
	                if(imgByte!=null){
	                	pic=getPicFromBytes(imgByte, null);	                	
	                }
	            }
	        }
		else if (requestCode == SELECTDATE) {
            if (resultCode == RESULT_OK) {
            	Bundle bundle=data.getExtras();
            	searchDate=bundle.getString("date");
            	searchDateUnixtime=bundle.getLong("unixtime");
            	edit_expiration.setText(searchDate);
            }
        }
	}
	
	  /**
	   * Returns null for null bytes. A null opts uses the default decode. BitmapFactory itself
	   * returns null for data it cannot decode.
	   */
	  public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		    if (bytes != null)
		      if (opts != null) {
		        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
		      }
		      else {
		        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		      }
		    return null;
		  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if ( mb != null ){
			mb.unBindService();
		}
		m_observer = null;
		// An engine passed in by another screen keeps its observer setting; only this screen's own
		// engine is detached.
		if (isDeleteObserver ){
			blogEngine.setObserver(null);
		}
		// Clears the static field so the next launch either receives an engine or creates a new
		// one.
		blogEngine = null;
	}
}
