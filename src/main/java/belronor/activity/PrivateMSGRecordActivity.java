/*
 * Shows the full private-message record with one user and lets the user delete all of it or single
 * messages. The list is the shared engine's privatemsgRecordList, filled by fetchSomeonePrivateMSG
 * on create and redrawn when the observer reports CMD_GETRECORDPRIVATEMSG. Deletions go to the
 * engine and are applied to the local list at once. They also set a flag that Back returns as the
 * "Modified" extra, which the conversation screen uses to fetch its list again. Like the
 * conversation screen, it uses a handed-in engine or creates, and later stops, its own.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import txke.adapter.PrivateMessageContentAdapter;
import txke.control.MBottomBar;
import txke.entity.PrivateMessage;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MyCenterEngine;

public class PrivateMSGRecordActivity extends Activity implements View.OnClickListener{
		public static MyCenterEngine mycenterengine;
		private List<PrivateMessage> privatemessagelist;
		private PrivateMessageContentAdapter pmadapter;
		private String username;
		private TextView txt_prompt;
		private ListView listview_rec;
		private Button btn_back,btn_del;
		/**
		 * Set by any confirmed deletion, and returned to the caller only through btn_back.
		 */
		private boolean modified = false;
		private boolean isDeleteObserver=false;
		private EngineObserver m_observer = new EngineObserver() {
			public void NotifyDataResult(int nTaskID) {
					// task 10: message record fetched
					if(nTaskID==MyCenterEngine.CMD_GETRECORDPRIVATEMSG)
						pmadapter.notifyDataSetChanged();
			}
			public void NotifyDataProcess(int nTaskID, int nPercent) {
			}
		};
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.privatemsgrecord);
			pmadapter = new PrivateMessageContentAdapter(this);
			initEngine();
			// Read after initEngine, which creates an engine when none was handed in.
			privatemessagelist=mycenterengine.privatemsgRecordList;
			initControl();
			// The listeners set here read username only when they fire, so it can still be taken
			// from the extras afterwards.
			initData();
			
			Bundle bundle=getIntent().getExtras();
			if(bundle!=null)
			 username=bundle.getString("username");
			
			// The username is null when there are no extras, and is passed on as-is.
			mycenterengine.fetchSomeonePrivateMSG(username);
		}
		private void initEngine() {
			if (mycenterengine != null) {
				mycenterengine.setObserver(m_observer);
			} else {
				isDeleteObserver=true;
				mycenterengine = new MyCenterEngine(this);
				mycenterengine.setObserver(m_observer);
			}
		}
		public void onClick(View v) {
			if (v == btn_back) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("Modified", modified);
				intent.putExtras(bundle);
				// Only this button sets a result; leaving with the system Back key gives the
				// caller RESULT_CANCELED and no "Modified" extra.
				setResult(RESULT_OK, intent);
				finish();
			} else if (v == btn_del) {
				new AlertDialog.Builder(PrivateMSGRecordActivity.this)
						.setTitle("删除私信")
						.setMessage("删除所有私信记录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes everything on the engine side, while the local
										// list is cleared at once rather than waiting for a fetch,
										// and the empty prompt replaces the list.
										mycenterengine.delPrivateMSG(username);
										modified = true;
										privatemessagelist.clear();
										pmadapter.notifyDataSetChanged();
										listview_rec.setVisibility(View.GONE);
										txt_prompt.setVisibility(View.VISIBLE);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();

			}
		}
		private void initControl() {
			MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
			if(mb!=null)
				mb.setParent(3, false);
			btn_back = (Button) findViewById(R.id.btn_back);
			btn_del = (Button) findViewById(R.id.btn_del);
			listview_rec = (ListView) findViewById(R.id.listview_rec);
			txt_prompt=(TextView)findViewById(R.id.txt_prompt);
			btn_back.setOnClickListener(this);
			btn_del.setOnClickListener(this);
		}
		private void initData(){
			pmadapter.setMlist(privatemessagelist);
			listview_rec.setAdapter(pmadapter);

			listview_rec.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				
				public boolean onItemLongClick(
						AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(PrivateMSGRecordActivity.this)
					.setTitle("删除私信")
					.setMessage("您确定要删除此条私信吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								// type 1 is deleted by id, type 2 by creation time
								int type=privatemessagelist.get(position).getType();
								if (type==1){
								String msgid=privatemessagelist.get(position).getId();
								Log.i("msgid", msgid);
								mycenterengine.delonePrivateMSG(msgid);
								}
								else if (type==2)
								{
									String time=privatemessagelist.get(position).getCreated();
									mycenterengine.delonePrivateMSGbytime(time);
								}
									modified=true;
								// Removed only after its id or time was read, since after removal
								// position points at the next message.
								privatemessagelist.remove(position);
								PrivateMessage msg=null;
								// The last remaining message, or null when the list is now empty,
								// goes to the engine to update its index. Deleting c from [a, b,
								// c] passes b, and deleting the only message passes null.
								if(privatemessagelist.size()>0){
									msg=privatemessagelist.get(privatemessagelist.size()-1);
								}
								mycenterengine.refreshMsgIndexForDelete(msg,username);
								pmadapter.notifyDataSetChanged();
								// Switches between the list and the empty prompt after each single
								// deletion.
								if(privatemessagelist==null||privatemessagelist.size()<1){
									listview_rec.setVisibility(View.GONE);
						            txt_prompt.setVisibility(View.VISIBLE);
								}
								else{
									listview_rec.setVisibility(View.VISIBLE);
						            txt_prompt.setVisibility(View.GONE);
								}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
					return false;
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
			// A handed-in engine belongs to the screen that passed it and keeps running; only one
			// created here is stopped.
			if (mycenterengine != null&&isDeleteObserver) {
				mycenterengine.setObserver(null);
				mycenterengine.onStop();
			}
			mycenterengine = null;
		}

}
