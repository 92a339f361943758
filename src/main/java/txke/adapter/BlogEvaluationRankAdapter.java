/*
 * Shows a ranking of SpecialDetails entries in item_blog_evaluation_rank rows: a rank badge, a
 * picture, the tag, up to five star images, and the good, ordinary and bad counts. The list comes
 * through setM_list, and the list view pulls rows through getCount and getView. Each row's views
 * are found once on inflation and cached in a ViewHolder tag. The picture comes from
 * RemoteResRefresh when it reports the URL; otherwise a default drawable is shown.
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
import txke.entity.SpecialDetails;
import txke.tools.UiUtils;

import belronor.activity.R;

/**
 * 点评排名适配器
 * 
 * ClassName: BlogEvaluationRankAdapter
 * 
 */
public class BlogEvaluationRankAdapter extends BaseAdapter {
	/**
	 * view holder 避免在getview时反复查找控件
	 * 
	 * ClassName: ViewHolder
	 * 
	 */
	static class ViewHolder {
		TextView rank; // 名次
		ImageView img_pic; // 图片
		ImageView rankStars[]; // 分数
		TextView nickname; // 名称
		TextView goodnum; // 好评数
		TextView ordinaryNum; // 中评数
		TextView badnum; // 差评数
	}

	// 所在Context
	private Context m_context;
	// 数据体
	private List<SpecialDetails> m_list;

	public BlogEvaluationRankAdapter(Context _context) {
		m_context = _context;
		m_list = new ArrayList<SpecialDetails>();
	}

	public void setM_list(List<SpecialDetails> m_list) {
		this.m_list = m_list;
	}

	@Override
	public int getCount() {
		return (m_list == null) ? 0 : m_list.size();
	}

	@Override
	public Object getItem(int position) {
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
					R.layout.item_blog_evaluation_rank, null);
			holder.rank = ((TextView) convertView.findViewById(R.id.txt_rank));
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			// Exactly five slots, indices 0 to 4. The star loop in getView walks all five.
			holder.rankStars = new ImageView[5];
			holder.rankStars[0] = (ImageView) convertView
					.findViewById(R.id.img_star0);
			holder.rankStars[1] = (ImageView) convertView
					.findViewById(R.id.img_star1);
			holder.rankStars[2] = (ImageView) convertView
					.findViewById(R.id.img_star2);
			holder.rankStars[3] = (ImageView) convertView
					.findViewById(R.id.img_star3);
			holder.rankStars[4] = (ImageView) convertView
					.findViewById(R.id.img_star4);
			holder.nickname = ((TextView) convertView
					.findViewById(R.id.txt_nickname));
			holder.goodnum = ((TextView) convertView
					.findViewById(R.id.txt_goodNum));
			holder.ordinaryNum = ((TextView) convertView
					.findViewById(R.id.txt_ordinaryNum));
			holder.badnum = ((TextView) convertView
					.findViewById(R.id.txt_badNum));

			// Applied only when the row is first inflated; recycled rows keep this sizing.
			UiUtils.adjustImageView(m_context, holder.img_pic, 1, 0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The rank comes from list order, not from any field. Positions 0 to 9 show position+1, so
		// position 0 shows "1". From position 10 on, the badge is hidden but still takes up its
		// space.
		if (position < 10) {
			holder.rank.setVisibility(View.VISIBLE);
			holder.rank.setBackgroundResource(R.drawable.img_rank);
			holder.rank.setText(String.valueOf(position + 1));
		} else {
			holder.rank.setVisibility(View.INVISIBLE);
		}
		SpecialDetails specialDetails = m_list.get(position);
		// The remote picture is used only when a pic exists and its URL passes
		// RemoteResRefresh.exists. If getpic throws, the error is printed and the view shows the
		// default image.
		if (specialDetails.getPic()!=null && RemoteResRefresh.exists(specialDetails.getPic().picUrl)) {
			try {
				holder.img_pic.setImageBitmap(RemoteResRefresh
						.getpic(specialDetails.getPic().picUrl));
			} catch (IOException e) {
				e.printStackTrace();
				holder.img_pic.setImageResource(R.drawable.img_default);
			}
		} else {
			holder.img_pic.setImageResource(R.drawable.img_default);
		}
		holder.nickname.setText(specialDetails.getTag());
		// Stars whose index is below this value are shown. A value of 3 shows images 0 to 2 and
		// hides 3 and 4. A value of 5 or more shows all five, and 0 or less shows none.
		int star = (UiUtils.str2int(specialDetails.getStar()));
		for (int i = 0; i < 5; i++) {
			if (i < star) {
				holder.rankStars[i].setVisibility(View.VISIBLE);
			} else {
				holder.rankStars[i].setVisibility(View.INVISIBLE);
			}
		}
		// Appending "" makes a String, so setText(CharSequence) is called instead of the
		// setText(int) overload, which would treat the number as a resource id.
		holder.goodnum.setText(specialDetails.getGood_num()+"");
		holder.ordinaryNum.setText(specialDetails.getOrdinary_num()+"");
		holder.badnum.setText(specialDetails.getBad_num()+"");

		
		return convertView;
	}
}
