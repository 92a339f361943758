/*
 * Lists contacts as rows of item_blog_fellowtraveler, each showing an avatar, a certification or
 * admin badge, a display name, post and fan counts, a new-post count and a note. Callers supply
 * the MapLocation list through setList; until then the adapter is empty. getView inflates a row
 * only when none is recycled, caches its child views in a ViewHolder kept as the row tag, and then
 * fills every per-contact field from the contact at that position.
 */
package txke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.tlr.MapLocation;
import txke.tools.UiUtils;

import belronor.activity.R;

public class CenterFansAdapter  extends BaseAdapter {
	private Context m_context;
	private List<MapLocation> m_list;
	public CenterFansAdapter(Context c){
	 	m_context=c;
	}
	public void setList(List<MapLocation> list){
		this.m_list=list;
	}	
	@Override
	public int getCount() {
        return m_list == null ? 0 : m_list.size();
	}
	@Override
	public Object getItem(int i) {
		return i < getCount() && i >= 0 && m_list != null
				&& m_list.size() >=1?m_list.get(i):null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null)		
		   {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(m_context).inflate(
					R.layout.item_blog_fellowtraveler, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);			
			holder.cert = (ImageView) convertView
					.findViewById(R.id.img_cert);		
			holder.nickname = (TextView) convertView
					.findViewById(R.id.txt_nickname);
			holder.newblogNum= (TextView) convertView
					.findViewById(R.id.txt_newblognum);
			holder.blogNum= (TextView) convertView
					.findViewById(R.id.txt_blognum);
			holder.fansNum = (TextView) convertView
					.findViewById(R.id.txt_fansnum);
			holder.blogtext = (TextView) convertView
					.findViewById(R.id.txt_blogtext);
			holder.distance = (TextView) convertView
					.findViewById(R.id.txt_distance);	
			// Sizing the avatar and hiding the distance happen only at inflation; nothing else
			// changes them, so recycled rows keep these settings.
			UiUtils.adjustImageView(m_context, holder.avatar, 1, 1);
			convertView.setTag(holder);		
			holder.distance.setVisibility(View.GONE);
		   }       
		else   
		  {      
			holder = (ViewHolder) convertView.getTag();         
		  }  
		MapLocation contact = m_list.get(position);
		// Starts empty so a missing avatar or URL falls to the default image; the cached picture
		// is used only when RemoteResRefresh.exists confirms it, and an IOException also reverts
		// to the default.
		String picurl = "";
		if (contact.avatar != null && contact.avatar.picUrl != null)
			picurl = contact.avatar.picUrl;
		if (picurl != null && picurl.length() > 0
				&& RemoteResRefresh.exists(picurl)) {
			try {
				Bitmap bitmap = RemoteResRefresh.getpic(picurl);
				holder.avatar.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				holder.avatar.setImageResource(R.drawable.avatar_default);
			}
		} else {
			holder.avatar.setImageResource(R.drawable.avatar_default);
		}
		// Type "3" always shows the admin icon; every other type shows the certification icon only
		// when authorized is non-zero.
		if (contact.type!=null&&contact.type.equals("3")) {
			holder.cert.setImageResource(R.drawable.tlricon_adminon);
			holder.cert.setVisibility(View.VISIBLE);
		} else {
			// The image is set again because a recycled row may still hold the admin icon.
			holder.cert.setImageResource(R.drawable.img_cert);
			if (contact.authorized == 0) {
				// 不显示认证图标
				holder.cert.setVisibility(View.INVISIBLE);
			} else {
				// 显示认证图标
				holder.cert.setVisibility(View.VISIBLE);
			}
		}
		String name;
		// A nickname of only spaces fails the trimmed check, so the plain name is shown instead.
		if (contact.nickname != null
				&& contact.nickname.trim().length() > 0) {
			name = contact.nickname;
		} else {
			name = contact.name;
		}
		holder.nickname.setText(name);
		// Appending "" passes a String, since setText with a bare int would be read as a resource
		// id.
		holder.blogNum.setText(contact.piaoCount + "");
		holder.fansNum.setText(contact.fanCount + "");
		// The new-post counter is shown only when it is above zero, and is hidden otherwise so a
		// recycled row drops an old value.
		if (contact.newPiaoCount > 0) {
			holder.newblogNum.setVisibility(View.VISIBLE);
			holder.newblogNum.setText(contact.newPiaoCount + "");
		} else
			holder.newblogNum.setVisibility(View.GONE);
		holder.blogtext.setText(contact.note);
		// A null or empty note shows the note string resource instead.
		if(contact.note!=null&&contact.note.length()>0){
			holder.blogtext.setText(contact.note);
		}else{
			holder.blogtext.setText(R.string.note);
		}
		return convertView;
	}
	static class ViewHolder{
		ImageView avatar;
		ImageView cert;
		TextView nickname;
		TextView newblogNum;
		TextView blogNum;
		TextView fansNum;
		TextView blogtext;
		TextView distance;
	}
}
