/*
 * Shows one flight's details, and a return flight when one is set, with up to five agent price
 * rows and a strip of three ad images. Callers pass the flights and the engine through the public
 * static fields info, mRtnFlightInfo and m_engine, and the city names through intent extras.
 * onCreate binds the views and registers the engine observer. Each onResume registers the observer
 * again and refills every view through initData, which fills the outbound block and then calls
 * initRtnFight; in round-trip mode initRtnFight rewrites the same price rows with combined totals.
 * onPause detaches the observer, and onDestroy clears the static fields when the screen finishes.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.Agent;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.entity.TFlight;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.FlightEngine;
import txke.resource.SResources;
import txke.tools.UiUtils;

/**
 * Handles clicks on the back button, the search-return button and the outbound title. The phone
 * and booking buttons are also given this listener in initControl, but onClick has no branch for
 * them; initData gives each shown button its own listener instead.
 */
public class FlightDetails extends Activity implements View.OnClickListener {

	private Button btn_back_details ;
	private Button btn_searchreturn;
	private ImageView img_go_logo;
	private ImageView img_back_logo;
	//单程航班信息
	private TextView txt_title_details;
	//title
	private LinearLayout lin_go_title;
	//内容界面
	private LinearLayout lin_go_details;
	private TextView txt_go_way;
	private TextView txt_go_date;
	private TextView txt_go_airname;
	private TextView txt_go_flightno;
	private TextView txt_go_from;
	private TextView txt_go_start;
	private TextView txt_go_fromair;
	private TextView txt_go_to;
	private TextView txt_go_end;
	private TextView txt_go_roair;
	private TextView txt_go_model;
	private TextView txt_go_price;
	private TextView txt_go_qj;
	private TextView txt_go_airportTax;
	private TextView txt_go_fueltax;
	private LinearLayout lin_go_refund;
	private LinearLayout lin_go_change;
	private LinearLayout lin_go_endorsable;
	private LinearLayout lin_go_remarks;
	private TextView txt_go_refund;
	private TextView txt_go_change;
	private TextView txt_go_endorsable;
	private TextView txt_go_remarks;

	//往返航班信息
	private LinearLayout lin_back_detail;
	private TextView txt_back_way;
	private TextView txt_back_date;
	private TextView txt_back_airname;
	private TextView txt_back_flightno;
	private TextView txt_back_from;
	private TextView txt_back_start;
	private TextView txt_back_fromair;
	private TextView txt_back_to;
	private TextView txt_back_end;
	private TextView txt_back_roair;
	private TextView txt_back_model;
	private TextView txt_back_price;
	private TextView txt_back_qj;
	private TextView txt_back_airportTax;
	private TextView txt_back_fueltax;
	private LinearLayout lin_back_refund;
	private LinearLayout lin_back_change;
	private LinearLayout lin_back_endorsable;
	private LinearLayout lin_back_remarks;
	private TextView txt_back_refund;
	private TextView txt_back_change;
	private TextView txt_back_endorsable;
	private TextView txt_back_remarks;
	private ImageView img_go_line;
	private ImageView img_back_line;
	private ImageView img_total;
	//总价
	private TextView[] txt_total;
	private Button[] btn_phone;
	private Button[] btn_booking;
	private LinearLayout[] lin_total;
	private TextView[] txt_discount;
	/**
	 * Size of every price-row array; it must equal the five ids listed per row type in
	 * initControl, and the agent loops stop at lin_total.length, so agents past the fifth are not
	 * shown.
	 */
	private int totalNum = 5;
	private ImageView[] img_ad1;

	/**
	 * Shared between screens: a caller may set it before launching, initEngine creates it
	 * otherwise, and onClick hands it to FlightSearch through that class's static field.
	 */
	public static FlightEngine m_engine;

	/**
	 * Outbound flight set by the caller before launch; initRtnFight reads its prices without a
	 * null check, so a return flight must always come with an outbound one.
	 */
	public static TFlight info;
	private String startCity;
	private String endCity;
	
	private List<TAd> ads1;

	/**
	 * Return flight; when non-null the screen runs in round-trip mode, with its own title, no
	 * search-return button and the outbound body collapsed.
	 */
	public static TFlight mRtnFlightInfo;
	
