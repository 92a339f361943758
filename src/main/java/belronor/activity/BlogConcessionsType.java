/*
 * A menu screen offering six promotion categories and a back button. Tapping a category hands the
 * static BlogEngine to BlogSearchList and starts it with that category's label as the keyword and
 * blogtype 7. The bottom bar is attached to the screen in initControl and has its service unbound
 * in onDestroy.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;

public class BlogConcessionsType extends Activity implements View.OnClickListener {
	/**
	 * Read only when a category is tapped and copied unchanged into BlogSearchList's static field,
	 * so a null assigned here is passed on as null.
	 */
	public static BlogEngine blogEngine=null;
	//曝光所需的UI
	private Button btn_back;
	private LinearLayout lin_news,//最新优惠
	lin_food,//美食天下
	lin_play,//休闲娱乐
	lin_city,//城市生活
	lin_hotel,//酒店旅游
	lin_other;//其它优惠
	/**
	 * Index order matches the six layouts in onClick: 0 for news, 1 for food, and so on up to 5
	 * for the other category.
	 */
	private String []mainType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_concessions_type);
		//活动类型主类别
		mainType=new String[]{"最新优惠","美食天下","休闲娱乐","城市生活","酒店旅游","其他优惠"};
		// Runs after setContentView, because findViewById only finds views once the layout has
		// been inflated.
		initControl();
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){//返回
			BlogConcessionsType.this.finish();
		}else if(v==lin_news){//最新优惠
			// The engine is assigned before startActivity so the new screen can find it in its
			// static field when it is created.
			BlogSearchList.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogSearchList.class);
			Bundle bundle=new Bundle();
			// Only the index differs between the six branches. For example, tapping lin_food sends
			// mainType[1] as the keyword, with the same blogtype 7.
			bundle.putString("keyword", mainType[0]);
			bundle.putInt("blogtype",7);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==lin_food){//美食天下
			BlogSearchList.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogSearchList.class);
			Bundle bundle=new Bundle();
			bundle.putString("keyword", mainType[1]);
			bundle.putInt("blogtype",7);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==lin_play){//休闲娱乐
			BlogSearchList.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogSearchList.class);
			Bundle bundle=new Bundle();
			bundle.putString("keyword", mainType[2]);
			bundle.putInt("blogtype",7);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==lin_city){//城市生活
			BlogSearchList.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogSearchList.class);
			Bundle bundle=new Bundle();
			bundle.putString("keyword", mainType[3]);
			bundle.putInt("blogtype",7);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==lin_hotel){//酒店旅游
			BlogSearchList.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogSearchList.class);
			Bundle bundle=new Bundle();
			bundle.putString("keyword", mainType[4]);
			bundle.putInt("blogtype",7);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==lin_other){//其它优惠
			BlogSearchList.blogEngine=blogEngine;
			Intent intent=new Intent();
			intent.setClass(this, BlogSearchList.class);
			Bundle bundle=new Bundle();
			bundle.putString("keyword", mainType[5]);
			bundle.putInt("blogtype",7);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	//初始化控件
	public void initControl(){//初始化控件
		MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
		// The bottom bar may be absent from the layout, so it is configured only when it is found.
		if(null!=mb)
		{
			mb.setParent(2, false);
		}
		this.btn_back=(Button)this.findViewById(R.id.btn_back);
		this.lin_news=(LinearLayout)this.findViewById(R.id.lin_news);
		this.lin_food=(LinearLayout)this.findViewById(R.id.lin_food);
		this.lin_play=(LinearLayout)this.findViewById(R.id.lin_play);
		this.lin_city=(LinearLayout)this.findViewById(R.id.lin_city);
		this.lin_hotel=(LinearLayout)this.findViewById(R.id.lin_hotel);
		this.lin_other=(LinearLayout)this.findViewById(R.id.lin_other);
		
		// All seven views share this listener, and onClick tells them apart by comparing view
		// identity.
		btn_back.setOnClickListener(this);
		lin_news.setOnClickListener(this);
		lin_food.setOnClickListener(this);
		lin_play.setOnClickListener(this);
		lin_city.setOnClickListener(this);
		lin_hotel.setOnClickListener(this);
		lin_other.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bar is looked up again here instead of being kept in a field, and it is null-checked
		// the same way as in initControl.
		MBottomBar mb=(MBottomBar) findViewById(R.id.mb);
		if(null!=mb)
		{
			mb.unBindService();
		}
	}
	
}
