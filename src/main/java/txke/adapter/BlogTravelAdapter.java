/*
 * Shows travel notes in item_blog_travel rows: avatar, badge, name, scene, picture, location, time
 * and comment count. setMlist supplies a BlogBase list, and getView casts each entry to
 * TravelBlog. No holder is used, so child views are looked up on every bind.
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
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.TravelBlog;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 游记列表适配器
 * 
 * ClassName: BlogTravelAdapter
 * 
 */
public class BlogTravelAdapter extends BaseAdapter {
	// 所在Context
	private Context m_context;
	// 数据体
	private List<BlogBase> mlist;

	/**
	 * mlist stays null until setMlist is called, and getCount returns 0 until then.
	 */
	public BlogTravelAdapter(Context _context) {
		m_context = _context;
	}

	public void setMlist(List<BlogBase> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return (mlist == null) ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < this.getCount() && position >= 0 && mlist != null
				&& mlist.size() >= 1)
			return mlist.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) { // 设置具体条目
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_blog_travel, null);
		
			
		}

		ImageView avatar = (ImageView) convertView
				.findViewById(R.id.img_avatar);
		ImageView cert = (ImageView) convertView.findViewById(R.id.img_cert);
		TextView nickname = (TextView) convertView
				.findViewById(R.id.txt_nickname);
		TextView attractions = (TextView) convertView.findViewById(
				R.id.txt_attractions);
		ImageView pic = (ImageView) convertView.findViewById(R.id.img_pic);
		TextView location = (TextView) convertView.findViewById(
				R.id.txt_location);

		TextView num = (TextView) convertView.findViewById(R.id.txt_num);
		TextView time = (TextView) convertView.findViewById(R.id.txt_time);
		UiUtils.adjustImageView(m_context, avatar, 1, 1);
		// Both sizing calls run on every bind, including recycled rows.
		UiUtils.adjustImageView(m_context, pic, 6, 0);
		// Every entry in the list must be a TravelBlog, or this cast throws ClassCastException.
		TravelBlog blog = (TravelBlog) mlist.get(position);
		if (RemoteResRefresh.exists(blog.getAvatar().picUrl)) {
			try {
				avatar.setImageBitmap(RemoteResRefresh
						.getpic(blog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
				avatar.setImageResource(R.drawable.avatar_default);
			}
		} else {
			avatar.setImageResource(R.drawable.avatar_default);
		}
		// When the picture is absent or fails to load, it is set GONE and its bitmap cleared. The
		// row then shrinks, and a recycled row does not show the previous entry's image.
		if (blog.getImage() != null
				&& RemoteResRefresh.exists(blog.getImage().picUrl)) {
			pic.setVisibility(View.VISIBLE);
			try {
				pic.setImageBitmap(RemoteResRefresh.getpic(blog.getImage().picUrl));
			} catch (IOException e) {

				e.printStackTrace();
				pic.setVisibility(View.GONE);
				pic.setImageBitmap(null);
			}
		} else {
			pic.setVisibility(View.GONE);
			pic.setImageBitmap(null);
		}
		// INVISIBLE keeps the badge's space even when it is hidden.
		if (blog.getAuthorized() != null
				&& blog.getAuthorized().equals("1")) {
			cert.setVisibility(View.VISIBLE);

		} else {
			cert.setVisibility(View.INVISIBLE);
		}
		String name = blog.getNickname();
		if (name == null || name.length() < 1) {
			name = blog.getUsername();
		}

		nickname.setText(name);

		// A non-empty scene is shown prefixed with "在". Otherwise the text is cleared so a
		// recycled row drops old text.
		if (blog.scene != null && blog.scene.length() > 0) {

			attractions.setText("在" + blog.scene);
		} else {
			attractions.setText("");
		}

		time.setText(UiUtils.formatBlogListTime(blog
				.getPubtime()));
		location.setText(blog.getLocation());
		// 更新评论数

		num.setText("评论数:" + blog.getEvaluateNum());
		return convertView;
	}
}