	/**
	 * True only when initEngine had to create the engine itself; onDestroy uses it to decide
	 * whether to detach the observer.
	 */
	private boolean isDeleteObserver = false;

	/**
	 * Receives engine callbacks; only the ad-refresh result leads to any work here.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataProcess(int opType, int nodataDesc) {

		}
		
		/**
		 * 综合更新界面
		 */
		public void NotifyDataResult(int opType){
			
			
			// Every other opType is ignored, so flight data is read only from the static fields in
			// onResume.
			if(opType == FlightEngine.REFRESH_AD){
				//广告更新通知进入
				refreshAD1Picture();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_details);
		// Extras are optional; without them both cities stay null, the title becomes an empty
		// string and a return search gets null cities.
		Bundle b = getIntent().getExtras();
		if(b != null){
			startCity = b.getString("startCity");
			endCity = b.getString("endCity");
		}
		
		//初始化控件
		initControl();
		//初始化引擎
		initEngine();
		//初始化广告控制列表
		ads1 = new ArrayList<TAd>();
		
		// initEngine has just guaranteed m_engine is non-null; when the engine holds no ad lists
		// yet it is asked to load them.
		if(m_engine.mADList.size() < 1){
			//重新获得广告显示
			m_engine.initAd();
		}
	}
	
