/*
 * Shows the messages of one private conversation in the item_privatemsgcontent layout. setMlist
 * supplies the list, which must be set before use because getCount reads it without a check;
 * addMoreData appends to that same list. getView styles each row by message type: type 2 is
 * labelled as the current user in blue with no distance, and type 1 shows the sender in green with
 * a distance that calDistance computes from the message coordinates and the city location in
 * SResources.
 */
package txke.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import txke.entity.PrivateMessage;
import txke.resource.SResources;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 私信内容适配类
 * 
 */
public class PrivateMessageContentAdapter extends BaseAdapter {
	public Context m_context;
	public List<PrivateMessage> alls;

	public PrivateMessageContentAdapter(Context context) {
		super();
		this.m_context = context;

	}

	public void setMlist(List<PrivateMessage> alls) {
		this.alls = alls;
	}

	public int getCount() {

		return this.alls.size();
	}

	public long getItemId(int index) {
		return index;
	}

	public void addMoreData(List<PrivateMessage> moreStatus) {
		this.alls.addAll(moreStatus);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return this.alls.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(this.m_context).inflate(R.layout.item_privatemsgcontent, null);
			holder = new ViewHolder();
			holder.tvItemContent = ((TextView) convertView.findViewById(R.id.txt_privatemessage_content));
			holder.tvItemDate = ((TextView) convertView.findViewById(R.id.txt_privatemessage_time));
			holder.tvFromWho = ((TextView) convertView.findViewById(R.id.txt_pvivatemessage_nick));
			holder.tvDistance = ((TextView) convertView.findViewById(R.id.txt_distance));
			convertView.setTag(holder);
		}

		PrivateMessage msg = this.alls.get(position);
		// These plain values remain for types other than 1 and 2, which keep whatever colours and
		// distance visibility the recycled row last had.
		holder.tvFromWho.setText(msg.getNickname());
		holder.tvItemContent.setText(msg.getContent());
		holder.tvItemDate.setText(UiUtils.Millis2Time(msg.getCreated()));
		if (alls.get(position).getType() == 2) {
			holder.tvFromWho.setText(m_context.getResources().getString(R.string.me));
			holder.tvFromWho.setTextColor(m_context.getResources().getColor(R.color.blue));
			holder.tvItemDate.setTextColor(m_context.getResources().getColor(R.color.blue));
			holder.tvDistance.setVisibility(View.GONE);

		} else if (alls.get(position).getType() == 1) {
			String username = msg.getNickname();
			if (username == null || username.length() < 1)
				username = msg.getUsername();
			// A sender whose username equals SResources.CurUserName is shown with the self label
			// even in a type 1 row.
			if (msg.getUsername() != null && SResources.CurUserName != null && msg.getUsername().equals(SResources.CurUserName)) {
				username = "我";
			}
			holder.tvFromWho.setText(username);
			holder.tvFromWho.setTextColor(m_context.getResources().getColor(R.color.green));
			holder.tvItemDate.setTextColor(m_context.getResources().getColor(R.color.green));
			holder.tvDistance.setVisibility(View.VISIBLE);
			String distance = calDistance(msg.getLatitude(), msg.getLongitude());
			holder.tvDistance.setText(distance);

		}
		return convertView;
	}

	// 根据经纬度，计算距离
	private String calDistance(int lat, int lng) {
		String ret = "距离：";
		if (lat == 0 || lng == 0 || SResources.LOCATIONCITYLAT == 0 || SResources.LOCATIONCITYLNG == 0)
			ret += "未知";
		else {
			float[] results = new float[1];
			Location.distanceBetween(lat / 1E6, lng / 1E6, SResources.LOCATIONCITYLAT, SResources.LOCATIONCITYLNG, results);
			if (results != null) {
				ret += new DecimalFormat("#0.00").format(results[0] / 1000) + "公里";
			}
		}
		return ret;
	}

	private static class ViewHolder {
		TextView tvItemContent;
		TextView tvItemDate;
		TextView tvFromWho;
		TextView tvDistance;
	}
}
