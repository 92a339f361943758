/*
 * Lists flight search results, one row per TFlight. getView caches each row's views in a
 * ViewHolder stored as the row tag and fills in times, places and price. It derives a discount
 * from the base price and the price. It picks an airline logo by matching the flight number's
 * first two letters against SResources.flight_logo and reading the image at the same index of
 * SResources.img_logo, so the two arrays must line up. clear empties the held list in place and
 * refreshes the view.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import txke.entity.TFlight;
import txke.resource.SResources;
import txke.tools.UiUtils;

import belronor.activity.R;

public class FlightSearchAdapter extends BaseAdapter {

	private Context m_context;
	private List<TFlight> m_list;

	public FlightSearchAdapter(Context context) {
		super();
		m_context = context;
	}

	public FlightSearchAdapter(Context context, List<TFlight> list) {
		super();
		m_context = context;
		m_list = list;
	}

	public void setM_list(List<TFlight> mList) {
		m_list = mList;
	}

	public void clear() {
		if (m_list != null && m_list.size() > 0) {
			// Clears the list object itself, so a list passed in through the constructor or
			// setM_list is emptied for its owner too.
			m_list.clear();
		}

		// Called even when nothing was removed, so the view always redraws after clear.
		notifyDataSetChanged();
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
		ViewHolder holder;
		// Views are looked up once, when a row is inflated; a reused row brings its ViewHolder
		// back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.item_flight_listview, null);
			holder.airways = (TextView) convertView
					.findViewById(R.id.txt_airways);
			holder.airline = (TextView) convertView
					.findViewById(R.id.txt_airline);
			holder.price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.start = (TextView) convertView.findViewById(R.id.txt_start);
			holder.from = (TextView) convertView.findViewById(R.id.txt_from);
			holder.discount = (TextView) convertView
					.findViewById(R.id.txt_discount);
			holder.end = (TextView) convertView.findViewById(R.id.txt_end);
			holder.to = (TextView) convertView.findViewById(R.id.txt_to);
			holder.model = (TextView) convertView.findViewById(R.id.txt_model);
			holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Arrays.asList wraps the array without copying, so indexOf below searches flight_logo
		// directly.
		List<String> logoList = Arrays.asList(SResources.flight_logo);

		TFlight item = m_list.get(position);
		if (item != null) {
			holder.airways.setText(item.getAirways());
			holder.airline.setText(item.getFlightNo());
			holder.price.setText("￥" + item.getPrice());
			holder.start.setText("起飞" + ":" + item.getStart());
			holder.from.setText(item.getFrom());
			float qj = UiUtils.str2float(item.getBasePrice());
			float zkj = UiUtils.str2float(item.getPrice());
			// The ratio is scaled to tenths: a base price of 1000 and a price of 750 give 7.5,
			// shown as "(7.5折)".
			float f = zkj / qj * 10;
			String discount = new DecimalFormat("#0.0").format(f);
			// A zero base price makes the ratio infinite or NaN, and an equal price means there is
			// no discount; both blank the string, so the label is hidden.
			if (qj == zkj || qj == 0) {
				discount = "";
			}
			if (discount != null && discount.length() > 0) {
				holder.discount.setVisibility(View.VISIBLE);
				holder.discount.setText("(" + discount + "折)");
			} else {
				holder.discount.setVisibility(View.GONE);
			}
			holder.end.setText("到达" + ":" + item.getEnd());
			holder.to.setText(item.getTo());
			holder.model.setText("机型" + ":" + item.getModel());
			if (item.getFlightNo() != null && item.getFlightNo().length() > 2) {
				// 显示航空公司标志
				String company = item.getFlightNo().substring(0, 2);
				int index = logoList.indexOf(company);
				if (index != -1) {
					holder.logo.setVisibility(View.VISIBLE);
					holder.logo.setImageResource(SResources.img_logo[index]);
				} else {
					holder.logo.setVisibility(View.INVISIBLE);
					holder.logo.setImageResource(SResources.img_logo[0]);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's views so getView skips findViewById on reused rows.
	 */
	static class ViewHolder {
		TextView airways;// 航空公司信息
		TextView airline;// 航班号
		TextView price;// 价格
		TextView start;// 起飞时间
		TextView from;// 从哪里起飞
		TextView discount;// 折扣
		TextView end;// 到达时间;
		TextView to;// 到哪里;
		TextView model;// 机型
		ImageView logo;// 航空公司标志
	}
}
