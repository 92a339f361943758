/*
 * Shows the recent contacts held by a shared MyCenterEngine and returns the tapped contact's
 * username and nickname to the caller as RESULT_OK extras. It reuses the fans/attention layout,
 * hiding its ad strip and setting the title to the recent-contact string. With no contacts the
 * list is hidden and a prompt text is shown instead. onDestroy clears the static engine, so the
 * next instance builds a new one.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import txke.adapter.RecentContactAdapter;
import txke.control.MBottomBar;
import txke.entity.UsernameNickname;
import txke.functionEngine.MyCenterEngine;

/**
 *最新联系人
 */
public class ContactActivity extends Activity implements View.OnClickListener{

	public static MyCenterEngine mycenterengine;
	
	private LinearLayout lin_ad;//顶部广告图
	private Button btn_back;//返回按钮
	private TextView txt_title;//标题
	private ListView listview_contact;//最新联系人显示控件
	private TextView txt_prompt;	//提示

	private RecentContactAdapter recentContactAdapter;
	
	/**
	 * Filled once in initData; the adapter and the item listener both read this same list, so
	 * positions line up.
	 */
	private List<UsernameNickname> list;//最近联系人
	private String username;
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_fans_attention);
		if(mycenterengine==null){
			mycenterengine = new MyCenterEngine(this);
		}
		recentContactAdapter = new RecentContactAdapter(this);
		list = new ArrayList<UsernameNickname>();
		
		initControl();
		initData();
	}
	@Override
	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}
	}
	private void initControl(){
		lin_ad = (LinearLayout) this.findViewById(R.id.lin_ad);
		lin_ad.setVisibility(View.GONE);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		listview_contact = (ListView) this.findViewById(R.id.listview_center);
		btn_back.setOnClickListener(this);
		
		txt_prompt = (TextView) this.findViewById(R.id.txt_prompt);
	}
	private void initData(){
		List<UsernameNickname> temlist = mycenterengine.getRecentContact(); // 获取最近联系人
		// A null or empty result leaves list empty rather than null, which the visibility check
		// below relies on.
		if (temlist != null && temlist.size() > 0) {
			list.clear(); // 给之前的list中结合中添加新的结合中的列表项
			list.addAll(temlist);
		}
		txt_title.setText(getResources().getString(R.string.recentcontact));
		recentContactAdapter.setMlist(list);
		listview_contact.setAdapter(recentContactAdapter);
		
		listview_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {	//界面返回用户名和昵称

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// position indexes the same list that was given to the adapter.
						UsernameNickname tem = list.get(position);
						username = tem.getUsername();
						nickname = tem.getNickname();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("username", username);
						bundle.putString("nickname", nickname);
						intent.putExtras(bundle);
						ContactActivity.this.setResult(Activity.RESULT_OK,intent);
						finish();
					}
				});
		
		txt_prompt.setText( R.string.list_contacts );
		if( list==null || list.size()<1 ){
			listview_contact.setVisibility( View.GONE );
			txt_prompt.setVisibility( View.VISIBLE );
		}else{
			listview_contact.setVisibility( View.VISIBLE );
			txt_prompt.setVisibility( View.GONE );
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if( mb!=null ){ mb.unBindService(); }
		// Clearing the static field makes the next instance create a fresh engine in onCreate.
		mycenterengine = null;
	}
	
	
}
