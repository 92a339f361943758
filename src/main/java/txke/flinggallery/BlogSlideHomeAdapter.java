/*
 * Adapter that turns a list of blogs into slide views for a FlingHomeGallery, using the
 * item_blogslide_home layout. getView fills a recycled or newly inflated view with the author's
 * avatar, certification mark, name, publish time and text. It shows the icon only for blogs that
 * carry an image URL. It then branches on the type code to set a type image and a count line, and
 * adds an orange #tag# prefix for tour blogs and for evaluation blogs that have a title. The
 * gallery from the first getView call is remembered, so notifyDataSetChanged also asks it to
 * refresh. The list is supplied through setMlist and read in place.
 */
package txke.flinggallery;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TravelBlog;
import txke.tools.UiUtils;

import belronor.activity.R;

public class BlogSlideHomeAdapter extends BaseAdapter {

	private Context m_context;
	/**
	 * Type codes compared with BlogBase.getType(). The branch for each code casts to one subclass,
	 * so a mismatched code and class throws ClassCastException.
	 */
	private static final int ORGANIZEDTOUR = 1;
	private static final int EVALUATION = 2;
	private static final int CONCESSIONSINFO = 3;
	private static final int TRAVEL = 4;
	private static final int BEFRIEND = 5;
	private static final int FREE = 6;
	/**
	 * Stays null until the first getView call, and until then notifyDataSetChanged does not
	 * refresh the gallery.
	 */
	private FlingHomeGallery parent;
	private List<BlogBase> mlist;

	public BlogSlideHomeAdapter(Context context) {
		m_context = context;
	}

