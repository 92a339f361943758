/*
 * Fills grid cells from item_gridview_befriend with a blog's first photo, distance in kilometres,
 * age, city, popularity or rank, nickname, education, salary and text. Every list element is cast
 * to BefriendBlog, so the list must hold only that kind. setIsRank switches the number shown
 * between the rank and the popularity count. The nested AsyncViewTask loads a bitmap in the
 * background for an ImageView whose tag holds the picture URL, the same tag getView sets on the
 * photo view.
 */
package txke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import txke.engine.RemoteResRefresh;
import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.resource.SResources;
import txke.tools.UiUtils;

import belronor.activity.R;

public class BlogBefriendAdapter extends BaseAdapter{

	private Context m_context;
	
	private List<BlogBase> m_list;
	
	/**
	 * When true the pop label shows getRankNum, otherwise getGoodNum.
	 */
	private boolean isRank = false;
	
	static class ViewHolder
	{
		TextView age;
		TextView city;
		TextView distance;
		ImageView photo;
		TextView pop;
		TextView nickname;
		TextView education;
		TextView salary;
		TextView friend;
		FrameLayout framelayout;
	}
	
	public BlogBefriendAdapter(Context context){
		this.m_context = context;
	}
	
	public BlogBefriendAdapter(Context context,List<BlogBase> list){
		this.m_context = context;
		this.m_list = list;
	}
	
	public void setM_list(List<BlogBase> mList) {
		this.m_list = mList;
	}
	
	/**
	 * 是否显示排行（而不是人气）
	 * @param isrank
	 */
	public void setIsRank(boolean isrank){
		this.isRank = isrank;
	}
	
	@Override
	public int getCount() {
		return (m_list == null)?0:m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < getCount()&&position>=0&&m_list!=null&&m_list.size()>=1)?m_list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("getview", "viewposition = "+position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_gridview_befriend, null);
			holder.framelayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
			holder.photo = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.distance = (TextView) convertView.findViewById(R.id.txt_distance);
			holder.age = (TextView) convertView.findViewById(R.id.txt_age);
			holder.city = (TextView) convertView.findViewById(R.id.txt_city);
			holder.pop = (TextView) convertView.findViewById(R.id.txt_pop);
			holder.nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.education = (TextView) convertView.findViewById(R.id.txt_education);
			holder.salary = (TextView) convertView.findViewById(R.id.txt_salary);
			holder.friend = (TextView) convertView.findViewById(R.id.txt_friend);
			
			// The frame is sized once at inflation; recycled cells keep that layout.
			UiUtils.setFrameLayout(m_context, holder.framelayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Same view as holder.photo, looked up again so its tag can be set to the URL that
		// AsyncViewTask reads.
		ImageView photoView = (ImageView) convertView.findViewById(R.id.img_photo);
		BefriendBlog blog = (BefriendBlog) m_list.get(position);
		
		//获取图片地址
		String picUrl = null;
		// Only the first picture in the list is used.
		if(blog.getPictureList()!=null&&blog.getPictureList().size()>0){
			picUrl = blog.getPictureList().get(0).picUrl;
		}
		
		if (picUrl != null && RemoteResRefresh.exists(picUrl)) {
			photoView.setTag(picUrl);
			try {
				holder.photo.setImageBitmap(RemoteResRefresh.getpic(picUrl));
				
			} catch (IOException e) {
				e.printStackTrace();
				holder.photo.setImageResource(R.drawable.img_default);
			}
		} else {// 默认图片
			holder.photo.setImageResource(R.drawable.img_default);
		}
		//距离
		float distance = UiUtils.str2float(blog.getDistance())/1000;
		// Distance arrives as metres in a string and is divided by 1000; example "2500" gives 2.5,
		// printed as "距离2.50公里" with two decimals.
		holder.distance.setText("距离" + new DecimalFormat("#0.00").format(distance) + "公里");
		//年龄
		holder.age.setText(String.valueOf(blog.getAge())+"岁");
		//城市
		holder.city.setText(blog.getCity());
		//人气
		String goodnum;
		if(isRank){
			goodnum = blog.getRankNum()+"";
		}else{
			goodnum = blog.getGoodNum()+"";
		}
		holder.pop.setText(goodnum);
		//昵称
		String name = blog.getNickname();
		if (name == null || name.length() < 1) {
			name = blog.getUsername();
		}
		holder.nickname.setText(name);
		//学历
		if(blog.getEducation()>0&&blog.getEducation()<=SResources.educations.length){
			// Education is a 1-based index into SResources.educations; 0 or values past the array
			// end show an empty string, and salary below follows the same rule.
			holder.education.setText(SResources.educations[blog.getEducation()-1]);
		}else{
			holder.education.setText("");
		}
		//收入
		if(blog.getSalary()>0&&blog.getSalary()<=SResources.salary.length){
			holder.salary.setText(SResources.salary[blog.getSalary()-1]);
		}else{
			holder.salary.setText("");
		}
		//交友宣言
		holder.friend.setText(blog.getText());
		return convertView;
	}
	
	/**
	 * Background loader for one ImageView: doInBackground takes the URL from the view's tag and
	 * onPostExecute puts the result on that view. The soft-reference cache belongs to each task
	 * instance and an AsyncTask executes once, so each execution starts with an empty cache.
	 */
	public class AsyncViewTask extends AsyncTask<ImageView, Void, Bitmap>{
		
		private ImageView mView;
		
		private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		
		/**
		 * Both constructors ignore their arguments; the task holds no state beyond the view and
		 * its cache.
		 */
		public AsyncViewTask(Context mContext,String mobileinfo){};
		
		public AsyncViewTask(){};

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			// Stays null when the view has no tag or the load throws IOException.
			Bitmap bmpDraw = null;
			ImageView v = params[0];
			mView = v;
			if(v.getTag()!=null){
				
				 // A cached entry whose bitmap was reclaimed by the garbage collector falls
				 // through to a fresh load.
				 if(imageCache.containsKey(v.getTag())){
					 SoftReference<Bitmap> cache = imageCache.get(v.getTag().toString());
					 bmpDraw = cache.get();
					 if(bmpDraw!=null){
						 return bmpDraw;
					 }
				 }
				
				try {
					bmpDraw = RemoteResRefresh.getpic(v.getTag().toString());
					
					imageCache.put(v.getTag().toString(), new SoftReference<Bitmap>(bmpDraw));
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return bmpDraw;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result clears the image, and the view reference is
			// dropped afterwards.
			mView.setImageBitmap(result);
			mView = null;
		}
		
	}

}
