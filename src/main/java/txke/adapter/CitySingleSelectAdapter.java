package txke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import belronor.activity.R;

/**
 * 城市单选列表适配类. The rows handle taps themselves: a tapped row becomes the one checked row, and
 * the list's own item click listener is not called.
 */
public class CitySingleSelectAdapter extends FlightHistoryAdapter {

	/** -1 while no row is checked. */
	private int m_selected = -1;

	public CitySingleSelectAdapter(Context context) {
		super(context);
	}

	/** A new list clears the choice. */
	@Override
	public void setStrList(ArrayList<String> list) {
		super.setStrList(list);
		m_selected = -1;
	}

	/** The checked row's position, or -1 when none is checked. */
	public int getSelectItemPosition() {
		return m_selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		convertView.findViewById(R.id.checked).setVisibility(
				position == m_selected ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_selected = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
