/*
 * Lists recent contacts from a UsernameNickname list in the item_sixin_contact layout, one row per
 * contact with the nickname and the username in parentheses. setMlist supplies the list; until
 * then getCount reports zero, so an adapter attached early shows no rows.
 */
package txke.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import txke.entity.UsernameNickname;

import belronor.activity.R;

/**
 * 最近联系人适配类
 * 
 */
public class RecentContactAdapter extends BaseAdapter {

	public Context context;

	private List<UsernameNickname> contactlist;

	public RecentContactAdapter(Context con) {

		this.context = con;
	}

	public void setMlist(List<UsernameNickname> alls) {

		this.contactlist = alls;
	}

	public int getCount() {

		return contactlist == null ? 0 : this.contactlist.size();
	}

	public long getItemId(int index) {

		return index;
	}

	public Object getItem(int position) {
		return contactlist.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		// A reused row logs a debug line and reads its child views from the ViewHolder in its tag
		// instead of looking them up again.
		if (convertView != null) {
			Log.d("listview", "do getView " + position + " getOldTextView");
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sixin_contact, null);
			holder = new ViewHolder();
			holder.tvNickname = ((TextView) convertView.findViewById(R.id.txt_nickname));
			holder.tvUsername = ((TextView) convertView.findViewById(R.id.txt_username));
			convertView.setTag(holder);
		}

		holder.tvNickname.setText(contactlist.get(position).getNickname());
		// A username "abc" shows as "(abc)"; a null username shows as "(null)" through string
		// concatenation.
		holder.tvUsername.setText("(" + contactlist.get(position).getUsername() + ")");

		return convertView;
	}

	private static class ViewHolder {
		TextView tvNickname;
		TextView tvUsername;
	}
}
