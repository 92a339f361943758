/*
 * Shows MerchantReferral items as rows of the item_searchresult layout, with a picture, title,
 * price, sales volume and a row of up to five credit icons. setM_list supplies the list, setType
 * picks whether the volume line shows, and sortSpecial reorders the list in place and then
 * refreshes the view. getView recycles rows through a ViewHolder and resets each image and
 * visibility it touches before filling it.
 */
package txke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.MerchantReferral;
import txke.tools.UiUtils;

import belronor.activity.R;

public class MerchantReferralAdapter extends BaseAdapter {

	private List<MerchantReferral> m_list;
	private Context m_context;
	/**
	 * A value of 2 hides the sold-volume text in every row; any other value shows it.
	 */
	private int type = 0;

	public MerchantReferralAdapter(Context context) {
		m_context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setM_list(List<MerchantReferral> mList) {
		m_list = mList;
	}

	// 排序
	public void sortSpecial(final int type) {
		Collections.sort(m_list, new Comparator<Object>() {

			public int compare(Object o1, Object o2) {
				int tag = 0;
				float price1 = UiUtils.str2float(((MerchantReferral) o1).getPrice());
				float price2 = UiUtils.str2float(((MerchantReferral) o2).getPrice());
				int taobaocredit1 = UiUtils.str2int(((MerchantReferral) o1).getTaobaocredit());
				int taobaocredit2 = UiUtils.str2int(((MerchantReferral) o2).getTaobaocredit());
				if (type == 1) {

					// Compares by sign instead of casting the float difference, so a gap such as
					// 0.5 still yields -1 or 1 rather than 0.
					float tem = price1 - price2;
					if (tem < 0)
						tag = -1;
					else if (tem > 0)
						tag = 1;
					else
						tag = 0;

				} else {
					if (type == 3) {

						// Reversed subtraction puts higher credit first: with o1 at 3 and o2 at 8
						// the result is 8 - 3 = 5, placing o1 after o2.
						tag = taobaocredit2 - taobaocredit1;
					}
				}
				return tag;
			}
		});
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return m_list == null ? 0 : m_list.size();
	}

	public Object getItem(int position) {
		// Returns null for a position out of range and for a null or empty list.
		if (position >= getCount() || position < 0 || m_list == null || m_list.size() < 1)
			return null;

		else
			return m_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater factory = LayoutInflater.from(m_context);
			convertView = factory.inflate(R.layout.item_searchresult, null);
			holder.img_special = (ImageView) convertView.findViewById(R.id.img_special);
			holder.info = (TextView) convertView.findViewById(R.id.txt_special_info);
			holder.price = (TextView) convertView.findViewById(R.id.txt_special_price);
			holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
			holder.credit = (ImageView) convertView.findViewById(R.id.img_credit);
			holder.txt_volume = (TextView) convertView.findViewById(R.id.txt_volume);
			holder.taobaoshop = (ImageView) convertView.findViewById(R.id.img_taobaoshop);
			holder.img_taobaocredit1 = (ImageView) convertView.findViewById(R.id.img_taobaocredit1);
			holder.img_taobaocredit2 = (ImageView) convertView.findViewById(R.id.img_taobaocredit2);
			holder.img_taobaocredit3 = (ImageView) convertView.findViewById(R.id.img_taobaocredit3);
			holder.img_taobaocredit4 = (ImageView) convertView.findViewById(R.id.img_taobaocredit4);
			holder.img_taobaocredit5 = (ImageView) convertView.findViewById(R.id.img_taobaocredit5);
			UiUtils.adjustImageView(m_context, holder.img_special, 5, 0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Collects the five credit icon views so they can be cleared and filled by index.
		ImageView[] img = new ImageView[5];

		img[0] = holder.img_taobaocredit1;
		img[1] = holder.img_taobaocredit2;
		img[2] = holder.img_taobaocredit3;
		img[3] = holder.img_taobaocredit4;
		img[4] = holder.img_taobaocredit5;

		MerchantReferral m_referral = m_list.get(position);

		// The default picture is set first so a recycled row keeps no stale bitmap when the remote
		// picture is not cached or fails to load.
		holder.img_special.setImageResource(R.drawable.img_default);
		if (m_referral.getPic() != null) {
			if (RemoteResRefresh.exists(m_referral.getPic().picUrl)) {
				try {
					holder.img_special.setImageBitmap(RemoteResRefresh.getpic(m_referral.getPic().picUrl));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else
			holder.img_special.setImageResource(R.drawable.img_default);

		String title = m_referral.getTitle();
		holder.info.setText(title != null ? title : "");

		String volume = m_referral.getVolume();
		if (type == 2) {
			holder.txt_volume.setVisibility(View.GONE);
		} else {
			holder.txt_volume.setVisibility(View.VISIBLE);
			holder.txt_volume.setText("已售:" + volume);
		}
		holder.price.setText("￥" + m_referral.getPrice());
		// The separate credit badge shows only when the parsed credit is above zero.
		int txkecredit = UiUtils.str2int(m_referral.getTxkcredit());
		if (txkecredit > 0)
			holder.credit.setVisibility(View.VISIBLE);
		else
			holder.credit.setVisibility(View.INVISIBLE);

		int[] img_taobao = new int[] { R.drawable.taobao_xin, R.drawable.taobao_zuan, R.drawable.taobao_s_cap, R.drawable.taobao_h_cap };
		// Type "B" rows show the shop badge in place of the icon row.
		if (m_referral.getType() != null && m_referral.getType().equals("B")) {
			holder.taobaoshop.setVisibility(View.VISIBLE);
			holder.lin.setVisibility(View.GONE);
		} else {
			holder.lin.setVisibility(View.VISIBLE);
			holder.taobaoshop.setVisibility(View.GONE);
			// Clears all five icons first, since a recycled row may hold more icons than this item
			// needs.
			for (int i = 0; i < 5; i++) {
				img[i].setImageBitmap(null);
			}
			if (m_referral.getTaobaocredit() != null) {
				int taobao_num = UiUtils.str2int(m_referral.getTaobaocredit());
				// Each group of five levels moves to the next drawable: a credit of 7 gives num =
				// 6 % 5 + 1 = 2 icons of img_taobao[6 / 5], which is img_taobao[1], and a credit
				// of 0 gives num = 0, so no icons are drawn.
				int num = (taobao_num - 1) % 5 + 1;
				int taobao_type = (taobao_num - 1) / 5;
				for (int i = 0; i < num; i++) {
					img[i].setImageResource(img_taobao[taobao_type]);
				}

			}
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView img_special;
		TextView info;
		TextView price;
		LinearLayout lin;
		ImageView img_taobaocredit1;
		ImageView img_taobaocredit2;
		ImageView img_taobaocredit3;
		ImageView img_taobaocredit4;
		ImageView img_taobaocredit5;
		ImageView credit;
		ImageView taobaoshop;
		TextView txt_volume;

	}
}
