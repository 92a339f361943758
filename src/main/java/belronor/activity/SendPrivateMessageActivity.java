/*
 * Composes and sends a private message through a static MyCenterEngine. The recipient is prefilled
 * from the "username" extra or from a contact picked in ContactActivity. Sending checks both
 * fields, saves the recipient as a recent contact, keeps a PrivateMessage copy in msg and calls
 * postPrivateMSG. When the engine reports CMD_POSTPRIVATEMMSG through m_observer, the copy is
 * added to the engine's sent messages and the screen closes. Only an engine created here is
 * stopped in onDestroy.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import txke.control.MBottomBar;
import txke.entity.PrivateMessage;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;

public class SendPrivateMessageActivity extends Activity implements View.OnClickListener {
	public static MyCenterEngine mycenterengine;
	
	private Button btn_back,btn_send,btn_contact;
	private EditText edit_info,edit_contact;
	
	/**
	 * Kept in a field because the observer callback adds it to the engine only after the post
	 * succeeds.
	 */
	private PrivateMessage msg;
	private String username;
	private final int SELECTCONTACT=1;
	/**
	 * Belongs to username; it is attached only when the recipient text exactly equals username,
	 * and an empty string is used otherwise.
	 */
	private String nickname="";
	
	private boolean isDeleteObserver=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendprivatemessage);
		initEngine();
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null)
		{
			username=bundle.getString("username");
			nickname=bundle.getString("nickname");
		}
		
		initControl();
	}
	private void initEngine()
	{
		if(mycenterengine==null)
		{
			isDeleteObserver=true;
			mycenterengine=new MyCenterEngine(SendPrivateMessageActivity.this);
		}
		mycenterengine.setObserver(m_observer);
	}
	public void onClick(View v) {
		if(v==btn_back)
		{
			finish();
		}
		else if(v==btn_send)
		{
			String to=edit_contact.getText().toString();
			if(to==null||to.length()<1)
			{
				Toast.makeText(SendPrivateMessageActivity.this, "请填写收件人信息", Toast.LENGTH_SHORT).show();
				return;
			}
			String content=edit_info.getText().toString();
			if(content==null||content.length()<1)
			{
				Toast.makeText(SendPrivateMessageActivity.this, "请输入私信内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if(content.length()>0&&to.length()>0)
			{
				//添加到最近联系人列表
				String toNickname=to.equals(username)?nickname:"";
				mycenterengine.storeRecentContact(to,toNickname);
				
				// created is in seconds, taken from milliseconds by integer division, e.g. 1234567
				// ms gives "1234".
				msg = new PrivateMessage();
				msg.setUsername(to);
				msg.setContent(content);
				msg.setNickname(toNickname);
				msg.setCreated(Long.toString(System.currentTimeMillis() / 1000));
				mycenterengine.postPrivateMSG(to, content,SendPrivateMessageActivity.this);
			}
		}
		else if(v==btn_contact)
		{
			// The engine is passed to ContactActivity through its static field; the picked contact
			// comes back in onActivityResult under SELECTCONTACT.
			ContactActivity.mycenterengine=mycenterengine;
			Intent intent=new Intent();
			intent.setClass(SendPrivateMessageActivity.this, ContactActivity.class);
			startActivityForResult(intent, SELECTCONTACT);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the picker is used, and it replaces username and nickname
		// together so the two stay paired.
		if(requestCode==SELECTCONTACT&&resultCode==RESULT_OK)
		{
			//获取收件人信息
			Bundle bundle=data.getExtras();
			// nickname is only updated here; it is used only while the recipient field still holds
			// the picked username.
			username=bundle.getString("username");
			nickname=bundle.getString("nickname");
			edit_contact.setText(username);
		}
	}


	private EngineObserver m_observer = new EngineObserver(){

		public void NotifyDataProcess(int taskId, int params) {
			
		}

		public void NotifyDataResult(int nCode) {
			switch(nCode)
			{
			// Only the success code is handled; any other code is ignored and the screen stays
			// open.
			case MyCenterEngine.CMD_POSTPRIVATEMMSG:
				mycenterengine.addSendPrivateMSG(msg);
				Toast.makeText(SendPrivateMessageActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	private void initControl()
	{
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null){
			mb.setParent(3, false);
		}
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_send=(Button) findViewById(R.id.btn_send);
		edit_contact=(EditText) findViewById(R.id.edit_contact);
		btn_contact=(Button) findViewById(R.id.btn_contact);
		edit_info=(EditText) findViewById(R.id.edit_info);
		
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		// With no username extra, the recipient field stays empty for the user to fill in or pick.
		if(username!=null)
		{
			edit_contact.setText(username);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null){
			mb.unBindService();
		}
		// The engine is stopped only when this screen created it, but the static reference is
		// cleared in every case.
		if(isDeleteObserver)
		{
			mycenterengine.setObserver(null);
			mycenterengine.onStop();
		}
		mycenterengine=null;
	}
}
