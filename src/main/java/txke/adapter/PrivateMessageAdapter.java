/*
 * Lists private message threads from a PrivateMessage list in the item_privatemessage layout,
 * showing the sender, content, formatted time and a read-state icon. setMlist hands over the list,
 * which getCount reads without a null check, so it must be called before the adapter is attached;
 * addMoreData then appends to that same list and refreshes.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import txke.entity.PrivateMessage;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 我的私信适配类
 * 
 */
public class PrivateMessageAdapter extends BaseAdapter {
	public Context m_context;
	public List<PrivateMessage> alls;

	public PrivateMessageAdapter(Context context) {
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
		if (index == 0)
			return 0;
		if (index > 0 && index < getCount() - 1)
			return Long.valueOf(this.alls.get(index - 1).getId()).longValue();
		return -1L;
	}

	public void addMoreData(List<PrivateMessage> moreStatus) {
		this.alls.addAll(moreStatus);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return this.alls.get(position);
	}

	/**
	 * Rows are recycled through a ViewHolder kept in the view tag, so child lookups happen only
	 * when a row is first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(this.m_context).inflate(R.layout.item_privatemessage, null);
			holder = new ViewHolder();
			holder.ivItemPortrait = ((ImageView) convertView.findViewById(R.id.iv_pvivatemessage_icon));
			holder.tvItemContent = ((TextView) convertView.findViewById(R.id.txt_privatemessage_content));
			holder.tvItemDate = ((TextView) convertView.findViewById(R.id.txt_privatemessage_time));
			holder.tvFromWho = ((TextView) convertView.findViewById(R.id.txt_pvivatemessage_nick));
			convertView.setTag(holder);
		}

		// The sender falls back from nickname to username when the nickname is null or empty.
		PrivateMessage msg = this.alls.get(position);
		String name = msg.getNickname();
		if (msg.getNickname() == null || msg.getNickname().length() < 1)
			name = msg.getUsername();
		holder.tvFromWho.setText(name);
		holder.tvItemContent.setText(msg.getContent());
		holder.tvItemDate.setText(UiUtils.Millis2Time(msg.getCreated()));
		// A readed value of exactly 1 selects the img_unread drawable; any other value selects
		// img_read.
		if (msg.getReaded() == 1)
			holder.ivItemPortrait.setImageResource(R.drawable.img_unread);
		else
			holder.ivItemPortrait.setImageResource(R.drawable.img_read);

		return convertView;
	}

	private static class ViewHolder {
		ImageView ivItemPortrait;
		TextView tvItemContent;
		TextView tvItemDate;
		TextView tvFromWho;
	}
}
