/*
 * Lists system messages from a MessageData list in the item_msgcenter layout, showing content,
 * creation time and a read or unread icon. The list passed to the constructor is used directly,
 * and addMoreData appends to that same list and refreshes the view, so the caller's list grows
 * too. Rows are recycled through a ViewHolder kept in the view tag.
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

import txke.entity.MessageData;

import belronor.activity.R;

/**
 * 系统消息中心适配类
 * 
 */
public class MessageCenterAdapter extends BaseAdapter {
	public List<MessageData> alls;

	public Context context;

	/**
	 * The list must be non-null, since getCount and getView read it without a check.
	 */
	public MessageCenterAdapter(Context con, List<MessageData> list) {
		this.alls = list;
		this.context = con;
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

	public void addMoreData(List<MessageData> moreStatus) {
		this.alls.addAll(moreStatus);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return this.alls.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (position != 0)
			getCount();

		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_msgcenter, null);
			holder = new ViewHolder();
			holder.ivItemPortrait = ((ImageView) convertView.findViewById(R.id.ivItemPortrait));
			holder.tvItemContent = ((TextView) convertView.findViewById(R.id.tvItemContent));
			holder.tvItemDate = ((TextView) convertView.findViewById(R.id.tvItemTime));

			convertView.setTag(holder);
		}

		holder.tvItemContent.setText(this.alls.get(position).getContent());
		holder.tvItemDate.setText(this.alls.get(position).getCreated());
		// Each bind sets the icon either way, so a reused row never keeps the previous read state.
		if (this.alls.get(position).isReaded())
			holder.ivItemPortrait.setImageResource(R.drawable.img_read);
		else {
			holder.ivItemPortrait.setImageResource(R.drawable.img_unread);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView ivItemPortrait;
		TextView tvItemContent;
		TextView tvItemDate;
	}
}
