/*
 * Lists the notification messages held by a shared MessageEngine, with the list sorted by read
 * state before it is shown. Tapping a message marks it read and serializes the whole list to a
 * file under the app's files directory. The tap then acts on the message's action type: type 0
 * opens a web link, and type 1 parses an in-app link with paserTxkeHref to choose an activity to
 * open.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import txke.adapter.MessageCenterAdapter;
import txke.control.MBottomBar;
import txke.entity.MessageData;
import txke.functionEngine.MessageEngine;
import txke.resource.FileResources;

public class MessageCenter extends Activity implements View.OnClickListener
{
	private Button btn_back;
	private ListView listview_msg;
	private List<MessageData> msglist;
	private String msgfilepath;
	private MessageCenterAdapter msgadapter;
	private MessageEngine msgengine;
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.messagecenter);
	
			String m_FileDir = getFilesDir().getAbsolutePath();
	        msgfilepath = m_FileDir+FileResources.FILE_Msg;	
	        // The engine is shared through MessageService's static field; a local engine is
	        // created only when that field is null.
	        msgengine = MessageService.msgengine; 
	        initEngine();
	        // msglist is the list object the engine holds at this moment. The adapter, the sort
	        // and the file write all work on this same object.
	        msglist = msgengine.msgs;
	        msgengine.getMsgs();
			initControl();
			initData();
		}
		
		private void initEngine()
		{
			if (msgengine == null)
			{
				msgengine = new MessageEngine(this);
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Redraws the list on each resume, so changes to the shared list since the last visit
			// are picked up; the adapter already exists because onCreate ran first.
			msgadapter.notifyDataSetChanged();
		}
		
		private void initControl() 
		{
			MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
	        if(mb != null)
	        {
	            mb.setParent(5, false);
	        }
			btn_back = (Button)findViewById(R.id.btn_back);
			listview_msg = (ListView)findViewById(R.id.listview_msg);
			btn_back.setOnClickListener(this);
		}
		private void initData()
		{
			
			// Sorting happens once, before the adapter is built; tapped messages keep their
			// position until the screen is recreated.
			MessageEngine.sortByReaded(msglist);
			
			msgadapter = new MessageCenterAdapter(MessageCenter.this, msglist);
			listview_msg.setAdapter(msgadapter);
			listview_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The read flag is set in memory first, so it holds for this session even if
					// the file write below fails.
					msglist.get(position).setReaded(true);
					FileOutputStream fos = null;
					try {
						// Each tap rewrites the whole file, replacing its previous contents with
						// the current list.
						fos = new FileOutputStream(msgfilepath);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(msglist);
						oos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Closing oos already closes fos; this second close covers the case where
						// an exception was thrown before oos.close ran.
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// action type 0: open a web link
					if (msglist.get(position).getActionType() == 0)
					{
						String info = msglist.get(position).getDest();
						if (info != null)
						{
							// Only destinations beginning with "http" are opened; any other value
							// does nothing.
							if (info.startsWith("http"))
							{
								Intent myIntent = new Intent(Intent.ACTION_VIEW,
				                     Uri.parse(msglist.get(position).getDest()));
								startActivity(myIntent);
							}
						}

					}
					// action type 1: in-app txke link
					else if (msglist.get(position).getActionType() == 1)
					{
						String info = msglist.get(position).getDest();
						Intent intent = new Intent();
						if (info != null)
						{
							if (info.startsWith("txke"))
							{
								String[] href = paserTxkeHref(info);
								if (href[0].equals("fans"))
								{
									
								}
								else if(href[0].equals("bulletin"))
								{
									
								}
								else if(href[0].equals("privatemsg"))
								{
									
									intent.setClass(MessageCenter.this, CenterPersonal.class);
									Bundle bundle = new Bundle();
									// The private message tab is opened, with the topic id taken
									// from the fourth segment of the link.
									bundle.putBoolean("privatemsg", true);
									bundle.putString("topicid", href[3]);
									bundle.putBoolean("fromMSG", true);
									intent.putExtras(bundle);
								}
								else if(href[0].equals("usercenter"))
								{
									// Only usercenter/dynamic sets a target, which opens the
									// personal centre on tab 0; the fans, bulletin and access
									// branches leave the intent empty.
									if (href[1].equals("dynamic"))
									{
										intent.setClass(MessageCenter.this, CenterPersonal.class);
										Bundle bundle = new Bundle();
										bundle.putInt("tabid", 0);
										bundle.putBoolean("fromMSG", true);
										intent.putExtras(bundle);
									}
									else if(href[1].equals("access"))
									{
										
									}
								}
								
							}
						}
						// No activity starts unless a branch above set a target class.
						if (intent.getComponent() != null)
						{
							startActivity(intent);
						}
					}

				}
				
			});
			
			
		}
		public static String[] paserTxkeHref(String content)
		{
			int length = "://".length();
			String[] info = new String[4];
			int pos = content.indexOf("://");
			String temp = content.substring(pos+length, content.length());
			pos = temp.indexOf("/");
			info[0] = temp.substring(0,pos);
			temp = temp.substring(pos+"/".length(), temp.length());
			pos = temp.indexOf("/");
			info[1] = temp.substring(0,pos);
			temp = temp.substring(pos+"/".length(), temp.length());
			pos = temp.indexOf("/");
			info[2] = temp.substring(0,pos);
			info[3] = temp.substring(pos+"/".length(), temp.length());
			return info;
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
