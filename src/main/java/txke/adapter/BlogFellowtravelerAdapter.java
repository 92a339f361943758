/*
 * Lists nearby people from MapLocation entries in item_blog_fellowtraveler rows: avatar, badge,
 * name, review counts, latest review text or note, and distance. setList supplies the list, and
 * getView fills each row through a cached ViewHolder. getView passes the entry's E6 coordinates to
 * calDistance, which measures against SResources.LOCATIONCITYLAT and LOCATIONCITYLNG. While either
 * of those is 0, every row shows the distance as unknown.
 */
package txke.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import txke.engine.RemoteResRefresh;
import txke.resource.SResources;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 发现同行 地点列表
 * 
 * ClassName: BlogFellowtravelerAdapter
 * 
 */
public class BlogFellowtravelerAdapter extends BaseAdapter {
	/**
	 * view holder 避免在getview时反复查找控件
	 * 
	 * ClassName: ViewHolder
	 * 
	 */
	static class ViewHolder {
		ImageView avatar; // 头像
		ImageView cert; // 认证图片
		TextView nickname; // 姓名
		TextView newblogNum; // 新鲜点评数
		TextView blogNum; // 点评数
		TextView fansNum; // 粉丝数
		TextView blogtext; // 点评内容或备注
		TextView distance; // 距离
	}

	// 所在Context
	private Context m_context;
	// 数据体
	private ArrayList<MapLocation> m_mapLocations;

	public BlogFellowtravelerAdapter(Context _context) {
		m_context = _context;
	}

	/**
	 * The list is held by reference; a null list yields zero rows.
	 */
	public void setList(ArrayList<MapLocation> list) {
		this.m_mapLocations = list;
	}

	@Override
	public int getCount() {
		return (m_mapLocations == null) ? 0 : m_mapLocations.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.item_blog_fellowtraveler, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.cert = (ImageView) convertView.findViewById(R.id.img_cert);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.txt_nickname);
			holder.newblogNum = (TextView) convertView
					.findViewById(R.id.txt_newblognum);
			holder.blogNum = (TextView) convertView
					.findViewById(R.id.txt_blognum);
			holder.fansNum = (TextView) convertView
					.findViewById(R.id.txt_fansnum);
			holder.blogtext = (TextView) convertView
					.findViewById(R.id.txt_blogtext);
			holder.distance = (TextView) convertView
					.findViewById(R.id.txt_distance);
			UiUtils.adjustImageView(m_context, holder.avatar, 1, 1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MapLocation mapLocation = m_mapLocations.get(position);
		// Starting empty sends a missing avatar or URL to the default image through the length
		// check below.
		String picurl = "";
		if (mapLocation.avatar != null && mapLocation.avatar.picUrl != null)
			picurl = mapLocation.avatar.picUrl;

		// getpic is called only when exists reports the URL. An IOException falls back to
		// avatar_default, so a recycled row never keeps the previous person's bitmap.
		if (picurl != null && picurl.length() > 0
				&& RemoteResRefresh.exists(picurl)) {
			try {
				holder.avatar
						.setImageBitmap(RemoteResRefresh.getpic(picurl));
			} catch (IOException e) {
				e.printStackTrace();
				holder.avatar.setImageResource(R.drawable.avatar_default);
			}
		} else {
			holder.avatar.setImageResource(R.drawable.avatar_default);
		}
		// Type "3" shows the tlricon_adminon icon whatever authorized holds. Otherwise the
		// img_cert badge shows only when authorized is nonzero. Both image and visibility are set
		// on every bind because recycled rows carry the last entry's state.
		if (mapLocation.type!=null && mapLocation.type.equals("3")) {
			holder.cert.setImageResource(R.drawable.tlricon_adminon);
			holder.cert.setVisibility(View.VISIBLE);
		} else {
			holder.cert.setImageResource(R.drawable.img_cert);
			if (mapLocation.authorized==0) {
				holder.cert.setVisibility(View.INVISIBLE);
			} else {
				holder.cert.setVisibility(View.VISIBLE);
			}
		}
		
		String nickname = mapLocation.nickname;
		if (nickname==null || nickname.length() < 1) 
			nickname = mapLocation.name;
		holder.nickname.setText(nickname);
		holder.blogNum.setText(mapLocation.piaoCount+"");
		holder.fansNum.setText(mapLocation.fanCount+"");

		if (mapLocation.newPiaoCount > 0) {
			holder.newblogNum.setVisibility(View.VISIBLE);
			holder.newblogNum.setText(mapLocation.newPiaoCount+"");
		} else {
			holder.newblogNum.setVisibility(View.INVISIBLE);
		}
		// A blog's text wins over the note. If a blog exists but its text is null or empty, the
		// R.string.note resource is shown, not the note.
		String blog = mapLocation.note;
		if (mapLocation.blog!=null) {
			blog =mapLocation.blog.text;
		}
		if (blog!=null  && blog.length()>0) {
			holder.blogtext.setText(blog);
		}else {
			holder.blogtext
			.setText(m_context.getResources().getString(R.string.note));
		}
		// Entries without a point keep this unknown-distance text.
		String distance = "距离：未知";
		if (mapLocation.point!=null) {
			distance = calDistance(
					mapLocation.point.getLatitudeE6(),
					mapLocation.point.getLongitudeE6());		
		}
		holder.distance.setText(distance);

		return convertView;
	}

	// 计算距离
	private String calDistance(int latE6, int lngE6) {
		String ret = "距离：";
		// Zero on either side counts as missing: a zero latitude or longitude, for the entry or
		// the city, gives "未知".
		if (latE6 != 0 && lngE6 != 0 && SResources.LOCATIONCITYLAT != 0
				&& SResources.LOCATIONCITYLNG != 0) {
			float[] results = new float[1];
			// E6 values are micro-degrees, so 39904200 becomes 39.9042. distanceBetween writes
			// metres into results[0].
			Location.distanceBetween(latE6 / 1000000.00,
					lngE6 / 1000000.00,
					SResources.LOCATIONCITYLAT,
					SResources.LOCATIONCITYLNG, results);
			if (results != null) {
				DecimalFormat df = new DecimalFormat("#0.00");
				// Metres become kilometres with two decimals; 12345.6 m becomes "12.35公里".
				ret += df.format(results[0] / 1000) + "公里";
			}
		} else {
			ret += "未知";
		}
		return ret;
	}

}
