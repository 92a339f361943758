/*
 * Lists recommended software held by a MoreEngine that a caller places in the static m_engine
 * before starting the screen. onCreate takes the engine's list, binds it to a ListView through
 * ContentListAdapter, and asks the engine for the list when it is empty. The engine reports back
 * through m_observer, which is re-attached on each resume. CMD_GETRECSOFT results switch between
 * the list and a prompt text, while REFRESH_SOFTWARELOGO only redraws rows so cached logos appear.
 * Tapping a row with a link opens it through UiUtils.buildRedirectUrl and an ACTION_VIEW intent.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.TRecommendSoftware;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.MoreEngine;
import txke.tools.UiUtils;

/**
 * 软件推荐界面
 */
public class SoftRecommend extends Activity {
	/**
	 * Must be set by the caller before this screen starts; onCreate reads its list without a null
	 * check.
	 */
	public static MoreEngine m_engine = null;
	
	private ListView m_listView = null;
	private ContentListAdapter m_adpter = null;
	private TextView txt_prompt = null;
	private List<TRecommendSoftware> m_softList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softrecommend);
		
		initEngine();
		// The adapter and click handler keep this list reference, so they see engine updates only
		// when the engine changes this same list rather than replacing it.
		m_softList = m_engine.m_softRecommendList;
		initControl();
		
		//如果数据为空则重新请求新的数据
		if(m_softList.size() < 1) {
			// Visibility of the list and prompt changes only when m_observer later receives
			// CMD_GETRECSOFT.
			m_engine.updateRecSoftList(this);
		}
	}
	
	private void initControl() {
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);	
		if(null != mb) mb.setParent(5, false);
		
		Button actBack = (Button)findViewById(R.id.activityback);
		actBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		txt_prompt = (TextView)findViewById(R.id.txt_prompt);
		
		m_listView = (ListView)findViewById(R.id.softrecommandlist);
		m_adpter = new ContentListAdapter(this, m_softList); 
		m_listView.setAdapter(m_adpter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TRecommendSoftware soft=	m_softList.get(position);
				// Links of zero or one character are ignored, so tapping such a row does nothing.
				if(soft.getLink() != null && soft.getLink().length() > 1) {
					String url = UiUtils.buildRedirectUrl(soft.getLink());
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
				}
			}
		});
	}
	
	private void initEngine() {
		if(m_engine != null) {
			// Runs in both onCreate and onResume, so this screen's observer becomes the one the
			// engine reports to again after another screen may have set its own.
			m_engine.setObserver(m_observer);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}
	
	private EngineObserver m_observer = new EngineObserver() {
		public void NotifyDataProcess(int taskId, int percent) {
		}

		public void NotifyDataResult(int taskId) {
			if(taskId == MoreEngine.CMD_GETRECSOFT) {
				// A null or empty list after a fetch hides the ListView and shows the prompt
				// instead.
				if(m_softList != null && m_softList.size() >= 1) {
					m_listView.setVisibility(View.VISIBLE);
					txt_prompt.setVisibility(View.GONE);
				} else {
					m_listView.setVisibility(View.GONE);
					txt_prompt.setVisibility(View.VISIBLE);
				}
				// Redraws in both branches so getView picks up the new rows.
				m_adpter.notifyDataSetChanged();
			} else if(taskId == MoreEngine.REFRESH_SOFTWARELOGO) {
				// A logo refresh needs only a redraw; getView reloads each visible logo from
				// RemoteResRefresh.
				m_adpter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);	
		if(null!=mb) mb. unBindService();
		
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// After a real finish the reference is dropped, so the next launch needs the caller to set
		// it again.
		m_engine = null;
	}
	
	private static class ContentListAdapter extends BaseAdapter {
		static class ViewHolder {
			ImageView logo;
			TextView name;
			TextView version;
			TextView description;
			TextView fee;
		}
	
		private LayoutInflater m_inflater;
		private List<TRecommendSoftware> m_dataArray;
		private Context m_context;
		
		public ContentListAdapter(Context context, List<TRecommendSoftware> msgarray) {
			m_context = context;
			m_inflater = LayoutInflater.from(context);
			m_dataArray = msgarray;
		}
		
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return ((m_dataArray == null) ? 0 : m_dataArray.size());
		}
	
		public Object getItem(int position) {
			// Returns the position, not the item; the click handler reads m_softList directly
			// instead.
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			final int curPos = position;
			ViewHolder holder;
			// Rows are inflated once and then reused. The ViewHolder kept in the tag avoids
			// repeated findViewById calls, and adjustImageView sizes the logo only at inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.item_softrecommend, null);
				holder.logo = (ImageView)convertView.findViewById(R.id.soft_logo);
				holder.name = (TextView)convertView.findViewById(R.id.soft_name);
				holder.version = (TextView)convertView.findViewById(R.id.soft_version);
				holder.description = (TextView)convertView.findViewById(R.id.soft_description);
				holder.fee = (TextView)convertView.findViewById(R.id.soft_fee);
	
				UiUtils.adjustImageView(m_context, holder.logo, 5, 0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TRecommendSoftware curdata = m_dataArray.get(curPos);
			
			//Set image
			
			if(curdata.getIconlink() != null && RemoteResRefresh.exists(curdata.getIconlink().picUrl)) {
				Bitmap bmp = null;
				try {
					bmp = RemoteResRefresh.getpic(curdata.getIconlink().picUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				holder.logo.setImageBitmap(bmp);
			} else {
				holder.logo.setImageBitmap(null);
			}
			holder.name.setText(curdata.getName());
			holder.description.setText(curdata.getDes());
			String versionStr = curdata.getVersion();
			// A null or empty version clears the text for the same reuse reason; otherwise the
			// "版本:" prefix is added.
			if(versionStr != null && versionStr.length() > 0) {
				holder.version.setText("版本:" + versionStr);
			} else {
				holder.version.setText("");
			}
			holder.fee.setText(curdata.getCost());
			return convertView;
		}
	}
}
