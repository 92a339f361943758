/*
 * Binds the user's involved posts to list rows. A caller hands over a List<BlogBase> through
 * setMlist, which stores that reference without calling notifyDataSetChanged; getCount and getItem
 * read it, and getView fills each row. getView reuses or inflates a row and writes the post time.
 * It shows the icon only when the post has a picture URL and labels the user's action from the
 * first attachment's type. It then branches on the post's own type to pick the type drawable, show
 * the rating panel only for evaluations, and build text whose author prefix is colored blue.
 */
package txke.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import txke.entity.BlogBase;
import txke.entity.EvaluationBlog;
import txke.entity.OrganizedTourBlog;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 用户已参与的新鲜事 一个Item即是一条新鲜事信息
 */
public class CenterInvolvedAdapter extends BaseAdapter {
	private static final int ORGANIZEDTOUR = 1;
	private static final int EVALUATION = 2;
	private static final int CONCESSIONSINFO = 3;
	private static final int TRAVEL = 4;
	private static final int BEFRIEND = 5;
	private static final int FREE = 6;
	/**
	 * Null until setMlist runs; getCount treats null as an empty list.
	 */
	private List<BlogBase> mlist;
	private Context m_context;

	public CenterInvolvedAdapter(Context context) {
		super();
		m_context = context;
	}

