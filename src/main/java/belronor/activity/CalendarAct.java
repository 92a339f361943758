/*
 * Month-grid date picker that hands the chosen date back to its caller through setResult. onCreate
 * records today's year, month and day in static fields, which the static nested adapter also
 * reads. The displayed year and month change with the previous and next arrows and the
 * back-to-current-month button; each calls updateCalendar, which refills the dayStr list shared
 * with the adapter and notifies it. Tapping a day earlier than today shows a toast; otherwise the
 * result carries "date" as yyyy-MM-dd and "unixtime" in seconds.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import txke.tools.UiUtils;

/**
 * 月份日期选择类
 */
public class CalendarAct extends Activity {
	
	
	/**
	 * Months here are 0-based as Calendar.MONTH returns them; the fields are static so
	 * GridViewAdapter can compare each cell with today.
	 */
	private static int mCurMonth;		//当前月份
	private static int mCurDay;			//当前日期
	private static int mCurYear;		//当前年份
	private static int mDisplayMonth;	//显示中的日历的月份
	private static int mDisplayYear;	//显示中的日历的年份
	
	private GridView mGridView;
	/**
	 * Grid cells in order: empty strings for the days before the 1st, then "1" to the last day of
	 * the month.
	 */
	private ArrayList<String> dayStr;
	private TextView TV_Month;
	private Button bt_actback;
	private ImageView iv_left;
	private ImageView iv_right;
	private Button bt_backtoCurMonth;
	private GridViewAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		dayStr = new ArrayList<String>();
		
		//设置当前时间
		Calendar cal = Calendar.getInstance();
		mCurYear=cal.get(Calendar.YEAR);
		mDisplayYear=mCurYear;

		mCurMonth=cal.get(Calendar.MONTH);
		mDisplayMonth=mCurMonth;

		mCurDay=cal.get(Calendar.DATE);
		