	/**
	 * Stores the caller's list object itself, not a copy.
	 */
	public void setMlist(List<BlogBase> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for positions outside 0..size-1 or when no list is set;
		// getItemId returns the position unchanged.
		return position >= getCount() || position < 0 || mlist == null
				|| mlist.size() < 1 ? null : mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the adapter to sit in a FlingHomeGallery; any other parent type throws
		// ClassCastException.
		if (this.parent == null) {
			this.parent = (FlingHomeGallery) parent;
		}
		// Inflates a new layout, without attaching it to a root, only when no recycled view is
		// passed in.
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_blogslide_home, null);
		}

		ImageView blogtype = (ImageView) convertView
				.findViewById(R.id.img_blogtype);

		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_avatar);

		ImageView cert = (ImageView) convertView.findViewById(R.id.img_cert);

		TextView nickname = (TextView) convertView
				.findViewById(R.id.txt_nickname);

		ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);

		TextView time = (TextView) convertView.findViewById(R.id.txt_time);
		TextView num = (TextView) convertView.findViewById(R.id.txt_num);

		TextView blogtext = (TextView) convertView
				.findViewById(R.id.txt_blogtext);
		UiUtils.adjustImageView(m_context, avatar, 1, 1);
		// A missing or empty list yields a null view rather than an empty one.
		if (mlist != null && mlist.size() >= 1) {
			BlogBase blog = mlist.get(position);
			// The certification mark appears only for the exact string "1". It is otherwise
			// INVISIBLE, so it keeps its layout space.
			if (blog.getAuthorized() != null
					&& blog.getAuthorized().equals("1"))
				cert.setVisibility(View.VISIBLE);
			else
				cert.setVisibility(View.INVISIBLE);
			// Sets the avatar only when the remote picture exists and loads. Otherwise the view
			// is left empty.
			avatar.setImageBitmap(null);
			// exists is checked first, so getpic is called only for a picture that exists
			// remotely.
			if (blog.getAvatar() != null
					&& RemoteResRefresh.exists(blog.getAvatar().picUrl)) {
				try {
					avatar.setImageBitmap(RemoteResRefresh.getpic(blog
							.getAvatar().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A null or empty nickname is replaced by the username.
			String name = blog.getNickname();
			if (name == null || name.length() < 1)
				name = blog.getUsername();
			nickname.setText(name);
			// Null or empty text falls back to the forwardblog string resource.
			if (blog.getText() != null && blog.getText().length() >= 1)
				blogtext.setText(blog.getText());
			else
				blogtext.setText(R.string.forwardblog);
			time.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
			// The icon is visible only when the blog has an image with a non-empty URL; otherwise
			// it is hidden but keeps its space.
			if (blog.image != null && blog.image.picUrl != null
					&& blog.image.picUrl.length() > 0)
				icon.setVisibility(View.VISIBLE);
			else
				icon.setVisibility(View.INVISIBLE);
			// Type codes outside 1 to 6 match no case, and the count line and type image then keep
			// their contents from the recycled view. Evaluation blogs also never set the count
			// line.
			switch (blog.getType()) {
			case ORGANIZEDTOUR: {
				OrganizedTourBlog organizedtour = (OrganizedTourBlog) blog;
				// This is the only branch that null-checks the count view; the other branches
				// assume the layout always has txt_num.
				if (num != null)
					num.setText("报名数:" + organizedtour.getEnrollNum());
				blogtype.setBackgroundResource(R.drawable.img_origanziedtour);

				// Example: destination "Rome" and text "hi" give "#Rome#hi", and end = 4 + 2 = 6
				// colours "#Rome#" orange. The destination must be non-null, because its length
				// sizes the span.
				String tem = "#" + organizedtour.getDestination() + "#"
						+ blog.getText();
				SpannableStringBuilder style = new SpannableStringBuilder(tem);
				int start = 0;
				int end = organizedtour.getDestination().length() + 2;
				style.setSpan(
						new ForegroundColorSpan(m_context.getResources()
								.getColor(R.color.orange)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				blogtext.setText(style);

				break;
			}
			case EVALUATION: {
				EvaluationBlog evaluation = (EvaluationBlog) blog;
				blogtype.setBackgroundResource(R.drawable.img_evaluation);
				if (evaluation.getSpecialTitle() == null)
					break;
				// Example: title "Tea" and text "ok" give "#Tea#ok", and end = 3 + 2 = 5 colours
				// "#Tea#".
				String tem = "#" + evaluation.getSpecialTitle() + "#"
						+ blog.getText();
				SpannableStringBuilder style = new SpannableStringBuilder(tem);
				int start = 0;
				// A null specialTitle leaves the plain text set above, without a tag.
				int end = evaluation.getSpecialTitle().length() + 2;
				style.setSpan(
						new ForegroundColorSpan(m_context.getResources()
								.getColor(R.color.orange)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				blogtext.setText(style);
				break;
			}
			case CONCESSIONSINFO: {
				ConcessionsInfoBlog concession = (ConcessionsInfoBlog) blog;
				// Concession and free blogs show evaluateNum after the repost-count label, while
				// travel blogs show it after the comment-count label.
				num.setText("转发数:" + concession.getEvaluateNum());
				blogtype.setBackgroundResource(R.drawable.img_concession);
				break;
			}
			case TRAVEL: {
				TravelBlog travel = (TravelBlog) blog;
				num.setText("评论数:" + travel.getEvaluateNum());
				blogtype.setBackgroundResource(R.drawable.img_travel);
				break;
			}
			case BEFRIEND: {
				BefriendBlog befriend = (BefriendBlog) blog;
				// Popularity is read from BefriendBlog's goodNum field.
				num.setText("人气:" + befriend.goodNum);
				blogtype.setBackgroundResource(R.drawable.img_befriend);
				break;
			}
			case FREE: {
				FreeBlog free = (FreeBlog) blog;
				num.setText("转发数:" + free.getEvaluateNum());
				blogtype.setBackgroundResource(R.drawable.img_free);
				break;
			}
			}
		} else {
			return null;
		}
		return convertView;
	}

	/**
	 * Notifies observers first, then refreshes the captured gallery if getView has already run.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (parent != null)
			parent.refresh();
	}

}
