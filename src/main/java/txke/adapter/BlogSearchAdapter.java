/*
 * Shows user search results from Contact entries using the same item_blog_fellowtraveler layout:
 * avatar, badge, nickname, review counts and note. setList supplies the list, and getView fills
 * each row through a ViewHolder cached on first inflation. The layout's distance view is never
 * looked up or written here.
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
import txke.entity.Contact;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 用户搜索结果列表
 * 
 * ClassName: BlogSearchAdapter
 * 
 */
public class BlogSearchAdapter extends BaseAdapter {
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
		TextView blogtext; // 备注
	}

	// 所在Context
	private Context m_context;
	// 数据体
	private List<Contact> m_list;

	public BlogSearchAdapter(Context _context) {
		m_context = _context;
	}

	/**
	 * The list is held by reference; null gives zero rows.
	 */
	public void setList(List<Contact> list) {
		this.m_list = list;
	}

	@Override
	public int getCount() {
		return (m_list == null) ? 0 : m_list.size();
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
		
			UiUtils.adjustImageView(m_context, holder.avatar, 1, 1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = m_list.get(position);
		// Starting empty sends contacts with no avatar or URL to avatar_default through the length
		// check.
		String picurl = "";
		if (contact.avatar != null && contact.avatar.picUrl != null)
			picurl = contact.avatar.picUrl;

		// A failed getpic also falls back to the default, so a recycled row never shows the
		// previous contact's avatar.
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
		// Type "3" always shows the tlricon_adminon icon. Otherwise the img_cert badge shows only
		// when authorized is nonzero. Both are reset on every bind for recycled rows.
		if (contact.type!=null && contact.type.equals("3")) {
			holder.cert.setImageResource(R.drawable.tlricon_adminon);
			holder.cert.setVisibility(View.VISIBLE);
		} else {
			holder.cert.setImageResource(R.drawable.img_cert);
			if (contact.authorized==0) {
				holder.cert.setVisibility(View.INVISIBLE);
			} else {
				holder.cert.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		// The nickname is shown as-is, with no fallback to another name.
		holder.nickname.setText(contact.nickname);
		holder.blogNum.setText(contact.piaoCount+"");
		holder.fansNum.setText(contact.fanCount+"");

		// The new count is hidden when it is zero or negative.
		if (contact.newPiaoCount > 0) {
			holder.newblogNum.setVisibility(View.VISIBLE);
			holder.newblogNum.setText(contact.newPiaoCount+"");
		} else {
			holder.newblogNum.setVisibility(View.INVISIBLE);
		}
		String note = contact.note;
		
		// A null note shows as empty text, because TextView treats null as "".
		holder.blogtext.setText(note);
		

		return convertView;
	}



}