		initControl();
		updateCalendar(mDisplayYear,mDisplayMonth);
	}
	

	private void initControl() {
		
		// 返回按钮
		bt_actback = (Button) findViewById(R.id.btn_back);
		bt_actback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				finish();
			}
		});
		
		TV_Month=(TextView)findViewById(R.id.month);			//TextView
 		
		//填充数据
		mGridView = (GridView)findViewById(R.id.calender);		//GridView
		mAdapter = new GridViewAdapter(CalendarAct.this, dayStr);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String day = dayStr.get(position);
				// Empty padding cells are ignored.
				if(day!=null&&day.length()>0){
						
					Calendar calender = Calendar.getInstance();  
					long unixCurTime= calender.getTimeInMillis()/1000; 
					// The picked day is taken at 23:59:00, so today itself is still accepted; for
					// example, at 15:00 today the picked time lies later than now and passes the
					// check, while yesterday at 23:59 is earlier and gets the toast.
					calender.set(mDisplayYear,mDisplayMonth,UiUtils.str2int(day),23,59,0); 
					long unixtime = calender.getTimeInMillis() / 1000;
					
					if(unixtime<unixCurTime){
						Toast.makeText(CalendarAct.this, getResources().getString(R.string.toast_date), Toast.LENGTH_SHORT).show();
					}
					else
					{
						String dateStr=String.valueOf(mDisplayYear);
						dateStr+="-";
						// The 0-based month becomes 1-based and zero-padded: month index 2 gives
						// "03", month index 10 gives "11"; day 7 below gives "07".
						if(mDisplayMonth+1>=10)
							dateStr += String.valueOf(mDisplayMonth+1);
						else
							dateStr += "0"+String.valueOf(mDisplayMonth+1);
						dateStr+="-";
						int dayint=UiUtils.str2int(day);
						if(dayint>=10)
							dateStr += String.valueOf(dayint);
						else
							dateStr += "0"+String.valueOf(dayint);
						
						
								
						Intent intent =new Intent();
						Bundle bundle = new Bundle();		
						bundle.putString("date", dateStr);
						bundle.putLong("unixtime", unixtime);
						intent.putExtras(bundle);
						
						CalendarAct.this.setResult(Activity.RESULT_OK, intent);   
						CalendarAct.this.finish();  
					}
				
				}
			
			}
		});
		
		
		//选择前一月
		iv_left = (ImageView) findViewById(R.id.left);
		iv_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stepping back from month 0 wraps to month 11 of the previous year.
				mDisplayMonth=mDisplayMonth-1;
		    	if(mDisplayMonth<0)
		    	{
		    		mDisplayYear=mDisplayYear-1;
		    		mDisplayMonth=11;
		    	}
		    	updateCalendar(mDisplayYear, mDisplayMonth);
			}
		});
		
		//选择后一月
		iv_right = (ImageView) findViewById(R.id.right);
		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping forward from month 11 wraps to month 0 of the next year.
				mDisplayMonth=mDisplayMonth+1;
		    	if(mDisplayMonth>11)
		    	{
		    		mDisplayYear=mDisplayYear+1;
		    		mDisplayMonth=0;
		    	}
		    	updateCalendar(mDisplayYear, mDisplayMonth);

			}
		});
		
		//返回到当前日期所在月
		bt_backtoCurMonth = (Button) findViewById(R.id.backtocurmonth);
		bt_backtoCurMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDisplayYear=mCurYear;
				mDisplayMonth=mCurMonth;
				updateCalendar(mDisplayYear, mDisplayMonth);
			}
		});
		
	}
	

	
	//整理日历
	private void updateCalendar(int year,int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		// Pinning the day to the 1st lets the next line read the weekday on which the month
		// starts.
		calendar.set(Calendar.DAY_OF_MONTH, 1); 

		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so weekDay-1 blanks come first: a
		// month starting on Wednesday (4) gets three blanks and, in a seven-column grid starting
		// on Sunday, its 1st lands in the fourth column.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);      //当前月一号星期几
		
		// The real length of that month, e.g. 30 for April and 28 or 29 for February depending on
		// the year.
		int col=calendar.getActualMaximum(Calendar.DATE);      //这个月有几天
			
		// The list is cleared and refilled in place because the adapter holds this same object;
		// assigning a new list would leave the grid showing the old one.
		dayStr.clear();
		
		for (int i = 0; i < (weekDay - 1); i++) {
			dayStr.add("");
		}
		
		for (int i = 1; i <= col; i++) {
			dayStr.add(String.valueOf(i));
		}
		
		String monstr=String.valueOf(year)+"年"+String.valueOf(month+1)+"月";
		TV_Month.setText(monstr);
		
		
		mAdapter.notifyDataSetChanged();			//更新GridView
	}
	
	

	
	private static class GridViewAdapter extends BaseAdapter
	{
		private ArrayList<String> m_strList;
		private Context m_context;
		
		/**
		 * The first colour is used for ordinary days, the second for today's cell.
		 */
		private int[] colors = { 0xFF4169E1, 0XFFFF0000 };
		
		public GridViewAdapter(Context context,ArrayList<String> strList){
			m_context = context;
			m_strList=strList;
		}

		@Override
		public int getCount() {
			return m_strList==null?0:m_strList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_strList==null?null:m_strList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item shares id 0; nothing in this class reads the ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView==null){
				holder = new ViewHolder();  
	            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_gridview_calendar, null); 
	            holder.content= (TextView)convertView.findViewById(R.id.calendar_day);  
	            convertView.setTag(holder);  
			}
			else {
	            holder = (ViewHolder)convertView.getTag();  
	        }  
			
			String titlestr=m_strList.get(position);	//title
			holder.content.setText(titlestr);

			
			int day = UiUtils.str2int(titlestr);
			// The red highlight needs the day number and the displayed year and month all to match
			// today, so the same day number in another month stays blue.
			if(day ==mCurDay && mDisplayYear == mCurYear && mDisplayMonth==mCurMonth){
				holder.content.setTextColor(colors[1]);
			}else{
				holder.content.setTextColor(colors[0]);
			}

			
			return convertView;
		}
		
		static class ViewHolder {  
	        TextView content;  
	    }  
		
	}
	
}
