/*
 * Lists bulletins from the mBulletinList of a static MoreEngine, which is created with the
 * application context on first use and asked to initBulletin when that list is empty. The list
 * reference is taken once in onCreate, and the adapter wraps that same list object. When the list
 * is null or empty, a prompt text replaces the ListView. Tapping a row passes the chosen bulletin
 * and this engine to BulletinDetail through its static fields and then starts it.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import txke.control.MBottomBar;
import txke.entity.TBulletin;
import txke.functionEngine.MoreEngine;

//公告列表
public class BulletinMain extends Activity implements OnClickListener{
	
	private Button btn_back;
	private ListView m_listView;
	private TextView txt_prompt;
	/**
	 * Static, so it outlives this activity and is reused by later instances; it is also lent to
	 * BulletinDetail.
	 */
	public static MoreEngine m_engine=null;
	
	private List<TBulletin> m_bulletinList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletinmain);
		
		initEngine();
		
		// The engine's own list object, not a copy, so the adapter below reads whatever the engine
		// puts into it.
		m_bulletinList=m_engine.mBulletinList;
		
		// With an empty list, the engine is asked to load bulletins; initData then picks list or
		// prompt visibility from the list's size at that moment.
		if(m_bulletinList.size()<1)
			m_engine.initBulletin();
		
		initControl();
		initData();
	}

	private void initEngine() {
		if(m_engine==null){
			m_engine=new MoreEngine(getApplicationContext());
		}
	}

	private void initControl() {
		
		MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
		if(mb!=null)
		{
			mb.setParent(5, false);
		}
		
		btn_back=(Button) findViewById(R.id.btn_back);
		m_listView=(ListView) findViewById(R.id.listview_bulletin);
		txt_prompt=(TextView) findViewById(R.id.txt_prompt);

		btn_back.setOnClickListener(this);
	}
	
	private void initData(){
		// A null or empty list shows the prompt and hides the ListView.
		if(m_bulletinList==null||m_bulletinList.size()<1)
		{
			m_listView.setVisibility(View.GONE);
			txt_prompt.setVisibility(View.VISIBLE);
		}
		else
		{
			m_listView.setVisibility(View.VISIBLE);
			txt_prompt.setVisibility(View.GONE);
		}
		
		// set data for ListView
		ContentListAdapter adapter = new ContentListAdapter(BulletinMain.this,
				m_bulletinList);
		m_listView.setAdapter(adapter);
		
		
		m_listView.setOnItemClickListener(new OnItemClickListener(){
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	
				Log.e("bulletin","快报"+position);
				
				
				// The position indexes m_bulletinList directly, which matches the row order
				// because the adapter wraps the same list.
				BulletinDetail.CurBulletin=m_bulletinList.get(position);
				// Handing over this engine means BulletinDetail reuses it and does not stop it
				// when it is destroyed.
				BulletinDetail.m_engine=BulletinMain.m_engine;
			
				Intent intent=new Intent();
				intent.setClass(BulletinMain.this, BulletinDetail.class);
				startActivity(intent);
				 
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		if(v==btn_back){
			this.finish();
		}
	}

	

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
        if(mb!=null)
        	mb.unBindService();
        
    }
	
	/**
	 * Adapts the bulletin list to rows showing only each title; the ViewHolder kept in the view's
	 * tag avoids a findViewById on every recycled row.
	 */
	private static class ContentListAdapter extends BaseAdapter {
		private LayoutInflater m_inflater;
		private List<TBulletin> m_dataArray;

		public ContentListAdapter(Context context, List<TBulletin> bulletins) {
			m_inflater = LayoutInflater.from(context);
			m_dataArray=bulletins;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return m_dataArray==null?0:m_dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bulletin; the click handler reads the list
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.bulletinitem, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.bulletintitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TBulletin curdata = m_dataArray.get(position);

			// String.valueOf shows a null title as the text "null" instead of throwing.
			String titlestr=String.valueOf(curdata.getTitle());	//title
			
			holder.title.setText(titlestr);
			
			
			
			return convertView;
		}
		
		static class ViewHolder{
			TextView title;
		}
	}
	

}
