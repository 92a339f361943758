package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import txke.entity.TBulletin;

import belronor.activity.R;

/**
 * 首页公告列表适配类. One row per bulletin, showing its title.
 */
public class BulletinAdapter extends BaseAdapter {

	private Context m_context;
	private List<TBulletin> m_list;

	public BulletinAdapter(Context context) {
		m_context = context;
	}

	/**
	 * Keeps the list itself, so bulletins the engine later adds to it show after
	 * notifyDataSetChanged. A null list gives a count of 0.
	 */
	public void setStrList(List<TBulletin> list) {
		m_list = list;
	}

	public int getCount() {
		return m_list == null ? 0 : m_list.size();
	}

	public Object getItem(int position) {
		return m_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_bulletin, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.txt_bulletin);
		title.setText(m_list.get(position).getTitle());
		return convertView;
	}

}
