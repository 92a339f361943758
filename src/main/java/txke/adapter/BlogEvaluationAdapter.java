/*
 * Binds BlogBase reviews to item_blog_evaluation rows, showing a star rating, publish time, text,
 * author name and location. Callers pass the list through setM_list and may call setType before
 * the list view asks for rows. getCount caps the row count at five when type is 1, and getView
 * reads the same type to pick which of two text views is visible. Each row's child views are
 * looked up once and kept in a ViewHolder stored as the view's tag.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import txke.entity.BlogBase;
import txke.entity.EvaluationBlog;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 点评适配器
 * 
 * ClassName: BlogEvaluationAdapter
 * 
 */
public class BlogEvaluationAdapter extends BaseAdapter {
	/**
	 * view holder 避免在getview时反复查找控件
	 * 
	 * ClassName: ViewHolder
	 * 
	 */
	static class ViewHolder {
		RatingBar rating; // 分数
		TextView pubtime; // 发布时间
		TextView blogtext; // 点评内容
		TextView moretext; // 点评内容详细
		TextView nickname; // 姓名
		TextView location; // 位置
	}

	// 所在Context
	private Context m_context;
	// 数据体
	private List<BlogBase> m_list;
	/**
	 * Defaults to 0, so the whole list is shown until setType(1) is called. getCount and getView
	 * read it on every call.
	 */
	private int type ; // 为 1 时最多显示5条
	
	public BlogEvaluationAdapter(Context _context) {
		m_context = _context;
		m_list = new ArrayList<BlogBase>();
	}
	 public void setType(int type) {
			this.type = type;
			
		}

	/**
	 * Only the reference is replaced. A null list yields zero rows, and the list view refreshes
	 * only once notifyDataSetChanged is called.
	 */
	public void setM_list(List<BlogBase> m_list) {
		this.m_list = m_list;
	}

	@Override
	public int getCount() {
		if (type==1) {
			// For example, a list of 8 entries gives 5 rows, and a list of 3 gives 3.
			return (m_list == null) ? 0 : ((m_list.size() < 5) ? m_list.size() : 5);
		}else {
			return (m_list == null) ? 0 : m_list.size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		// Positions are checked against getCount rather than the list size. With type 1 and 8
		// entries, position 6 returns null even though the list holds an item there.
		if (position < this.getCount() && position >= 0 && m_list != null
				&& m_list.size() >= 1)
			return m_list.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.item_blog_evaluation, null);
				
			holder.rating = (RatingBar) convertView.findViewById(R.id.ratingbar);
			// Set only when the row is first inflated, because recycled rows keep it.
			holder.rating.setNumStars(5);
			holder.pubtime = ((TextView) convertView
					.findViewById(R.id.txt_pubtime));
			holder.blogtext = ((TextView) convertView
					.findViewById(R.id.txt_blogtext));
			holder.moretext = ((TextView) convertView
					.findViewById(R.id.txt_moretext));
			holder.nickname = ((TextView) convertView
					.findViewById(R.id.txt_nickname));
			holder.location = ((TextView) convertView
					.findViewById(R.id.txt_location));
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both text views receive the same text further down, so visibility alone decides which
		// one is seen. INVISIBLE keeps the hidden view's space in the layout.
		if (type==1) {
			holder.blogtext.setVisibility(View.VISIBLE);
			holder.moretext.setVisibility(View.INVISIBLE);
		}else {
			holder.blogtext.setVisibility(View.INVISIBLE);
			holder.moretext.setVisibility(View.VISIBLE);
		}
		
		BlogBase blogbase = m_list.get(position);
		// Type 2 entries are cast to EvaluationBlog and take their rating from getSpecialStar and
		// their place from getLocation. Any other type uses getStar and getSpecific.
		if (blogbase.type==2) {
			EvaluationBlog blogEvaluation = (EvaluationBlog) blogbase;
			holder.rating.setRating(UiUtils.str2float(blogEvaluation
					.getSpecialStar()));
			holder.location.setText("地理位置:" + blogbase.getLocation());
		}else {

			holder.rating.setRating(UiUtils.str2float(blogbase.getStar()));
			holder.location.setText("地理位置:" + blogbase.getSpecific());

		}
		holder.pubtime.setText(UiUtils.formatBlogListTime(blogbase
				.getPubtime()));
		
		
		holder.blogtext.setText(blogbase.getText());
		holder.moretext.setText(blogbase.getText());
		String nickname = blogbase.getNickname();
		// A null or empty nickname falls back to the user name.
		if (nickname==null || nickname.length() < 1) 
			nickname = blogbase.getUsername();
		holder.nickname.setText(nickname);

		return convertView;
	}
}
