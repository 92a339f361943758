/*
 * Shows dynamic messages as list rows holding each message's nickname and sell name; setM_list
 * replaces the list reference without notifying the view.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import txke.entity.DynamicMSG;

import belronor.activity.R;

/**
 * 本类用来展示动态消息
 */
public class DynamicMSGAdapter extends BaseAdapter {

	private Context m_context;
	private List<DynamicMSG> m_list;

	public DynamicMSGAdapter(Context context) {
		super();
		m_context = context;
		// Starts with an empty list so getCount is 0 before any setM_list call. setM_list may
		// still pass null, which getCount also treats as empty.
		m_list = new ArrayList<DynamicMSG>();
	}

	public void setM_list(List<DynamicMSG> mList) {
		m_list = mList;
	}

	@Override
	public int getCount() {
		return m_list == null ? 0 : m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() && position >= 0 && m_list != null
				&& m_list.size() >= 1 ? m_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.item_msg, null);
		}
		// The view with id txt_nickname receives the nickname, and txt_products receives
		// getSellname.
		TextView msg = (TextView) convertView
				.findViewById(R.id.txt_nickname);
		TextView txt_products =(TextView) convertView.findViewById(R.id.txt_products);
		DynamicMSG hotelMsg = m_list.get(position);
		msg.setText(hotelMsg.getNickname());
		txt_products.setText(hotelMsg.getSellname());
		return convertView;
	}

}
