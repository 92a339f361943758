/*
 * Shows the private-message conversation with one user, sends replies, and links to that user's
 * profile and to the full message record. The list shown is the engine's privatemsgContentList,
 * which the adapter reads directly, so fetched and sent messages need only notifyDataSetChanged.
 * The engine comes in through a static field set by the caller, or the screen creates its own, and
 * only an engine it created is stopped on destroy. A reply is queued when Send is pressed and
 * moved into the list when the engine reports the post. The "Modified" result of the record screen
 * triggers a refetch and is passed back to this screen's caller.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import txke.adapter.PrivateMessageContentAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.PrivateMessage;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;
import txke.resource.SResources;

public class PrivateMSGContentActivity extends Activity implements View.OnClickListener{
	public static MyCenterEngine mycenterengine;
	/**
	 * Stays empty when the screen starts without extras, and is then used as-is in the fetch, the
	 * post and the profile intent.
	 */
	private String username="";
	private String nickname;
	private String picUrl;
	/**
	 * Holds the "Modified" value of the most recent record screen result and is returned to this
	 * screen's caller on Back.
	 */
	private boolean bmodified;
	private String session;
	private List<PrivateMessage> privatemessagelist;
	private TextView txt_title,txt_nickname,txt_distance;
	private Button  btn_back,btn_rec,btn_send;
	private LinearLayout lin_blog;
	private ImageView img_avatar,img_cert;
	private ListView listview_msg;
	private EditText edit_replay;
	private PrivateMessageContentAdapter pmadapter;
	private final int PRIVATERECORD=1;
	private PrivateMessage msg;
	/**
	 * Messages built on Send, oldest first, and each CMD_POSTPRIVATEMMSG result takes the head.
	 * Sending "a" then "b" queues [a, b], and the first result adds "a" to the list. A message
	 * whose result never arrives stays queued and is never shown.
	 */
	private final LinkedList<PrivateMessage> pendingMsgs = new LinkedList<PrivateMessage>();
	private String avaterId;
	private int authorized;
	/**
	 * True when initEngine created the engine itself; only then does onDestroy stop it.
	 */
	private boolean isDeleteObserver=false;
	private EngineObserver m_observer = new EngineObserver() {

	public void NotifyDataResult(int nTaskID) {
			// task 9: new messages fetched
			if(nTaskID==MyCenterEngine.CMD_GETCONTENTPRIVATEMSG){
					// The engine filled the shared list in place, so the adapter only has to
					// redraw.
					pmadapter.notifyDataSetChanged();
			}
			// task 50: avatar downloaded
			else if(nTaskID == MyCenterEngine.REFRESH_PRIVATEMSGPORTRAIT)
			{
				try {
					img_avatar.setImageBitmap(RemoteResRefresh.getpic(picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// task 11: message sent
			else if(nTaskID == MyCenterEngine.CMD_POSTPRIVATEMMSG)
			{
				Toast.makeText(PrivateMSGContentActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				// The oldest message built when Send was pressed. It is added to the list only
				// when task 11 arrives.
				PrivateMessage sent = pendingMsgs.poll();
				if (sent != null) {
					privatemessagelist.add(sent);
					pmadapter.notifyDataSetChanged();
					mycenterengine.addSendPrivateMSG(sent);
				}
			}
	}

		public void NotifyDataProcess(int nTaskID, int nPercent) {
		}
};

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatemsgcontent);
		// Must run before the list is read, because with no engine handed in, one is created here.
		initEngine();
		privatemessagelist = mycenterengine.privatemsgContentList;
		pmadapter = new PrivateMessageContentAdapter(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			username = bundle.getString("username");
			avaterId = bundle.getString("avaterId");
			authorized = bundle.getInt("authorized");
			nickname = bundle.getString("nickname");
			session = bundle.getString("session");
			
		}
		initControl();
		initData();
		// Sent last, after the adapter is attached, so the observer's redraw has a list view to
		// update.
		mycenterengine.fetchSomeoneNewPrivateMSG(username,session);
}

@Override
protected void onResume() {
		super.onResume();
		// The record screen is given the same engine and sets its own observer on it, so this
		// screen registers again whenever it returns to the front.
		initEngine();
}

private void initEngine() {
		if (mycenterengine != null) {
			mycenterengine.setObserver(m_observer);
		} else {
			isDeleteObserver=true;
			// Created here when no caller handed one in, and isDeleteObserver marks it as owned by
			// this screen.
			mycenterengine = new MyCenterEngine(this);
			mycenterengine.setObserver(m_observer);
		}
}

public void onClick(View v) {
		if (v == btn_back) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("Modified", bmodified);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();

		} else if (v == btn_rec) {
			// The record screen gets this engine through its own static field, so this must be set
			// before the start. Because that screen did not create the engine, it does not stop it
			// when it closes.
			PrivateMSGRecordActivity.mycenterengine=mycenterengine;
			Intent intent=new Intent();
			intent.setClass(PrivateMSGContentActivity.this, PrivateMSGRecordActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("username", username);
			intent.putExtras(bundle);
			startActivityForResult(intent,PRIVATERECORD);
		} else if (v == lin_blog) {
				Intent intent=new Intent();
			intent.setClass(PrivateMSGContentActivity.this, CenterOther.class);
			Bundle bundle=new Bundle();
			bundle.putString("username",username);
			bundle.putString("nickname", nickname);
			bundle.putString("avatarid", avaterId);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == btn_send){
			String content=edit_replay.getText().toString();
			// Any non-empty text is sent, including whitespace only; empty text does nothing.
			if(content.length()>0)
			{
				mycenterengine.storeRecentContact(username, nickname);
				msg=new PrivateMessage();
				msg.setUsername(username);
				msg.setContent(content);
				msg.setNickname(nickname);
				// Type 2 marks a message built here; the record screen deletes such messages by
				// their creation time rather than by an id.
				msg.setType(2);
				// The creation time is in whole seconds, so 12345678 ms gives "12345", the value
				// later passed to delonePrivateMSGbytime.
				msg.setCreated(Long.toString(System.currentTimeMillis()/1000));
				// Queued before posting so the message is already in place whenever the post
				// result comes back.
				pendingMsgs.add(msg);
				mycenterengine.postPrivateMSG(username,content, this);
			}
	}
}
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A record screen left with the system Back key returns no OK result, so no refetch happens
	// then.
	if(requestCode==PRIVATERECORD&&resultCode==RESULT_OK){
		// The record screen sets RESULT_OK only together with a "Modified" extra.
		Bundle bundle=data.getExtras();
		bmodified=bundle.getBoolean("Modified");
			if(bmodified){
			initEngine();
			mycenterengine.fetchSomeoneNewPrivateMSG(username,session);
			}
	}
}
	
	private void initControl() {
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
		mb.setParent(3, false);
		btn_back = (Button) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_rec = (Button) findViewById(R.id.btn_rec);
		lin_blog = (LinearLayout) findViewById(R.id.lin_blog);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_cert = (ImageView) findViewById(R.id.img_cert);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_distance = (TextView) findViewById(R.id.txt_distance);
		listview_msg = (ListView) findViewById(R.id.listview_msg);
		edit_replay = (EditText) findViewById(R.id.edit_replay);
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_back.setOnClickListener(this);
		btn_rec.setOnClickListener(this);
		lin_blog.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}
	private void initData(){
		txt_title.setText("私信正文");
		txt_nickname.setText(nickname);
		pmadapter.setMlist(privatemessagelist);
		listview_msg.setAdapter(pmadapter);
		listview_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stays null when no user info is stored, and then every message opens a profile.
				String myname=null;
				if(SResources.userinfo!=null)
					 myname=SResources.userinfo.getUsername();
				PrivateMessage msg=privatemessagelist.get(position);
				String othername=msg.getUsername();
				// open the profile only for messages from the other user
				if(!othername.equals(myname)){
					Intent intent=new Intent();
					intent.setClass(PrivateMSGContentActivity.this, CenterOther.class);
					Bundle bundle=new Bundle();
					bundle.putString("username",othername);
					bundle.putString("nickname", msg.getNickname());
					bundle.putString("avatarid", msg.getAvaterId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
		mb.unBindService();
		m_observer = null;
		// Only an engine this screen created is stopped; a handed-in engine keeps running.
		if (mycenterengine != null&&isDeleteObserver) {
			mycenterengine.setObserver(null);
			mycenterengine.onStop();
		}
		// The static field is cleared either way, so the next start needs a new handoff or creates
		// an engine.
		mycenterengine = null;
	}
}
