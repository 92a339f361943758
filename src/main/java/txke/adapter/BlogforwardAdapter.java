/*
 * Supplies a list view with rows for forwards and reactions on a post, one row per BlogBase entry,
 * each inflated from item_blog_forward. Before the list is shown, callers set the entries, a
 * display mode and an optional originator username. getCount caps the rows at five in mode 1, and
 * getView reads the same mode to choose which of two text views is visible. Each row shows a name,
 * a formatted time, badges and a reaction icon, and its avatar is replaced only when
 * RemoteResRefresh.exists reports the avatar URL.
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

public class BlogforwardAdapter extends BaseAdapter {
	private Context m_context;
	private List<BlogBase> m_list;
	/**
	 * Stays 0 unless setType is called, so by default every entry is counted and the moretext view
	 * is the one shown.
	 */
	private int type; //1最多显示5个 其他全部显示
	/**
	 * While null no originator badge is drawn; otherwise it is compared with each entry's username
	 * by equals.
	 */
	private String m_originator = null;												// 原创人用户名
	/**
	 * Starts with an empty list so getCount returns 0 before setM_list; setM_list may later store
	 * null, which getCount also treats as empty.
	 */
	public BlogforwardAdapter(Context c) {
		m_context = c;
		m_list = new ArrayList<BlogBase>();
	}
	public void setType(int type){
		this.type=type;
	}
	/**
	 * The reference is stored without copying, so later changes to the caller's list are seen by
	 * the next getCount and getView calls.
	 */
	public void setM_list(List<BlogBase> list) {
		m_list = list;
	}
	public void SetOriginator(String originator) {
		m_originator = originator;
	}
	@Override
	public int getCount() {
		// In mode 1, a list of 8 entries gives 5 and a list of 3 gives 3.
		if(type==1)
			return m_list == null ? 0 : m_list.size() < 5 ? m_list.size() :5;
		else
			return m_list == null ? 0 : m_list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns null outside 0 to getCount()-1, so in mode 1 position 6 yields null even when
		// the list holds that entry.
		return position < getCount() && position >= 0 && m_list != null
				&& m_list.size() >=1?m_list.get(position):null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the visibility and images of the entry it showed last, which is why
		// every view below is set again on each call.
		if (convertView == null)
		{
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_blog_forward, null);	
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
		ImageView cert = (ImageView) convertView.findViewById(R.id.img_cert);
		TextView nickName=(TextView) convertView.findViewById(R.id.txt_nickname);
		TextView pubtime=(TextView) convertView.findViewById(R.id.txt_pubtime);	
		ImageView originimg=(ImageView) convertView.findViewById(R.id.img_origin);
		ImageView evaimg=(ImageView) convertView.findViewById(R.id.img_eva);	
		TextView text=(TextView) convertView.findViewById(R.id.txt_blogtext);	
		TextView moretext=(TextView) convertView.findViewById(R.id.txt_moreblogtext);	
		// Both text views get the same string below, so only this mode decides which one appears.
		if(type==1){
			moretext.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}else{
			moretext.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}
		// Hidden first, so a row whose type is neither 1 nor 2 drops an icon left over from a
		// recycled row.
		evaimg.setVisibility(View.GONE);
		UiUtils.adjustImageView(m_context, avatar, 1, 1);
		// Reads the list directly and relies on position being below getCount, as the list view
		// asks only for those positions.
		BlogBase blog = m_list.get(position);
		if(m_originator != null && blog.getUsername().equals(m_originator)){
			originimg.setImageResource(R.drawable.originator);// 判断是否是原创用户
		}else{
			originimg.setImageDrawable(null);
		}
		if(blog.getAuthorized()!=null&&blog.getAuthorized().equals("1")){
			cert.setVisibility(View.VISIBLE);
		}else{
			cert.setVisibility(View.INVISIBLE);
		}
	    if(blog.getType()==1){
	    	evaimg.setVisibility(View.VISIBLE);
	    	evaimg.setImageResource(R.drawable.img_good);
	    }else if(blog.getType()==2){
	    	evaimg.setVisibility(View.VISIBLE);
	    	evaimg.setImageResource(R.drawable.img_bad);
	    }
	    // The default is set before the lookup, so it stays when the picture does not exist or
	    // getpic throws IOException.
	    avatar.setImageResource(R.drawable.avatar_default);
		String name;
		if (blog.getNickname() != null
				&& blog.getNickname().length() > 0) {
			name = blog.getNickname();
		} else {
			name = blog.getUsername();
		}		
		nickName.setText(name);
		pubtime.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
		// Types 1 and 2 fall back to a fixed message when the text is null or empty; any other
		// type falls back to the forwardblog string resource.
		if(blog.getType()==1){
			String content=blog.getText();
			if(content==null||content.length()<1)
				content="已加1人气";
			text.setText(content);
			moretext.setText(content);
		}else if(blog.getType()==2){
			String content=blog.getText();
			if(content==null||content.length()<1)
				content="已丢1鸡蛋";
			text.setText(content);
			moretext.setText(content);
		}else{
			if(blog.getText()!=null&&blog.getText().length()>0){
				moretext.setText(blog.getText());
				text.setText(blog.getText());
			}else{
				moretext.setText(R.string.forwardblog);
				text.setText(R.string.forwardblog);
			}
		}
		// getAvatar() must not be null, because picUrl is read from it without a check.
		if (RemoteResRefresh.exists(blog.getAvatar().picUrl)) {
			try {
				avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}


}
