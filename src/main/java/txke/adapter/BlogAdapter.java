/*
 * Binds a list of BlogBase entries to rows inflated from item_blog, in one of two modes chosen by
 * setType: a trip feed that styles each row by blog kind, or an organized-tour ranking that
 * numbers the first ten rows. The caller supplies the list with setMlist and the mode with
 * setType, and getView reads both on every bind. Rows are recycled but their views are looked up
 * again on each bind, so shared state such as the counter color and visibility is reset before
 * branching. Highlighted prefixes such as a destination or a forwarder name are built as one
 * string with a blue span over its leading part.
 */
package txke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class BlogAdapter extends BaseAdapter {

	//博客类型
	private static final int ORGANIZEDTOUR = 1;//组团
	/**
	 * Adapter mode for the ranking list, compared with the field type; it shares the value 2 with
	 * the blog kind EVALUATION, but modes and blog kinds are never compared with each other.
	 */
	public static final int BLOG_ORGANIZEDTOUR_RANK = 2;
	private static final int EVALUATION = 2;//好评
	private static final int CONCESSIONSINFO = 3;//优惠
	private static final int TRAVEL = 4;//游记
	private static final int BEFRIEND = 5;//交友
	private static final int FREE = 6;//自由
	
	private List<BlogBase> mlist;
	private Context m_context;
	/**
	 * Display mode; the default 0 matches neither BLOG_TRIP nor BLOG_ORGANIZEDTOUR_RANK, so
	 * getView then fills only the reply line, badge, avatar and icon visibility shared by both
	 * modes.
	 */
	private int type = 0;
	public static final int BLOG_TRIP = 1;

	public BlogAdapter(Context context) {
		this.m_context = context;
	}

	
	public void setMlist(List<BlogBase> mlist) {
		// Held by reference; getCount treats a null list as empty.
		this.mlist = mlist;
	}
	
	/**
	 * 设置大类型 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for out-of-range positions or a missing list instead of throwing.
		return (position < getCount() && position >= 0 && mlist != null && mlist
				.size() >= 1) ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(m_context);
			// Inflated without a parent; later binds reuse this view, which is why state changed
			// below has to be reset on each bind.
			convertView = factory.inflate(R.layout.item_blog, null);
		}
		ImageView blogtype = (ImageView) convertView
				.findViewById(R.id.img_blogtype);// 博客类型图标
		TextView rank = (TextView) convertView.findViewById(R.id.txt_rank);// 排名

		ImageView avatar = (ImageView) convertView
				.findViewById(R.id.img_avatar);// 头像
		ImageView cert = (ImageView) convertView.findViewById(R.id.img_cert);// 身份认证
		TextView nickname = (TextView) convertView
				.findViewById(R.id.txt_nickname);// 昵称

		ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);// 图片
		TextView time = (TextView) convertView.findViewById(R.id.txt_time);// 时间
		TextView num = (TextView) convertView.findViewById(R.id.txt_num);// 人数

		TextView blogtext = (TextView) convertView
				.findViewById(R.id.txt_blogtext);
		// Evaluation rows recolor or hide this label, so color and visibility are restored before
		// every bind of a recycled row.
		num.setTextColor(Color.BLACK);
		num.setVisibility(View.VISIBLE);
		UiUtils.adjustImageView(m_context, avatar, 1, 1);

		TextView txt_reply = (TextView) convertView.findViewById(R.id.txt_reply);
		// Direct get with no check: the list view only asks for positions below getCount, so the
		// list is non-null here.
		BlogBase blog = mlist.get(position);
		//回复文字判断
		if (blog.attachList != null && blog.attachList.size() > 0) {
			txt_reply.setVisibility(View.VISIBLE);
		} else {
			txt_reply.setVisibility(View.GONE);
		}
		// 认证标识判断
		if (blog.getAuthorized() != null && blog.getAuthorized().equals("1")) {
			// The badge shows only when the authorized flag is exactly "1".
			cert.setVisibility(View.VISIBLE);
		} else {
			cert.setVisibility(View.INVISIBLE);
		}
		// 头像判断
		avatar.setImageResource(R.drawable.avatar_default);
		// The default avatar is set first and replaced only when the picture exists and loads; a
		// read failure leaves the default in place.
		if (blog.getAvatar() != null&& RemoteResRefresh.exists(blog.getAvatar().picUrl)) {
			try {
				avatar.setImageBitmap(RemoteResRefresh.getpic(blog.getAvatar().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//图标判断
		if (blog.image != null && blog.image.picUrl != null
				&& blog.image.picUrl.length() > 0) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}

		// Trip mode: the nickname falls back to the username when empty, the body is shown only if
		// non-empty, and the switch then sets the counter label, kind icon and any highlighted
		// prefix.
		if (type == BLOG_TRIP) {
			blogtype.setVisibility(View.VISIBLE);
			rank.setVisibility(View.GONE);
			String name = blog.getNickname();
			if (name == null || name.length() < 1) {
				name = blog.getUsername();
			}
			nickname.setText(name);
			if (blog.getText() != null && blog.getText().length() > 0) {
				blogtext.setVisibility(View.VISIBLE);
				blogtext.setText(blog.getText());
			} else {
				blogtext.setVisibility(View.GONE);
			}
			time.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
			switch (blog.getType()) {
			case ORGANIZEDTOUR:// 组团
				OrganizedTourBlog organizedtour = (OrganizedTourBlog) blog;
				num.setText("报名数：" + organizedtour.getEnrollNum());
				blogtype.setBackgroundResource(R.drawable.img_origanziedtour);
				// Example: destination "Lijiang" (7 chars) gives end 9, so the blue span covers
				// exactly "#Lijiang#" and the body text keeps the default color.
				String tem = "#" + organizedtour.getDestination() + "#"
						+ blog.getText();
				SpannableStringBuilder style = new SpannableStringBuilder(tem);
				int start = 0;
				int end = organizedtour.getDestination().length() + 2;
				style.setSpan(
						new ForegroundColorSpan(m_context.getResources()
								.getColor(R.color.blue)), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				blogtext.setText(style);
				break;
			case EVALUATION:// 好评

				EvaluationBlog evaluation = (EvaluationBlog) blog;
				// The counter stays hidden unless a positive star rating exists.
				num.setVisibility(View.GONE);
				blogtype.setBackgroundResource(R.drawable.img_evaluation);
				if (evaluation.getSpecialTitle() != null) {
					// One star is appended per point, so "3" gives "★★★" drawn in 0xFFFBAF41.
					int specialStar = UiUtils.str2int(evaluation
							.getSpecialStar());
					if (specialStar > 0) {
						num.setVisibility(View.VISIBLE);
						String evaluStar = "";
						for (int i = 0; i < specialStar; i++) {
							evaluStar += "★";
						}
						num.setText(evaluStar);
						num.setTextColor(0xFFFBAF41);
					}
					String tem1 = "#" + evaluation.getSpecialTitle() + "#"
							+ blog.getText();
					SpannableStringBuilder style1 = new SpannableStringBuilder(
							tem1);
					int start1 = 0;
					// Span length is the title length plus the two # marks.
					int end1 = evaluation.getSpecialTitle().length() + 2;
					style1.setSpan(
							new ForegroundColorSpan(m_context.getResources()
									.getColor(R.color.blue)), start1, end1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					blogtext.setText(style1);
				} else {
					blogtext.setText(blog.getText());
				}
				break;
			case CONCESSIONSINFO:// 优惠

				ConcessionsInfoBlog concession = (ConcessionsInfoBlog) blog;
				num.setText("转发数：" + concession.getEvaluateNum());
				blogtype.setBackgroundResource(R.drawable.img_concession);

				String conType = concession.getMainType();

				// 针对转发博客的操作
				if (concession.attachList != null
						&& concession.attachList.size() > 0) {
					// The last attachment supplies the forwarded name and text.
					BlogBase attach = concession.attachList.get(concession.attachList.size()-1);
					String nameC = attach.getNickname();
					if(nameC==null||nameC.length()<1){
						nameC = attach.getUsername();
					}
					// Example: nickname "amy" and type "hotel" give the prefix "amy:#hotel#", 11
					// chars, all blue; without a type the prefix is just "amy:".
					if(conType!=null&&conType.length()>0){
						nameC += ":#"+conType+"#";
					}else{
						nameC +=":";
					}
					String tem2 = nameC+attach.getText();
					SpannableStringBuilder style2 = new SpannableStringBuilder(
							tem2);
					int start2 = 0;
					int end2 = nameC.length();
					style2.setSpan(
							new ForegroundColorSpan(m_context.getResources()
									.getColor(R.color.blue)), start2, end2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					txt_reply.setText(style2);
					// An empty own text hid the body earlier in the trip branch, so it is made
					// visible again with the generic forwarded-blog string.
					if (blog.getText() == null || blog.getText().length() < 1) {// 文字描述为空时设置显示转发贴文字
						blogtext.setVisibility(View.VISIBLE);
						blogtext.setText(R.string.forwardblog);
					}

				} else {

					// Without attachments the concession type, if any, is wrapped in # marks,
					// highlighted and placed before the text, replacing the body set earlier.
					if (conType != null && conType.length() > 0) {

						String temType = "#" + conType + "#";

						String temText = temType + blog.getText();

						SpannableStringBuilder styleType = new SpannableStringBuilder(
								temText);
						int start3 = 0;
						int end3 = temType.length();
						styleType.setSpan(new ForegroundColorSpan(m_context
								.getResources().getColor(R.color.blue)),
								start3, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						blogtext.setText(styleType);

					} else {
						blogtext.setText(blog.getText());
					}

				}
				break;
			case TRAVEL:// 游记
				// Travel and befriend rows only set the counter and kind icon; the body set above
				// stays as is.
				TravelBlog travel = (TravelBlog) blog;
				num.setText("评论数：" + travel.getEvaluateNum());
				blogtype.setBackgroundResource(R.drawable.img_travel);
				break;
			case BEFRIEND:// 交友
				BefriendBlog befriend = (BefriendBlog) blog;
				num.setText("人气：" + befriend.getGoodNum());
				blogtype.setBackgroundResource(R.drawable.img_befriend);
				break;
			case FREE:// 自由
				FreeBlog free = (FreeBlog) blog;
				num.setText("转发数：" + free.getEvaluateNum());
				blogtype.setBackgroundResource(R.drawable.img_free);
					if (free.attachList != null
							&& free.attachList.size() > 0) {
						
						BlogBase attach = free.attachList.get(free.attachList.size()-1);
						
						String attachName;
						if(attach.nickname!=null&&attach.nickname.length()>0){
							attachName = attach.nickname;
						}else{
							attachName = attach.username;
						}
						String tem4 = attachName + ":"+attach.getText();
						SpannableStringBuilder style4 = new SpannableStringBuilder(
								tem4);
						int start4 = 0;
						// The +1 also colors the colon; example: "bob" gives a span from 0 to 4
						// over "bob:".
						int end4 = attachName.length()+1;
						style4.setSpan(
								new ForegroundColorSpan(m_context.getResources()
										.getColor(R.color.blue)), start4, end4,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						txt_reply.setText(style4);
						// 判断博客内容
						if (blog.getText() == null
								|| blog.getText().length() < 1) {
							blogtext.setVisibility(View.VISIBLE);
							blogtext.setText(R.string.forwardblog);
						}
					}
				break;
			// Unknown kinds keep only the fields set before the switch.
			default:
				break;
			}
		} else if (type == BLOG_ORGANIZEDTOUR_RANK) {
			// Ranking mode hides the kind icon and fills rows only for organized-tour blogs.
			blogtype.setVisibility(View.GONE);
			if (blog.getType() == ORGANIZEDTOUR) {
				String name = blog.getNickname();
				if (name == null || name.length() < 1) {
					name = blog.getUsername();
				}
				nickname.setText(name);
				blogtext.setText(blog.getText());
				time.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
				OrganizedTourBlog organizedtour = (OrganizedTourBlog) blog;
				num.setText("报名数：" + organizedtour.getEnrollNum());
				// Only the first ten positions get a badge, numbered from 1; later rows hide it
				// while keeping its space.
				if (position < 10) {// 前10
					rank.setVisibility(View.VISIBLE);
					rank.setBackgroundResource(R.drawable.img_rank);
					rank.setText(String.valueOf(position + 1));
				} else {
					rank.setVisibility(View.INVISIBLE);
				}
			}

		}
		return convertView;
	}
}
