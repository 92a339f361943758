/*
 * Renders a mixed list of a user's posts, where each entry's getType code picks one of six row
 * styles and also the subclass the entry is cast to. Rows are inflated once from
 * item_center_involvedorblog, and their child views are cached in a ViewHolder stored as the row's
 * tag, so recycled rows skip findViewById. Fields shared by all styles, such as the time and the
 * picture icon, are set before the switch. Each case then sets the type image, text, counter label
 * and the visibility of the rating stars and the expired mark.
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
import android.widget.TextView;

import java.util.List;

import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.TravelBlog;
import txke.tools.UiUtils;

import belronor.activity.R;

public class CenterBlogAdapter extends BaseAdapter {
	private List<BlogBase> mlist;
	private Context m_context;
	/**
	 * Each code must match the entry's concrete class, because each case casts the entry to it:
	 * for example, a type 2 entry that is not an EvaluationBlog throws ClassCastException.
	 */
	private static final int ORGANIZEDTOUR=1;
	private static final int EVALUATION=2;
	private static final int CONCESSIONSINFO=3;
	private static final int TRAVEL=4;
	private static final int BEFRIEND=5;
	private static final int FREE=6;
	/**
	 * The list stays null until setMlist is called, and getCount reports 0 meanwhile.
	 */
	public CenterBlogAdapter(Context c){
		m_context=c;
	}
	public void setMlist(List<BlogBase> list){
		mlist=list;
	}
	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null for positions outside 0 to getCount()-1 and for a null list.
		return i < getCount() && i >= 0 && mlist != null
				&& mlist.size() >=1?mlist.get(i):null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// Only a newly inflated row gets a fresh holder and its tag; a reused row gets its holder
		// back from the tag, so the two branches must stay paired.
		if (view == null)		
		   {
			holder = new ViewHolder();
			LayoutInflater factory = LayoutInflater.from(m_context);
			view = factory.inflate(R.layout.item_center_involvedorblog,null);
			holder.blogtype=(ImageView) view.findViewById(R.id.img_blogtype);
			holder.typeinfo=(TextView) view.findViewById(R.id.txt_typeinfo);
			holder.lin_eval=(LinearLayout) view.findViewById(R.id.lin_eval);
			holder.star=new ImageView[5];
			holder.star[0]=(ImageView) view.findViewById(R.id.img_star1);
			holder.star[1]=(ImageView) view.findViewById(R.id.img_star2);
			holder.star[2]=(ImageView) view.findViewById(R.id.img_star3);
			holder.star[3]=(ImageView) view.findViewById(R.id.img_star4);
			holder.star[4]=(ImageView) view.findViewById(R.id.img_star5);
			holder.expired=(ImageView) view.findViewById(R.id.img_expired);
			holder.icon=(ImageView) view.findViewById(R.id.img_icon);
			holder.time=(TextView) view.findViewById(R.id.txt_time);
			holder.evalinfo=(TextView) view.findViewById(R.id.txt_evalinfo);
			holder.blogtext=(TextView) view.findViewById(R.id.txt_blogtext);
			view.setTag(holder);
		  }       
		else   
		  {      
			holder = (ViewHolder) view.getTag();         
		  } 
		// Reset for every row because a recycled row may come from an evaluation entry that hid
		// typeinfo.
		holder.evalinfo.setVisibility(View.GONE);
		holder.typeinfo.setVisibility(View.VISIBLE);
		BlogBase blog=mlist.get(i);
		holder.time.setText(UiUtils.formatBlogListTime(blog.getPubtime()));
		// The icon appears only when a non-empty picture URL exists; INVISIBLE keeps its layout
		// space.
		if(blog.image != null && blog.image.picUrl != null
				&& blog.image.picUrl.length() > 0)
			holder.icon.setVisibility(View.VISIBLE);
		else 
			holder.icon.setVisibility(View.INVISIBLE);
		// A code outside 1 to 6 matches no case, so the type image, star row, expired mark and
		// text keep whatever the recycled row last showed.
		switch(blog.getType()){
		case EVALUATION:
			holder.blogtype.setBackgroundResource(R.drawable.img_evaluation);
			holder.typeinfo.setVisibility(View.GONE);
			holder.lin_eval.setVisibility(View.VISIBLE);
			holder.expired.setVisibility(View.GONE);
			EvaluationBlog evaluation=(EvaluationBlog) blog;
			String specialTitle=evaluation.getSpecialTitle();
			if(specialTitle!=null&&specialTitle.length()>0){
				// With title "abc", the text becomes "#abc#" followed by the post text, and end is
				// 3+2=5, so the span colors exactly the title with both hash marks.
				String tem="#"+specialTitle+"#"+blog.getText();
				SpannableStringBuilder style=new SpannableStringBuilder(tem);   
				int start=0;
		        int end=specialTitle.length()+2;
		        style.setSpan(new ForegroundColorSpan(m_context.getResources().getColor(R.color.blue)),start ,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );  					
				holder.blogtext.setText(style);
			}			
			else
				holder.blogtext.setText(blog.getText());
			// The stars are redrawn only when a rating string exists; otherwise a recycled row
			// keeps its earlier stars. A rating of "3" fills stars 0 to 2 and clears 3 and 4;
			// values of 5 or more fill all five, and 0 or less fill none.
			if(evaluation.getSpecialStar()!=null&&evaluation.getSpecialStar().length()>0){
				int star=UiUtils.str2int(evaluation.getSpecialStar());
				for(int j=0;j<5;j++){
					if(j<star){
						holder.star[j].setImageResource(R.drawable.star_select);
					}else{
						holder.star[j].setImageResource(R.drawable.star_unselect);
					}
				}					
			}				
		break;
		case FREE:
			holder.blogtype.setBackgroundResource(R.drawable.img_free);
			holder.lin_eval.setVisibility(View.GONE);
			holder.expired.setVisibility(View.GONE);
			FreeBlog free=(FreeBlog) blog;
			holder.blogtext.setText(blog.getText());
			holder.typeinfo.setText("转发数:"+free.evaluateNum);
			break;
		case TRAVEL:
			holder.blogtype.setBackgroundResource(R.drawable.img_travel);
			holder.lin_eval.setVisibility(View.GONE);
			holder.expired.setVisibility(View.GONE);
			TravelBlog travel=(TravelBlog) blog;
			holder.blogtext.setText(blog.getText());
			holder.typeinfo.setText("评论数:"+travel.getEvaluateNum());
			break;
		case BEFRIEND:
			holder.blogtype.setBackgroundResource(R.drawable.img_befriend);
			holder.lin_eval.setVisibility(View.GONE);
			holder.expired.setVisibility(View.GONE);
			BefriendBlog befriend=(BefriendBlog) blog;
			holder.blogtext.setText(blog.getText());
			holder.typeinfo.setText("人气数:"+befriend.goodNum);
			break;
		case ORGANIZEDTOUR:
			holder.blogtype.setBackgroundResource(R.drawable.img_origanziedtour);
			holder.lin_eval.setVisibility(View.GONE);
			OrganizedTourBlog organizedtour=(OrganizedTourBlog) blog;
			// getDestination() must not be null here, since its length() is taken to place the
			// span.
			String tem="#"+organizedtour.getDestination()+"#"+blog.getText();					
			SpannableStringBuilder style=new SpannableStringBuilder(tem);   
			int start=0;
	        int end=organizedtour.getDestination().length()+2;
	        style.setSpan(new ForegroundColorSpan(m_context.getResources().getColor(R.color.blue)),start ,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );  					
			holder.blogtext.setText(style);
			holder.typeinfo.setText("报名数:"+organizedtour.enrollNum);
			// The deadline is compared in seconds, so current milliseconds are divided by 1000;
			// for example, a deadline of 1000 with a clock at 1,000,000 ms (1000 s) marks the
			// entry expired, because equality counts as expired.
			long overduetime=UiUtils.str2long(organizedtour.getOverDueTime());
			if(overduetime<= System.currentTimeMillis()/1000){
				holder.expired.setVisibility(View.VISIBLE);
			}else{
				holder.expired.setVisibility(View.GONE);
			}
			break;
		case CONCESSIONSINFO:
			holder.blogtype.setBackgroundResource(R.drawable.img_concession);
			holder.lin_eval.setVisibility(View.GONE);
			holder.expired.setVisibility(View.GONE);
			ConcessionsInfoBlog concess=(ConcessionsInfoBlog) blog;
			holder.blogtext.setText(blog.getText());
			holder.typeinfo.setText("转发数:"+concess.evaluateNum);	
			break;
		}	
		return view;
	}
	/**
	 * Holds one row's child views; it is created once per inflated row and reused through the view
	 * tag.
	 */
	static class ViewHolder {   
   	  ImageView blogtype;
   	  /**
   	   * Five entries, one per star, in left-to-right order, so index j marks rating j+1.
   	   */
   	  ImageView[] star;
   	  ImageView icon;
   	  ImageView expired;
   	  TextView time;
   	  TextView evalinfo;
   	  TextView typeinfo;
   	  TextView blogtext;
   	  LinearLayout lin_eval;
   	 }
}
