/*
 * Binds a list of MapLocation entries to rows of the item_mappop layout for a popup list. setList
 * hands the adapter its list, and getView reuses each row through a ViewHolder kept in the view's
 * tag, filling avatar, badge, name and note on every call. Each of these is reset on each bind, so
 * a recycled row never keeps the previous entry's image, visibility or text.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import txke.engine.RemoteResRefresh;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;

import belronor.activity.R;

public class MapPopTlrAdapter extends BaseAdapter {
	private Context m_context;
	/**
	 * Stays null until setList is called; getCount treats null as an empty list.
	 */
	private ArrayList<MapLocation> m_mapLocations; // 附近达人

	public MapPopTlrAdapter(Context context) {
		m_context = context;
	}

	public void setList(ArrayList<MapLocation> list) {
		m_mapLocations = list;
	}

	@Override
	public int getCount() {
		return m_mapLocations == null ? 0 : m_mapLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once; later binds read them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_mappop, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.mappop_icon);
			holder.cert = (ImageView) convertView.findViewById(R.id.img_cert);
			holder.tlrtype = (TextView) convertView.findViewById(R.id.mappop_type);
			holder.nickname = (TextView) convertView.findViewById(R.id.mappop_name);
			holder.note = (TextView) convertView.findViewById(R.id.mappop_note);
			holder.action = (ImageButton) convertView.findViewById(R.id.mappop_action);
			UiUtils.adjustImageView(m_context, holder.avatar, 1, 1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MapLocation maplocation = m_mapLocations.get(position);

		String picurl = "";
		if (maplocation.avatar != null && maplocation.avatar.picUrl != null)
			picurl = maplocation.avatar.picUrl;
		// The avatar bitmap is used only when the URL is non-empty and RemoteResRefresh reports it
		// exists; a read failure or a missing URL falls back to the default avatar.
		if (picurl != null && picurl.length() > 0 && RemoteResRefresh.exists(picurl)) {
			try {
				holder.avatar.setImageBitmap(RemoteResRefresh.getpic(picurl));
			} catch (IOException e) {
				e.printStackTrace();
				holder.avatar.setImageResource(R.drawable.avatar_default);
			}
		} else
			holder.avatar.setImageResource(R.drawable.avatar_default);

		// Type "3" always shows the admin icon; other types show the certificate icon, set
		// INVISIBLE rather than GONE when authorized is 0 so the row keeps its layout.
		if (maplocation.type != null && maplocation.type.equals("3")) {
			holder.cert.setImageResource(R.drawable.tlricon_adminon);
			holder.cert.setVisibility(View.VISIBLE);
		} else {
			holder.cert.setImageResource(R.drawable.img_cert);
			if (maplocation.authorized == 0) {
				holder.cert.setVisibility(View.INVISIBLE);
			} else {
				holder.cert.setVisibility(View.VISIBLE);
			}
		}

		String name = maplocation.nickname;
		if (name == null || name.length() < 1)
			name = maplocation.name;
		holder.nickname.setText(name);
		String noteStr = maplocation.note;
		// Blog text replaces the note unless type is "2"; after trimming, a null or blank result
		// shows the R.string.note placeholder.
		if (maplocation.blog != null && !"2".equals(maplocation.type))
			noteStr = maplocation.blog.text;

		if (noteStr != null)
			noteStr = noteStr.trim();
		if (noteStr != null && noteStr.length() > 0)
			holder.note.setText(noteStr);
		else
			holder.note.setText(R.string.note);

		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		ImageView cert;
		TextView tlrtype;
		TextView nickname;
		TextView note;
		ImageButton action;
	}

}
