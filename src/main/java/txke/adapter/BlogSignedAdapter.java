/*
 * Shows sign-in entries from BlogBase in item_blog_signed rows: avatar, badge, name, time, text
 * and, optionally, contact details. Callers set the list with setM_list, may cap it to five rows
 * with setType(1), and may call setsigned to add contact details. No view holder is used, so every
 * bind looks up all child views again, recycled rows included.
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
import java.util.ArrayList;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 我的签到适配器 
 * 
 * ClassName: BlogSignedAdapter
 * 
 */
public class BlogSignedAdapter extends BaseAdapter {

	// 所在Context
	private Context m_context;
	// 数据体
	private List<BlogBase> m_list;
	// 为 1 时最多显示5条
	private int type ;
	// 为 true 时显示联系方式
	private boolean signed =false;

	/**
	 * Starts with an empty list, so getCount is 0 before setM_list is called.
	 */
	public BlogSignedAdapter(Context _context) {
		m_context = _context;
		m_list = new ArrayList<BlogBase>();
	}

	public void setType(int type) {
		this.type = type;
		
	}
	public void setM_list( List<BlogBase> m_list) {
		this.m_list = m_list;
		
	}
	
	@Override
	public int getCount() {
		if (type==1) {
			// For example, 8 entries give 5 rows when type is 1.
			return (m_list == null) ? 0 : ((m_list.size() < 5) ? m_list.size() : 5);
		}else {
			return (m_list == null) ? 0 : m_list.size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * There is no way to turn this off again; once set, it holds for the adapter's lifetime.
	 */
	public void setsigned() {
		this.signed = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // 设置具体条目
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_blog_signed, null);
		
		}
		ImageView avatar = (ImageView) convertView
				.findViewById(R.id.img_avatar);
		ImageView cert = (ImageView) convertView.findViewById(R.id.img_cert);
		TextView nickName = (TextView) convertView
				.findViewById(R.id.txt_nickname);
		TextView pubtime = (TextView) convertView
				.findViewById(R.id.txt_pubtime);
		TextView content = (TextView) convertView.findViewById(
				R.id.txt_blogtext);
		TextView moreText = (TextView) convertView.findViewById(
				R.id.txt_moretext);
		TextView contact = (TextView) convertView.findViewById(
				R.id.txt_contact);
		// Runs on every bind, recycled rows included.
		UiUtils.adjustImageView(m_context, avatar, 1, 1);
		if (type==1) {
			content.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.INVISIBLE);
		}else {
			content.setVisibility(View.INVISIBLE);
			moreText.setVisibility(View.VISIBLE);
		}
		BlogBase blog =	m_list.get(position);
		
		if (blog.getAuthorized() != null
				&& blog.getAuthorized().equals("1")) {
			// 0 and 8 are the values of View.VISIBLE and View.GONE, so an unauthorized row
			// collapses the badge's space.
			cert.setVisibility(0);

		} else {
			cert.setVisibility(8);
		}
		String name = blog.getNickname();
		if (name == null || name.length() < 1) {
			name = blog.getUsername();
		}

		nickName.setText(name);
		pubtime.setText(UiUtils.formatBlogListTime(blog
				.getPubtime()));
		content.setText(blog.getText());
		moreText.setText(blog.getText());

		// A mobile number is preferred over QQ, and when neither is present the text is empty. The
		// contact view is written only when signed is true.
		if (signed) {
			String contactMode="";
			if (blog.getMobile()!=null && blog.getMobile().length()>0) {
				contactMode="手机："+blog.getMobile();
			}else if(blog.getQq()!=null && blog.getQq().length()>0){
				contactMode="QQ："+blog.getQq();
			}
			contact.setText(contactMode);
		}

		
		// The default is set first, so it stays when the remote lookup is absent or throws instead
		// of keeping a recycled row's image.
		avatar.setImageResource(R.drawable.avatar_default);
		
		
		if (RemoteResRefresh.exists(blog.getAvatar().picUrl)) {
			try {
				avatar.setImageBitmap(RemoteResRefresh
						.getpic(blog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}
}