	/**
	 * Reuses the shared engine or builds one bound to this Activity, and registers m_observer
	 * either way. It runs in onCreate and again in every onResume, because onPause sets the
	 * observer to null.
	 */
	private void initEngine() {
		if(m_engine != null){
			m_engine.setObserver(m_observer);
		} else {
			isDeleteObserver = true;
			m_engine = new FlightEngine(this);
			m_engine.setObserver(m_observer);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		
		// Title is "start-end" when both cities are known, for example "A-B"; round-trip mode
		// replaces it below.
		txt_title_details.setText(startCity != null && endCity != null ? new StringBuilder(startCity).append("-").append(endCity).toString() : "");
		//获得信息数据
		initData();
		//切换过来往返航班
		if(mRtnFlightInfo != null){
			// Set after initData so these views stay in their round-trip state however initData
			// left them.
			txt_title_details.setText("机票详情");
			btn_searchreturn.setVisibility(View.GONE);
			lin_go_details.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Detached while in the background; onResume attaches it again.
		if(m_engine != null){
			m_engine.setObserver(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Back simply finishes; onDestroy then decides which static fields to clear.
		if(v == btn_back_details){
			finish();
		}
		else if(v == btn_searchreturn){
			//点击进入往返程
			Intent intent = new Intent();
			
			//传递飞机引擎
			FlightSearch.m_flightEngine = m_engine;
			
			// The engine goes over through a static field, not the intent, so FlightSearch works
			// with the same engine and its ad lists.
			intent.setClass(FlightDetails.this, FlightSearch.class);
			Bundle bundle = new Bundle();
			// Cities are swapped so the search looks for a flight back from the destination, for
			// example A-B becomes B-A.
			bundle.putString("citystart", endCity);
			bundle.putString("cityend", startCity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(v == lin_go_title){
			//点击title锁起或展开
			if(lin_go_details.getVisibility() == View.GONE){
				// Tapping the outbound title toggles the body between VISIBLE and GONE; in
				// round-trip mode onResume starts it GONE.
				lin_go_details.setVisibility(View.VISIBLE);
			} else {
				lin_go_details.setVisibility(View.GONE);
			}
		}

	}

	public void initControl(){
		// The bottom bar is set up only when the layout contains it; onDestroy looks it up by the
		// same id to unbind it.
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if ( mb != null ){
			mb.setParent(4,false);
		}
		btn_back_details = (Button)findViewById(R.id.btn_back_details);
		btn_searchreturn = (Button)findViewById(R.id.btn_searchreturn);

		//单程航班信息
		txt_title_details = (TextView)findViewById(R.id.txt_title_details);
		//title
		lin_go_title = (LinearLayout)findViewById(R.id.lin_go_title);
		txt_go_way = (TextView)findViewById(R.id.txt_go_way);
		txt_go_date = (TextView)findViewById(R.id.txt_go_date);
		txt_go_airname = (TextView)findViewById(R.id.txt_go_airname);
		txt_go_flightno = (TextView)findViewById(R.id.txt_go_flightno);
		img_go_logo = (ImageView)findViewById(R.id.img_go_logo);
		//内容界面
		lin_go_details = (LinearLayout)findViewById(R.id.lin_go_details);
		txt_go_from = (TextView)findViewById(R.id.txt_go_from);
		txt_go_start = (TextView)findViewById(R.id.txt_go_start);
		txt_go_fromair = (TextView)findViewById(R.id.txt_go_fromair);
		txt_go_to = (TextView)findViewById(R.id.txt_go_to);
		txt_go_end = (TextView)findViewById(R.id.txt_go_end);
		txt_go_roair = (TextView)findViewById(R.id.txt_go_roair);
		txt_go_model = (TextView)findViewById(R.id.txt_go_model);
		txt_go_price = (TextView)findViewById(R.id.txt_go_price);
		txt_go_qj = (TextView)findViewById(R.id.txt_go_qj);
		txt_go_airportTax = (TextView)findViewById(R.id.txt_go_airportTax);
		txt_go_fueltax = (TextView)findViewById(R.id.txt_go_fueltax);
		lin_go_refund = (LinearLayout)findViewById(R.id.lin_go_refund);
		lin_go_change = (LinearLayout)findViewById(R.id.lin_go_change);
		lin_go_endorsable = (LinearLayout)findViewById(R.id.lin_go_endorsable);
		lin_go_remarks = (LinearLayout)findViewById(R.id.lin_go_remarks);
		txt_go_refund = (TextView)findViewById(R.id.txt_go_refund);
		txt_go_change = (TextView)findViewById(R.id.txt_go_change);
		txt_go_endorsable = (TextView)findViewById(R.id.txt_go_endorsable);
		txt_go_remarks = (TextView)findViewById(R.id.txt_go_remarks);


		//往返航班信息
		lin_back_detail = (LinearLayout)findViewById(R.id.lin_back_detail);
		txt_back_way = (TextView)findViewById(R.id.txt_back_way);
		txt_back_date = (TextView)findViewById(R.id.txt_back_date);
		txt_back_airname = (TextView)findViewById(R.id.txt_back_airname);
		txt_back_flightno = (TextView)findViewById(R.id.txt_back_flightno);
		img_back_logo = (ImageView)findViewById(R.id.img_back_logo);
		txt_back_from = (TextView)findViewById(R.id.txt_back_from);
		txt_back_start = (TextView)findViewById(R.id.txt_back_start);
		txt_back_fromair = (TextView)findViewById(R.id.txt_back_fromair);
		txt_back_to = (TextView)findViewById(R.id.txt_back_to);
		txt_back_end = (TextView)findViewById(R.id.txt_back_end);
		txt_back_roair = (TextView)findViewById(R.id.txt_back_roair);
		txt_back_model = (TextView)findViewById(R.id.txt_back_model);
		txt_back_price = (TextView)findViewById(R.id.txt_back_price);
		txt_back_qj = (TextView)findViewById(R.id.txt_back_qj);
		txt_back_airportTax = (TextView)findViewById(R.id.txt_back_airportTax);
		txt_back_fueltax = (TextView)findViewById(R.id.txt_back_fueltax);
		lin_back_refund = (LinearLayout)findViewById(R.id.lin_back_refund);
		lin_back_change = (LinearLayout)findViewById(R.id.lin_back_change);
		lin_back_endorsable = (LinearLayout)findViewById(R.id.lin_back_endorsable);
		lin_back_remarks = (LinearLayout)findViewById(R.id.lin_back_remarks);
		txt_back_refund = (TextView)findViewById(R.id.txt_back_refund);
		txt_back_change = (TextView)findViewById(R.id.txt_back_change);
		txt_back_endorsable = (TextView)findViewById(R.id.txt_back_endorsable);
		txt_back_remarks = (TextView)findViewById(R.id.txt_back_remarks);

		// The return block stays hidden until initRtnFight finds a return flight.
		lin_back_detail.setVisibility(View.GONE);
		//价钱
		txt_total = new TextView[totalNum];
		btn_phone = new Button[totalNum];
		btn_booking = new Button[totalNum];
		lin_total = new LinearLayout[totalNum];
		txt_discount = new TextView[totalNum];

		// These five id arrays are index-aligned, so row i of each kind belongs to one agent; each
		// must hold totalNum ids or the loop below indexes past its end.
		int txt_total_id[]={R.id.txt_total_0,R.id.txt_total_1,R.id.txt_total_2,R.id.txt_total_3,R.id.txt_total_4};
		int btn_phone_id[]={R.id.btn_phone_0,R.id.btn_phone_1,R.id.btn_phone_2,R.id.btn_phone_3,R.id.btn_phone_4};
		int btn_booking_id[]={R.id.btn_booking_0,R.id.btn_booking_1,R.id.btn_booking_2,
				R.id.btn_booking_3,R.id.btn_booking_4};
		int lin_total_id[]={R.id.lin_total_0,R.id.lin_total_1,R.id.lin_total_2,
				R.id.lin_total_3,R.id.lin_total_4};
		int txt_discount_id[]={R.id.txt_discount_0,R.id.txt_discount_1,R.id.txt_discount_2,
				R.id.txt_discount_3,R.id.txt_discount_4};
		img_go_line = (ImageView)findViewById(R.id.img_go_line);
		img_back_line = (ImageView)findViewById(R.id.img_back_line);
		img_total = (ImageView)findViewById(R.id.img_total);
		for(int i = 0;i<totalNum;i++){
			txt_total[i] = (TextView)findViewById(txt_total_id[i]);
			btn_phone[i] = (Button)findViewById(btn_phone_id[i]);
			btn_booking[i] = (Button)findViewById(btn_booking_id[i]);
			lin_total[i] = (LinearLayout)findViewById(lin_total_id[i]);
			txt_discount[i] = (TextView)findViewById(txt_discount_id[i]);
			btn_phone[i].setOnClickListener(this);
			btn_booking[i].setOnClickListener(this);
			// Every price row starts GONE; initData shows one row for each agent it fills.
			lin_total[i].setVisibility(View.GONE);
		}
		//广告
		img_ad1 = new ImageView[3];
		// Three ad slots; refreshAD1 and refreshAD1Picture both bound their loops by
		// img_ad1.length.
		img_ad1[0] = (ImageView)findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView)findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView)findViewById(R.id.imgview_ad1_3);
		
		//返回键
		btn_back_details.setOnClickListener(this);
		btn_searchreturn.setOnClickListener(this);
		lin_go_title.setOnClickListener(this);
		
		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	/**
	 * Runs on every onResume, in a fixed order: ads, the outbound label, outbound details and
	 * rows, then the return flight, which overwrites the row texts set here.
	 */
	public void initData(){
		
		//初始化广告图片
		if(refreshAD1()){
			// Reached only when refreshAD1 has filled ads1 and shown the ad views; the engine is
			// then asked to refresh those pictures.
			refreshAD1Picture();	
			m_engine.refreshTAdPicture(ads1);
		}
		
		
		// The outbound label reads 去程 in round-trip mode and 单程 for a one-way trip.
		if(mRtnFlightInfo != null){
			txt_go_way.setText("去程:");
		} else {
			txt_go_way.setText("单程:");
		}
		//单程机票信息显示初始化
		if(info != null){
			String dateStr = info.getDate();
			// Drops the leading part before the first dash when a second dash follows, so
			// "YYYY-MM-DD" shows as "MM-DD"; a dash at index 0 or 1, or only one dash, leaves the
			// text unchanged.
			int pos1 = dateStr.indexOf("-");
			if(pos1 > 1 && pos1 < dateStr.length() && dateStr.indexOf("-", pos1+1) > pos1){
				dateStr = dateStr.substring(pos1+1);
			}
			//日期
			txt_go_date.setText(dateStr);
			txt_go_airname.setText(info.getAirways());
			txt_go_flightno.setText(info.getFlightNo());
			txt_go_from.setText(info.getFromCity());
			txt_go_start.setText(info.getStart());
			txt_go_fromair.setText(info.getFrom());
			// getCompanyLogo returns -1 when no logo matches, and the view then keeps whatever
			// image it already had.
			int resId = getCompanyLogo(info);
			if(resId > 0){
				img_go_logo.setImageResource(resId);
				
			}
			txt_go_to.setText(info.getToCity());
			txt_go_end.setText(info.getEnd());
			txt_go_roair.setText(info.getTo());
			txt_go_model.setText(new StringBuilder("机型:").append(info.getModel()).toString());
			txt_go_price.setText(new StringBuilder("价格:￥").append(info.getPrice()).toString());
			txt_go_qj.setText(new StringBuilder("全价:￥").append(info.getBasePrice()).toString());
			txt_go_fueltax.setText(new StringBuilder("燃油:￥").append(info.getFuelTax()).toString());
			// Airport tax counts as 0 when absent, and otherwise shows as its parsed int, so "50"
			// becomes 机建:￥50 and adds 50 to the total.
			int airportTax = 0;
			if(info.getAirtax() != null && info.getAirtax().length()>0){
				airportTax = UiUtils.str2int(info.getAirtax());
				txt_go_airportTax.setText(new StringBuilder("机建:￥").append(airportTax).toString());
			} else {
				txt_go_airportTax.setText("机建:￥0");
			}
			
			//政策view设定
			if(
			     (info.getCancelRule() != null && info.getCancelRule().length()>0)
			     ||(info.getChangRule() != null && info.getChangRule().length()>0)
				||(info.getTransferRule() != null && info.getTransferRule().length()>0)
				||(info.getRemark() != null && info.getRemark().length()>0)
			){
				// The divider above the policy rows shows when at least one of the four rule texts
				// is non-empty.
				img_go_line.setVisibility(View.VISIBLE);
			} else {
				img_go_line.setVisibility(View.GONE);
			}
			
			// Each empty rule hides its own row; this code never sets these rows back to VISIBLE.
			if(info.getCancelRule() != null && info.getCancelRule().length()>0){
				txt_go_refund.setText(info.getCancelRule());
			} else {
				lin_go_refund.setVisibility(View.GONE);
			}
			if(info.getChangRule() != null && info.getChangRule().length()>0){
				txt_go_change.setText(info.getChangRule());
			} else {
				lin_go_change.setVisibility(View.GONE);
			}
			if(info.getTransferRule() != null && info.getTransferRule().length()>0){
				txt_go_endorsable.setText(info.getTransferRule());
			} else {
				lin_go_endorsable.setVisibility(View.GONE);
			}
			if(info.getRemark() != null && info.getRemark().length()>0){
				txt_go_remarks.setText(info.getRemark());
			} else {
				lin_go_remarks.setVisibility(View.GONE);
			}
			
			//价格显示
			int price = UiUtils.str2int(info.getPrice());
			// Price and fuel are parsed to ints for the total; the discount below uses float
			// parses of the same strings.
			int fuel = UiUtils.str2int(info.getFuelTax());
			//计算折扣

			float qj =  UiUtils.str2float(info.getBasePrice());
			float zkj =  UiUtils.str2float(info.getPrice());
			// Discount is sale price over full price times ten: 700 over 1000 gives 7.0, shown as
			// "7.0" with the "#0.0" pattern.
			float f =  zkj / qj * 10;
			DecimalFormat dF = new DecimalFormat("#0.0");
			// With a zero full price the quotient is not used and the label stays empty; an equal
			// price and full price gives 全价.
			String discount = qj > 0 ? dF.format(f) : "";
			if(qj > 0 && qj == zkj){
				discount = "全价";
			}
			
			// One total for every agent, for example 700 + 50 + 50 = 800; agents differ only in
			// name, phone and link.
			int total = price + fuel + airportTax;
			if(info.agentList != null && info.agentList.size()>0){
				img_total.setVisibility(View.VISIBLE);
				
				// Fills at most lin_total.length rows, taking agents in list order.
				for(int i=0;i<info.agentList.size() && i<lin_total.length;i++){
					final Agent agent = info.agentList.get(i); 
					lin_total[i].setVisibility(View.VISIBLE);
					txt_total[i].setText(new StringBuilder(String.valueOf(agent.name)).append(":￥").append(total).toString());
					txt_discount[i].setText(discount.length() > 0 ? new StringBuilder(discount).append("折").toString() : "");
					//电话
					if(agent.phone != null && agent.phone.length()>0 && PhoneNumberUtils.isGlobalPhoneNumber(agent.phone)){
						btn_phone[i].setVisibility(View.VISIBLE);
						btn_phone[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent iDial = new Intent(
									Intent.ACTION_DIAL, Uri.parse(
											new StringBuilder("tel:").append(agent.phone).toString()
											));
							startActivity(iDial);
						}
						});
					} else {
						// INVISIBLE rather than GONE keeps the button's space, so rows stay
						// aligned.
						btn_phone[i].setVisibility(View.INVISIBLE);
					}
					
					//预定
					if(agent.link != null && agent.link.length()>1){
						String sysurl = agent.link;
						btn_booking[i].setVisibility(View.VISIBLE);
						btn_booking[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//调用link 重定向
								String url = UiUtils.buildRedirectUrl(sysurl);
								Intent myIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(myIntent);
							}
						});
					} else {
						btn_booking[i].setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Without agents only the total image is hidden; the rows are still GONE from
				// initControl.
				img_total.setVisibility(View.GONE);
			}
		}
		//显示往返程数据
		initRtnFight();
	}
	
	/**
	 * 初始化往返程
	 */
	private void initRtnFight(){
		//往返机票信息显示初始化
		if(mRtnFlightInfo != null){
			// The return block is shown only here; initControl hid it.
			lin_back_detail.setVisibility(View.VISIBLE);
			txt_back_way.setText("返程:");
			//日期
			String dateStr = mRtnFlightInfo.getDate();
			// Same date trimming as the outbound date, "YYYY-MM-DD" to "MM-DD".
			int pos1 = dateStr.indexOf("-");
			if(pos1 > 1 && pos1 < dateStr.length() && dateStr.indexOf("-", pos1+1) > pos1){
				dateStr = dateStr.substring(pos1+1);
			}
			txt_back_date.setText(dateStr);
			txt_back_airname.setText(mRtnFlightInfo.getAirways());
			txt_back_flightno.setText(mRtnFlightInfo.getFlightNo());
			
			// The return logo is looked up by the return flight's own number, so the two legs can
			// show different airlines.
			int resId = getCompanyLogo(mRtnFlightInfo);
			if(resId > 0){
				img_back_logo.setImageResource(resId);
				
			}
			txt_back_from.setText(mRtnFlightInfo.getFromCity());
			txt_back_start.setText(mRtnFlightInfo.getStart());
			txt_back_fromair.setText(mRtnFlightInfo.getFrom());
			txt_back_to.setText(mRtnFlightInfo.getToCity());
			txt_back_end.setText(mRtnFlightInfo.getEnd());
			txt_back_roair.setText(mRtnFlightInfo.getTo());
			txt_back_model.setText(new StringBuilder("机型:").append(mRtnFlightInfo.getModel()).toString());
			txt_back_price.setText(new StringBuilder("价格:￥").append(mRtnFlightInfo.getPrice()).toString());
			txt_back_qj.setText(new StringBuilder("全价:￥").append(mRtnFlightInfo.getBasePrice()).toString());
			// Shown the same way as the outbound airport tax, 0 when absent.
			int airportTax = 0;
			if(mRtnFlightInfo.getAirtax() != null && mRtnFlightInfo.getAirtax().length()>0){
				airportTax = UiUtils.str2int(mRtnFlightInfo.getAirtax());
				txt_back_airportTax.setText(new StringBuilder("机建:￥").append(airportTax).toString());
			} else {
				txt_back_airportTax.setText("机建:￥0");
			}
			
			txt_back_fueltax.setText(new StringBuilder("燃油:￥").append(mRtnFlightInfo.getFuelTax()).toString());
			
			//政策view设定
			if(
					(mRtnFlightInfo.getCancelRule() != null && mRtnFlightInfo.getCancelRule().length()>0)
					||(mRtnFlightInfo.getChangRule() != null && mRtnFlightInfo.getChangRule().length()>0)
					||(mRtnFlightInfo.getTransferRule() != null && mRtnFlightInfo.getTransferRule().length()>0)
					||(mRtnFlightInfo.getRemark() != null && mRtnFlightInfo.getRemark().length()>0)
			){
				img_back_line.setVisibility(View.VISIBLE);
			} else {
				img_back_line.setVisibility(View.GONE);
			}
			
			if(mRtnFlightInfo.getCancelRule() != null && mRtnFlightInfo.getCancelRule().length()>0){
				txt_back_refund.setText(mRtnFlightInfo.getCancelRule());
			} else {
				lin_back_refund.setVisibility(View.GONE);
			}
			if(mRtnFlightInfo.getChangRule() != null && mRtnFlightInfo.getChangRule().length()>0){
				txt_back_change.setText(mRtnFlightInfo.getChangRule());
			} else {
				lin_back_change.setVisibility(View.GONE);
			}
			if(mRtnFlightInfo.getTransferRule() != null && mRtnFlightInfo.getTransferRule().length()>0){
				txt_back_endorsable.setText(mRtnFlightInfo.getTransferRule());
			} else {
				lin_back_endorsable.setVisibility(View.GONE);
			}
			if(mRtnFlightInfo.getRemark() != null && mRtnFlightInfo.getRemark().length()>0){
				txt_back_remarks.setText(mRtnFlightInfo.getRemark());
			} else {
				lin_back_remarks.setVisibility(View.GONE);
			}
			
			//价格显示
			int price_go = UiUtils.str2int(info.getPrice());
			// The outbound parts are parsed again from info so that the total below covers both
			// legs.
			int fuel_go = UiUtils.str2int(info.getFuelTax());
			int airportTax_go = 0;
			if(info.getAirtax() != null && info.getAirtax().length()>0){
				airportTax_go = UiUtils.str2int(info.getAirtax());
			}
			
			int price_back = UiUtils.str2int(mRtnFlightInfo.getPrice());
			int fuel_back = UiUtils.str2int(mRtnFlightInfo.getFuelTax());
			int airpostTax_back = UiUtils.str2int(mRtnFlightInfo.getAirtax());
				
			//计算折扣

			float qj =  UiUtils.str2float(info.getBasePrice())
						+UiUtils.str2float(mRtnFlightInfo.getBasePrice());
			float zkj =  UiUtils.str2float(info.getPrice())
							+UiUtils.str2float(mRtnFlightInfo.getPrice());
			// The combined discount weighs both legs by their full prices: 700 of 1000 plus 500 of
			// 1000 gives 1200 / 2000 * 10 = 6.0.
			float f =  zkj / qj * 10;
			DecimalFormat dF = new DecimalFormat("#0.0");
			String discount = qj > 0 ? dF.format(f) : "";
			if(qj > 0 && qj == zkj){
				discount = "全价";
			}
			
			// Sums all six parts, for example (700+50+50) + (500+50+50) = 1400, and replaces each
			// per-leg total that initData wrote to the same rows.
			int total = price_go + fuel_go + airportTax_go
						+ price_back + fuel_back + airpostTax_back;
			
			// The agents come from the outbound flight, not the return one, so the rows match the
			// ones initData filled.
			if(info.agentList != null && info.agentList.size()>0){
				img_total.setVisibility(View.VISIBLE);
				
				for(int i=0;i<info.agentList.size() && i<lin_total.length;i++){
					final Agent agent = info.agentList.get(i); 
					lin_total[i].setVisibility(View.VISIBLE);
					txt_total[i].setText(new StringBuilder(String.valueOf(agent.name)).append(":￥").append(total).toString());
					txt_discount[i].setText(discount.length() > 0 ? new StringBuilder(discount).append("折").toString() : "");
					//电话
					if(agent.phone != null && agent.phone.length()>0 && PhoneNumberUtils.isGlobalPhoneNumber(agent.phone)){
						btn_phone[i].setVisibility(View.VISIBLE);
						btn_phone[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent iDial = new Intent(
									Intent.ACTION_DIAL, Uri.parse(
											new StringBuilder("tel:").append(agent.phone).toString()
											));
							startActivity(iDial);
						}
						});
					} else {
						btn_phone[i].setVisibility(View.INVISIBLE);
					}
					
					//预定
					if(agent.link != null && agent.link.length()>1){
						String sysurl = agent.link;
						btn_booking[i].setVisibility(View.VISIBLE);
						btn_booking[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//调用link 重定向
								String url = UiUtils.buildRedirectUrl(sysurl);
								Intent myIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(myIntent);
							}
						});
					} else {
						btn_booking[i].setVisibility(View.INVISIBLE);
					}
				}
			} else {
				img_total.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 得到航线公司logo
	 * @param flight
	 * @return
	 */
	public int getCompanyLogo(TFlight flight){
		// Takes the first two characters of the flight number as the airline code and finds it in
		// SResources.flight_logo; its index picks the image from the parallel SResources.img_logo,
		// so "XX1234" looks up "XX". It returns -1 for a null flight, for a number of two
		// characters or fewer, or when the code is not found.
		if(flight == null){
			return -1;
		}
		int resId = -1;
		List<String> logoList = Arrays.asList(SResources.flight_logo);
		
		if(flight.getFlightNo() != null && flight.getFlightNo().length()>2){
			String company = flight.getFlightNo().substring(0,2);
			int index = logoList.indexOf(company);
			if(index != -1){
				resId = SResources.img_logo[index];
			}
		}
		return resId;
	}

	/**
	 * 刷新AD1,返回值：true：显示广告控制，false：隐藏广告控制
	 */
	private boolean refreshAD1(){
		//隐藏广告控制
		int contectId = 37;
		// With cancelAD true the method hides all three ad views and returns false, so initData
		// skips the ad pictures.
		boolean cancelAD = true;
		
		for(int i=0;i<img_ad1.length;i++){
			img_ad1[i].setVisibility(View.GONE);
		}
		if(cancelAD){
			return false;
		}
		
		// A null or empty ad list leaves every ad view hidden.
		if(m_engine.mADList == null || m_engine.mADList.size()<1){
			//如果广告获得为空，不显示
			return false;
		}
		
		//查找对应的广告显示资源
		for(int i=0;i<m_engine.mADList.size();i++){
			// The first list whose position equals contectId is used; an empty list there leaves
			// ads1 with its earlier contents.
			TAdList ads = m_engine.mADList.get(i);
			if(ads.getAdPos() == contectId){
				//找到该广告位
				if(ads.getAds() != null && ads.getAds().size() > 0){
					ads1.clear();
					ads1.addAll(ads.getAds());
				}
				break;
			}
		}
		// With no ads collected every ad view stays hidden.
		if(ads1.size() < 1){
			//广告不存在,不处理
			return false;
		}
		//设置广告图片
		for(int i=0;i<img_ad1.length && i<ads1.size();i++){
			// Up to three ads get a visible view and a click that opens their link through
			// UiUtils.buildRedirectUrl, when the link is longer than one character.
			final TAd ad = ads1.get(i);
			//定位锁定图片文件
			img_ad1[i].setVisibility(View.VISIBLE);
			img_ad1[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ad.getLink();
					if(url != null && url.length()>1){
						url = UiUtils.buildRedirectUrl(url);
						Intent myIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(myIntent);
					}
					
				}
			});
		}
		// True tells initData to load the pictures and ask the engine to refresh them.
		return true;
	}

