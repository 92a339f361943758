package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import belronor.activity.R;

/**
 * 单行文字列表适配类 (search histories, provinces, guess-like tags). It shows the strings of the list
 * it was given, which callers keep changing themselves before notifyDataSetChanged.
 */
public class FlightHistoryAdapter extends BaseAdapter {

	private Context m_context;
	private ArrayList<String> m_list;

	/**
	 * Starts with an empty list, so the count is 0 before setStrList is called.
	 */
	public FlightHistoryAdapter(Context context) {
		m_context = context;
		m_list = new ArrayList<String>();
	}

	/** Keeps the list object itself, not a copy. */
	public void setStrList(ArrayList<String> list) {
		m_list = list;
	}

	/** Removes the entry from the shared list and refreshes the rows. */
	public void delItem(String str) {
		m_list.remove(str);
		notifyDataSetChanged();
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

	/** Uses the city row with its check mark hidden. */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_cityselect, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(m_list.get(position));
		convertView.findViewById(R.id.checked).setVisibility(View.GONE);
		return convertView;
	}

}