	public void setMlist(List<BlogBase> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a negative index, an index at or past getCount, or a null or empty
		// list, instead of throwing.
		return position < getCount() && position >= 0 && mlist != null
				&& mlist.size() >= 1 ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row handed back as convertView still carries the last post's values, which is why the
		// branches below set visibility as well as content.
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_center_involvedorblog,
					null);
		}
		ImageView blogtype = (ImageView) convertView
				.findViewById(R.id.img_blogtype);
		TextView typeinfo = (TextView) convertView
				.findViewById(R.id.txt_typeinfo);
		LinearLayout lin_eval = (LinearLayout) convertView
				.findViewById(R.id.lin_eval);
		RatingBar ratingbar = (RatingBar) convertView
				.findViewById(R.id.ratingbar);

		ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
		TextView time = (TextView) convertView.findViewById(R.id.txt_time);
		TextView blogtext = (TextView) convertView
				.findViewById(R.id.txt_blogtext);
		// Read without a bounds check, so position must be below getCount.
		BlogBase blog = mlist.get(position);

		time.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
		// Only the icon's visibility depends on the picture URL; no image is loaded into it here.
		// INVISIBLE rather than GONE keeps its space, so the row layout does not shift.
		if (blog.image != null && blog.image.picUrl != null
				&& blog.image.picUrl.length() > 0) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		// typeinfo is set from the first attachment when one exists. Otherwise it is cleared.
		if (blog.getAttachList() != null && blog.getAttachList().size() > 0) {
			BlogBase attach = blog.getAttachList().get(0);
			int newType = attach.getType();
			// Attachment type codes are separate from the post type constants: codes 1 to 8 each
			// map to a label, 5 and 8 both read as forwarded, and any other value clears the
			// label.
			switch (newType) {
			case 1:
				typeinfo.setText("已报名");
				break;
			case 2:
				typeinfo.setText("已询问");
				break;
			case 3:
				typeinfo.setText("已评价");
				break;
			case 4:
				typeinfo.setText("已评论");
				break;
			case 5:
				typeinfo.setText("已转发");
				break;
			case 6:
				typeinfo.setText("已加1人气");
				break;
			case 7:
				typeinfo.setText("已丢1鸡蛋");
				break;
			case 8:
				typeinfo.setText("已转发");
				break;
			default:
				typeinfo.setText("");
				break;
			}
		} else {
			typeinfo.setText("");
		}
		// The six constants above are handled here; each case sets the type drawable, the rating
		// panel's visibility and blogtext.
		switch (blog.getType()) {
		case ORGANIZEDTOUR:
			// 组团拼团
			blogtype.setBackgroundResource(R.drawable.img_origanziedtour);
			lin_eval.setVisibility(View.GONE);
			// The cast requires a post of type 1 to be an OrganizedTourBlog; any other class
			// throws ClassCastException here.
			OrganizedTourBlog organizedtour = (OrganizedTourBlog) blog;
			String name = organizedtour.nickname;
			if (name == null || name.length() < 1) {
				name = organizedtour.username;
			}
			String tem = name + ":" + "#" + organizedtour.getDestination()
					+ "#" + organizedtour.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(tem);
			int start = 0;
			// The span covers the name, the colon and the destination between its two '#' marks:
			// for name "Li" and destination "Kunming" the text begins "Li:#Kunming#", 2 + 1 + 1 +
			// 7 + 1 = 12 characters, and end = 2 + 7 + 3 = 12.
			int end = name.length() + organizedtour.getDestination().length()
					+ 3;
			style.setSpan(new ForegroundColorSpan(m_context.getResources()
					.getColor(R.color.blue)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			blogtext.setText(style);
			break;
		case EVALUATION:
			// 评价
			blogtype.setBackgroundResource(R.drawable.img_evaluation);
			// The rating panel is visible only in this case; every other case sets it GONE, so a
			// reused row does not keep the stars.
			lin_eval.setVisibility(View.VISIBLE);
			// Posts of type 2 must be EvaluationBlog instances for this cast to succeed.
			EvaluationBlog eval = (EvaluationBlog) blog;
			// The rating is only set when specialStar is non-empty. Otherwise the bar keeps its
			// previous value.
			if (eval.getSpecialStar() != null
					&& eval.getSpecialStar().length() > 0) {
				float star = UiUtils.str2float(eval.getSpecialStar());
				ratingbar.setRating(star);
			}
			blogtext.setText(eval.getText());

			break;
		case CONCESSIONSINFO:
			// 优惠信息
			blogtype.setBackgroundResource(R.drawable.img_concession);
			lin_eval.setVisibility(View.GONE);
			// The nickname falls back to the username when null or empty, the same rule as in the
			// tour case.
			String conName = blog.getNickname();
			if (conName == null || conName.length() < 1) {
				conName = blog.getUsername();
			}
			String tem1 = conName + ":" + blog.getText();
			SpannableStringBuilder style1 = new SpannableStringBuilder(tem1);
			int start1 = 0;
			// Only the name and the colon are colored: "Li:hello" gives end = 2 + 1 = 3, leaving
			// "hello" in the default color.
			int end1 = conName.length() + 1;
			style1.setSpan(new ForegroundColorSpan(m_context.getResources()
					.getColor(R.color.blue)), start1, end1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			blogtext.setText(style1);
			break;
		case TRAVEL:
			// 到此一游
			blogtype.setBackgroundResource(R.drawable.img_travel);
			lin_eval.setVisibility(View.GONE);
			// The travel, befriend and free cases repeat the concession case's name fallback and
			// blue name-plus-colon prefix, differing only in the type drawable.
			String travelName = blog.getNickname();
			if (travelName == null || travelName.length() < 1) {
				travelName = blog.getUsername();
			}
			String tem2 = travelName + ":" + blog.getText();
			SpannableStringBuilder style2 = new SpannableStringBuilder(tem2);
			int start2 = 0;
			int end2 = travelName.length() + 1;
			style2.setSpan(new ForegroundColorSpan(m_context.getResources()
					.getColor(R.color.blue)), start2, end2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			blogtext.setText(style2);
			break;
		case BEFRIEND:
			// 交友
			blogtype.setBackgroundResource(R.drawable.img_befriend);
			lin_eval.setVisibility(View.GONE);
			String beName = blog.getNickname();
			if (beName == null || beName.length() < 1) {
				beName = blog.getUsername();
			}
			String tem3 = beName + ":" + blog.getText();
			SpannableStringBuilder style3 = new SpannableStringBuilder(tem3);
			int start3 = 0;
			int end3 = beName.length() + 1;
			style3.setSpan(new ForegroundColorSpan(m_context.getResources()
					.getColor(R.color.blue)), start3, end3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			blogtext.setText(style3);
			break;
		case FREE:
			// 随兴而发
			blogtype.setBackgroundResource(R.drawable.img_free);
			lin_eval.setVisibility(View.GONE);

			String freeName = blog.getNickname();
			if (freeName == null || freeName.length() < 1) {
				freeName = blog.getUsername();
			}
			String tem4 = freeName + ":" + blog.getText();
			SpannableStringBuilder style4 = new SpannableStringBuilder(tem4);
			int start4 = 0;
			int end4 = freeName.length() + 1;
			style4.setSpan(new ForegroundColorSpan(m_context.getResources()
					.getColor(R.color.blue)), start4, end4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			blogtext.setText(style4);
			break;
		}
		return convertView;
	}

}
