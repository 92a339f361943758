/*
 * Shows SpecialDetails entries as grid cells of the item_gridview_special layout, each with a tag
 * text and a picture. The constructor starts with an empty list, so the grid has zero cells before
 * setM_list replaces it; setM_list stores the given list reference as is.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.SpecialDetails;

import belronor.activity.R;

public class SpecialAdapter extends BaseAdapter {

	private List<SpecialDetails> m_list;
	private Context m_context;

	public SpecialAdapter(Context context) {
		m_context = context;
		m_list = new ArrayList<SpecialDetails>();
	}

	public void setM_list(List<SpecialDetails> mList) {
		m_list = mList;
	}

	public int getCount() {
		return m_list == null ? 0 : m_list.size();
	}

	public Object getItem(int position) {
		if (position >= getCount() || position < 0 || m_list == null || m_list.size() < 1)
			return null;
		else
			return m_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder here, so both child views are looked up on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_gridview_special, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		TextView name = (TextView) convertView.findViewById(R.id.txt_name);
		// The default drawable sits in the background and the bitmap is cleared, so a recycled
		// cell shows the default until a cached picture is drawn over it; a load failure leaves
		// the default showing.
		img.setBackgroundResource(R.drawable.img_default);
		img.setImageBitmap(null);
		SpecialDetails special = m_list.get(position);

		name.setText(special.getTag());
		if (special.getPic() != null && RemoteResRefresh.exists(special.getPic().picUrl)) {
			try {
				img.setImageBitmap(RemoteResRefresh.getpic(special.getPic().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

}
