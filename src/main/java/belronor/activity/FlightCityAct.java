/*
 * Single-level city picker for flights. The fixed cityList array is shown in a ListView, and
 * tapping any row returns that name under the "city" extra with RESULT_OK. The first 15 entries
 * form a block ahead of an alphabetical run, and ContentListAdapter shows a letter header above
 * the rows whose positions appear in initialCitysint. Names can appear twice, e.g. 北京 at positions
 * 0 and 21, and either row returns the same string. Submit is hidden because a tap alone selects.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 城市选择
 */
public class FlightCityAct extends Activity implements View.OnClickListener {
	
	private Button btn_back;			//返回按钮
	private Button btn_submit;			//提交按钮
	private ListView list_city;			//城市列表
	
	private final String[] cityList = { "北京" ,"上海","广州","深圳","成都","重庆","厦门",
			"昆明" ,"杭州","西安","武汉","长沙","南京","大连","天津" , 
			"安庆","阿勒泰",
			"安康","阿克苏","包头","北海","北京" ,
			"百色","保山","长治","长春","常州","昌都","朝阳","常德","长白山" , 
			"成都" ,"重庆","长沙","赤峰","大同" , "大连","达县","东营" ,"大庆" ,"丹东" , "大理" ,"敦煌","鄂尔多斯","恩施",
			"福州","阜阳","贵阳","桂林","广州","广元","赣州","格尔木","呼和浩特","哈密","黑河","海拉尔","哈尔滨","海口","黄山",
			"杭州" ,"邯郸", "合肥" , "汉中" , "和田",  
			"晋江","锦州","景德镇","嘉峪关","井冈山","济宁","九江","佳木斯","济南","喀什","昆明",
			"康定" ,"克拉玛依" ,"库尔勒" , "库车" , "兰州" , "洛阳" , "丽江" ,"林芝" ,"柳州" , "泸州"  ,
			"连云港" ,"黎平" ,"连城" ,"拉萨" ,"临沧" , "临沂" ,"牡丹江","芒市" ,"满洲里" ,"绵阳" , "梅县" ,
			"漠河" , "南京" , "南充" , "南宁" , "南阳" , "南通" , "那拉提" ,"南昌"  ,"宁波" ,  "攀枝花" , "衢州" , "秦皇岛" , "庆阳" ,  "齐齐哈尔" ,"青岛" , 
			"汕头" , "深圳" , "石家庄" , "三亚" , "沈阳" , "上海" , "思茅" ,
			"铜仁" , "塔城" , "腾冲" , "台州" , "天津" , "通辽" , "太原" , "威海" , "武汉" , "梧州" , "文山" , "无锡" , "潍坊" , "武夷山" ,
			"乌兰浩特" , "温州" , "乌鲁木齐" , "万州" , "乌海" , "兴义" , "西昌" ,"厦门" , "西安" , "襄樊" , "西宁" , "锡林浩特" , "西双版纳" , "徐州" ,
			"义乌" , "永州" , "榆林" ,
			"延安" , "运城" , "烟台", "银川", "宜昌", "宜宾", "盐城", "延吉", "玉树", "伊宁", "珠海", "昭通", "张家界", "舟山", "郑州", "中卫", "芷江" ,"湛江"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselect);
		initControl();
		initData();
	}
	private void initControl(){
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		btn_submit.setVisibility(View.INVISIBLE);
		list_city = (ListView) this.findViewById(R.id.listview_citys);
		
		btn_back.setOnClickListener(this);
	}
	
	private void initData(){
		ContentListAdapter adapter = new ContentListAdapter( this , cityList );
		list_city.setAdapter( adapter );
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes cityList directly, since the adapter wraps the same array.
				String cityName = cityList[position];
				
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("city", cityName);
				intent.putExtras(b);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if( v==btn_back ){
			finish();
		}
	}
	
	private static class ContentListAdapter extends BaseAdapter{
		private LayoutInflater m_inflater;
		private String[] m_dataArray;
		
		private String test;
		/**
		 * Parallel arrays: initialCitysint[i] is the row where the group for initialChars[i]
		 * begins, e.g. position 15 (安庆) gets "A" and 19 (包头) gets "B". Both arrays have 21 entries
		 * and must stay aligned, and the positions must follow any edit to cityList.
		 */
		private int[] initialCitysint = {15,19,24,35,43,45,47,53,65,74,80,92,98,106,107,112,119,126,138,147,160};
		private String[] initialChars = {"A","B","C","D","E","F","G","H","J","K","L","M","N","P","Q","S","T","W","X","Y","Z"};
		public ContentListAdapter( Context context , String[] msgarray ){
			m_inflater = LayoutInflater.from(context);
			m_dataArray = msgarray;
		}
		@Override
		public int getCount() {
			return m_dataArray==null?0 : m_dataArray.length;
		}
		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the city name.
			return arg0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled through ViewHolder, so every call sets header visibility both
			// ways; otherwise a reused header row would keep its letter.
			if( convertView==null ){
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.item_flightcityselect, null);
				holder.initial = (TextView) convertView.findViewById(R.id.initial);
				holder.cityName = (TextView) convertView.findViewById(R.id.cityname);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityName.setText(m_dataArray[position]);
			
			int index = -1;
			// Linear search; index stays -1 for rows that do not start a letter group.
			for( int i=0 ; i<initialCitysint.length ; i++ ){
				if( position==initialCitysint[i] ){
					index = i;
					test = test+position+",";
					Log.e("cityindex", test);
					break;
				}
			}
			if( index<0 ){
				holder.initial.setVisibility(View.GONE);
			}else{
				holder.initial.setVisibility(View.VISIBLE);
				holder.initial.setText(initialChars[index]);
			}
			return convertView;
		}
		static class ViewHolder{
			TextView initial;
			TextView cityName;
		}
	}

}