	/**
	 * Shows the bitmap of each of the first three ads whose picture RemoteResRefresh reports as
	 * present; missing pictures leave their view as it was. It runs from initData and from the
	 * observer's REFRESH_AD result.
	 */
	private void refreshAD1Picture(){
		//设置广告图片
		for(int i=0;i<img_ad1.length && i<ads1.size();i++){
			final TAd ad = ads1.get(i);
			//定位锁定图片文件
			if(RemoteResRefresh.exists(ad.getADPic().picUrl)){
				img_ad1[i].setVisibility(View.VISIBLE);
				// On an IOException the trace is printed and the view stays visible with its
				// earlier image.
				try {
					Bitmap bmp = RemoteResRefresh.getpic(ad.getADPic().picUrl);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Order matters: the bottom bar is unbound, the observer dropped and detached, and only then
	 * are the static fields cleared.
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		MBottomBar mb = (MBottomBar)findViewById(R.id.mb);
		if ( mb != null )
			mb.unBindService();

		// From here on, an initEngine call on this instance would register null.
		m_observer = null;
		// The observer is detached here only when this screen created the engine; a shared engine
		// passed in by another screen was already detached in onPause.
		if(m_engine != null && isDeleteObserver){
			m_engine.setObserver(null);
		}
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// A finishing round-trip screen clears only the return flight and leaves info and m_engine
		// in place; a finishing one-way screen clears the outbound flight and the engine.
		if(mRtnFlightInfo != null){
			mRtnFlightInfo = null;
		} else {
			info = null;
			m_engine = null;
		}
	};
}
