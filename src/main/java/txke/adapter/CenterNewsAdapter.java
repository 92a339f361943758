/*
 * Fills the user-center news list, where each row pairs a reply with the post it answers. A post's
 * first attachment supplies the header: author name with a username fallback, time, certification
 * badge, avatar fetched through RemoteResRefresh, an action label from its type code, and its text
 * in blogtext. The post's own type then decides what goes into txt_reply: a blue category prefix
 * plus the post text, or nothing for evaluations and empty texts. A post with no attachments gets
 * a blanked row. setMlist keeps the caller's list reference and does not notify the view.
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
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.BlogBase;
import txke.entity.OrganizedTourBlog;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 用于用户中心,展示用户参与和发布的新鲜事
 */
public class CenterNewsAdapter extends BaseAdapter {
	private static final int ORGANIZEDTOUR = 1;
	private static final int EVALUATION = 2;
	private static final int CONCESSIONSINFO = 3;
	private static final int TRAVEL = 4;
	private static final int BEFRIEND = 5;
	private static final int FREE = 6;
	/**
	 * Null until setMlist runs; getCount reports 0 for null.
	 */
	private List<BlogBase> mlist;
	private Context m_context;

	public CenterNewsAdapter(Context context) {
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
		// Out-of-range positions and a null or empty list give null rather than an exception.
		return position < getCount() && position >= 0 && mlist != null
				&& mlist.size() >= 1 ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row keeps the previous post's texts, images and visibilities, so each branch
		// below resets them.
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_center_news, null);
		}

		// 新鲜事头像
		ImageView avatar = (ImageView) convertView
				.findViewById(R.id.img_avatar);
		// 新鲜事认证
		ImageView cert = (ImageView) convertView.findViewById(R.id.img_cert);
		// 新鲜事昵称
		TextView nickname = (TextView) convertView
				.findViewById(R.id.txt_nickname);
		TextView txt_newtype = (TextView) convertView
				.findViewById(R.id.txt_newtype);
		// 新鲜事时间
		TextView time = (TextView) convertView.findViewById(R.id.txt_time);

		// 新鲜事正文
		TextView blogtext = (TextView) convertView
				.findViewById(R.id.txt_blogtext);
		// 回复内容
		TextView txt_replay = (TextView) convertView
				.findViewById(R.id.txt_reply);

		// The reply line starts hidden on every bind and is shown again only once an attachment is
		// found, so a reused row does not carry over a stale reply.
		txt_replay.setVisibility(View.GONE);
		BlogBase blog = mlist.get(position);
		// Runs before the attachment check, so the avatar view gets this call on every bind, with
		// or without an attachment.
		UiUtils.adjustImageView(m_context, avatar, 1, 1);

		// With no attachment, the reply is hidden and nickname, time, text, header, cert and avatar
		// are cleared.
		if (blog.getAttachList() != null && blog.getAttachList().size() > 0) {
			txt_replay.setVisibility(View.VISIBLE);
			// 被回复博文
			BlogBase attach = blog.getAttachList().get(0);
			// An attachment with no text shows the forwardblog string resource instead of an empty
			// line.
			if (attach.getText() != null && attach.getText().length() > 0) {
				blogtext.setText(attach.getText());
			} else {
				blogtext.setText(R.string.forwardblog);
			}
			String name = attach.getNickname();
			if (name == null || name.length() < 1) {
				name = attach.getUsername();
			}
			nickname.setText(name);
			time.setText(UiUtils.formatBlogListTime(attach.getPubtime()));
			// The badge appears only for the exact string "1"; null and any other value hide it,
			// and INVISIBLE keeps its space.
			if (attach.getAuthorized() != null
					&& attach.getAuthorized().equals("1")) {
				cert.setVisibility(View.VISIBLE);
			} else {
				cert.setVisibility(View.INVISIBLE);
			}
			// The avatar is loaded only when RemoteResRefresh.exists accepts the URL. If getpic
			// throws IOException, the view shows the default avatar.
			if (attach.getAvatar() != null
					&& RemoteResRefresh.exists(attach.getAvatar().picUrl)) {
				try {
					// getpic runs inline, on the thread calling getView, so the row is returned
					// only after the bitmap has been read.
					avatar.setImageBitmap(RemoteResRefresh.getpic(attach
							.getAvatar().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
					avatar.setImageResource(R.drawable.avatar_default);
				}
			} else {
				avatar.setImageResource(R.drawable.avatar_default);
			}
			int blogType = blog.getType();
			int newType = attach.getType();
			// The action label follows the attachment's type code 1 to 8; any other code clears
			// it.
			switch (newType) {
			case 1:
				txt_newtype.setText("报名组团拼团");
				break;
			case 2:
				txt_newtype.setText("询问组团拼团");
				break;
			case 3:
				txt_newtype.setText("评价组团拼团");
				break;
			case 4:
				txt_newtype.setText("评论到此一游");
				break;
			case 5:
				txt_newtype.setText("转发优惠信息");
				break;
			case 6:
				txt_newtype.setText("给你加1人气");
				break;
			case 7:
				txt_newtype.setText("向你丢1鸡蛋");
				break;
			case 8:
				txt_newtype.setText("转发随兴而发");
				break;
			default:
				txt_newtype.setText("");
				break;
			}
			// The post's type, not the attachment's, chooses the reply content; this switch runs
			// after the label switch so the evaluation case can clear the label set there.
			switch (blogType) {
			case ORGANIZEDTOUR:
				// 组团拼团
				OrganizedTourBlog organizedtour = (OrganizedTourBlog) blog;
				String tem = "组团拼团:" + "#" + organizedtour.getDestination()
						+ "#" + organizedtour.getText();
				SpannableStringBuilder style = new SpannableStringBuilder(tem);
				int start = 0;
				// The prefix "组团拼团:" is 5 characters, and the 2 adds the two '#' marks: for
				// destination "Lijiang" the colored run "组团拼团:#Lijiang#" is 5 + 1 + 7 + 1 = 14,
				// end = 5 + 7 + 2 = 14, and the post text after it stays in the default color.
				int end = "组团拼团:".length()
						+ organizedtour.getDestination().length() + 2;
				style.setSpan(new ForegroundColorSpan(m_context.getResources()
						.getColor(R.color.blue)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_replay.setText(style);
				break;
			case EVALUATION:

				// Evaluation rows show neither the action label nor the reply, overriding what the
				// attachment switch set above.
				txt_newtype.setText("");
				txt_replay.setVisibility(View.GONE);
				break;
			case CONCESSIONSINFO:
				// 优惠信息
				if (blog.getText() != null && blog.getText().length() > 0) {
					String temcon = "优惠信息:" + blog.getText();
					SpannableStringBuilder stylecon = new SpannableStringBuilder(
							temcon);
					int startcon = 0;
					int endcon = "优惠信息:".length();
					stylecon.setSpan(new ForegroundColorSpan(m_context
							.getResources().getColor(R.color.blue)), startcon,
							endcon, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_replay.setText(stylecon);
				} else {
					txt_replay.setVisibility(View.GONE);
				}
				break;
			case TRAVEL:
				// 到此一游
				if (blog.getText() != null && blog.getText().length() > 0) {
					String temtravel = "到此一游:" + blog.getText();
					SpannableStringBuilder styletravel = new SpannableStringBuilder(
							temtravel);
					int starttravel = 0;
					int endtravel = "到此一游:".length();
					styletravel.setSpan(new ForegroundColorSpan(m_context
							.getResources().getColor(R.color.blue)),
							starttravel, endtravel,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_replay.setText(styletravel);
				} else {
					txt_replay.setVisibility(View.GONE);
				}
				break;
			case BEFRIEND:
				// 交友
				if (blog.getText() != null && blog.getText().length() > 0) {
					String temfriend = "非诚勿扰:" + blog.getText();
					SpannableStringBuilder stylefriend = new SpannableStringBuilder(
							temfriend);
					int startfriend = 0;
					int endfriend = "非诚勿扰:".length();
					stylefriend.setSpan(new ForegroundColorSpan(m_context
							.getResources().getColor(R.color.blue)),
							startfriend, endfriend,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_replay.setText(stylefriend);
				} else {
					txt_replay.setVisibility(View.GONE);
				}
				break;
			case FREE:
				// 随兴而发
				if (blog.getText() != null && blog.getText().length() > 0) {
					String temfree = "随兴而发:" + blog.getText();
					SpannableStringBuilder stylefree = new SpannableStringBuilder(
							temfree);
					int startfree = 0;
					int endfree = "随兴而发:".length();
					stylefree.setSpan(new ForegroundColorSpan(m_context
							.getResources().getColor(R.color.blue)),
							startfree, endfree,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_replay.setText(stylefree);
				} else {
					txt_replay.setVisibility(View.GONE);
				}
				break;

			}
		} else {
			// Every header field is reset, because a reused row would otherwise show the previous
			// post's reply author, time and avatar.
			txt_replay.setVisibility(View.GONE);
			nickname.setText("");
			time.setText("");
			blogtext.setText("");
			txt_newtype.setText("");
			cert.setVisibility(View.INVISIBLE);
			avatar.setImageResource(R.drawable.avatar_default);
		}
		return convertView;
	}

}
