/*
 * Binds BlogBase entries to item_blog_advice rows, showing avatar, name, publish time,
 * certification badge, reply count and the blog text. Views are cached in a ViewHolder stored as
 * the row's tag, so lookups happen only when a row is first inflated. The type set by setType
 * decides, at inflation time, whether the text appears in the content view or the moretext view;
 * both receive the same text on every bind.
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

public class BlogAdviceAdapter extends BaseAdapter{

	private Context m_context;
	
	private List<BlogBase> m_list;
	
	/**
	 * Read only when a row is inflated, so it must be set before the list first creates rows;
	 * recycled rows keep the choice they were built with.
	 */
	private int type;
	
	static class ViewHolder{
		ImageView avatar;
		ImageView cert;
		TextView nickName;
		TextView pubtime;
		ImageView replyImg;
		TextView replyNum;
		TextView content;
		TextView moretext;
	}
	
	public BlogAdviceAdapter(Context context){
		this.m_context = context;
		// Starts empty so getCount is 0 until setM_list is called; a later null list also counts
		// as empty.
		m_list = new ArrayList<BlogBase>();
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setM_list(List<BlogBase> mList) {
		this.m_list = mList;
	}
	
	@Override
	public int getCount() {
		return (m_list == null)?0:m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < getCount()&&position>=0&&m_list!=null&&m_list.size()>=1)?m_list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_blog_advice, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.cert = (ImageView) convertView.findViewById(R.id.img_cert);
			holder.nickName = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.pubtime = (TextView) convertView.findViewById(R.id.txt_pubtime);
			holder.replyImg = (ImageView) convertView.findViewById(R.id.img_advice);
			holder.replyNum = (TextView) convertView.findViewById(R.id.txt_reply);
			holder.content = (TextView) convertView.findViewById(R.id.txt_blogtext);
			holder.moretext = (TextView) convertView.findViewById(R.id.txt_moretext);
			// Type 1 shows the full content view; any other value, including the default 0, shows
			// moretext instead.
			if(type == 1){
				holder.content.setVisibility(View.VISIBLE);
				holder.moretext.setVisibility(View.GONE);
			}else{
				holder.content.setVisibility(View.GONE);
				holder.moretext.setVisibility(View.VISIBLE);
			}
			UiUtils.adjustImageView(m_context, holder.avatar, 1, 1);
			
			// The holder is stored as the tag so recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		BlogBase blog = m_list.get(position);
		
		// The default avatar is applied when the picture does not exist locally or cannot be read.
		if (blog.getAvatar() != null && RemoteResRefresh.exists(blog.getAvatar().picUrl)) {
			try {
				holder.avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
				holder.avatar.setImageResource(R.drawable.avatar_default);
			}
		}else{
			holder.avatar.setImageResource(R.drawable.avatar_default);
		}
		String name = blog.getNickname();
		if (name == null || name.length() < 1) {
			name = blog.getUsername();
		}
		holder.nickName.setText(name);
				
		holder.pubtime.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
		// The reply count is the number of attachments; zero hides both the icon and the number
		// but keeps their space.
		int replynum = 0;
		if (blog.attachList!=null) {
			replynum = blog.attachList.size();
		}
		if(replynum>0){
			holder.replyImg.setVisibility(View.VISIBLE);
			holder.replyNum.setVisibility(View.VISIBLE);
			holder.replyNum.setText(String.valueOf(replynum));
			
		}else{
			holder.replyImg.setVisibility(View.INVISIBLE);
			holder.replyNum.setVisibility(View.INVISIBLE);
		}
		//认证标识判断
		if (blog.getAuthorized()!=null&&blog.getAuthorized().equals("1")) {
			holder.cert.setVisibility(View.VISIBLE);
		}else{
			holder.cert.setVisibility(View.INVISIBLE);
		}
		// Both text views are filled so either visibility choice displays the text.
		holder.content.setText(blog.getText());
		holder.moretext.setText(blog.getText());
		return convertView;
	}

}
