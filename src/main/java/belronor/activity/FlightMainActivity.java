/*
 * Runs the flight search start screen. It builds a FlightEngine, receives its results through an
 * observer, and shows origin, destination and date inputs, a grid of low-price routes and up to
 * three ad images. The city picker, calendar and history screens are started for a result.
 * onActivityResult stores their answers in fields, and initData copies them into the inputs on the
 * next onResume. A search checks the inputs, saves a Base64 history entry through the engine, and
 * hands the same engine to FlightSearchList through its static field.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import txke.control.GridViewAdapter;
import txke.control.MBottomBar;
import txke.engine.RemoteResRefresh;
import txke.entity.LowPriceFlight;
import txke.entity.LowPriceFlights;
import txke.entity.TAd;
import txke.entity.TAdList;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.FlightEngine;
import txke.tools.Base64;
import txke.tools.UiUtils;

public class FlightMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which launched screen is answering.
	 */
	private final static int HISTORY = 1;
	private final static int SELECTDATE = 2;
	private final static int SELECTCITY = 3;

	private Button btn_back_flight;
	private Button btn_search;
	private Button btn_history;

	private AutoCompleteTextView m_start;
	private AutoCompleteTextView m_end;
	private ImageButton imgBtn_start;
	private ImageButton imgBtn_end;
	private ImageButton imgBtn_date;
	private TextView m_date;
	private LinearLayout lin_date;

	private GridViewAdapter m_gridAdapter;
	private GridView m_gridView;

	/**
	 * Assigned to the static fields of FlightHistory and FlightSearchList before they start, so
	 * those screens work on this same instance.
	 */
	private FlightEngine m_flightEngine;

	/**
	 * Pending values from the result screens. Null means the matching text field keeps whatever it
	 * holds.
	 */
	private String startCity = null, endCity = null;
	private String searchDate = null;
	private List<LowPriceFlights> lowpriceflightslist;
	/**
	 * Flat grid data: one header map per route, marked by a "city" key, followed by one map per
	 * low price, marked by a "details" key.
	 */
	private ArrayList<HashMap<String, Object>> m_hashList; // 热门路线
	private ImageView[] img_ad1;	// 广告位
	private List<TAd> ads1;

	/**
	 * Records which field the shared city picker was opened for, since both buttons use request
	 * code SELECTCITY.
	 */
	private int btnType = 0; // 1为出发城市，2为到达城市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_ticketbook);
		lowpriceflightslist = new ArrayList<LowPriceFlights>();
		m_hashList = new ArrayList<HashMap<String, Object>>();
		// The date starts at today and changes only when the calendar returns a result.
		searchDate = UiUtils.getCurDate();

		initEngine();

		ads1 = new ArrayList<TAd>();
		// Ads are requested only when the engine holds none yet.
		if (m_flightEngine.mADList.size() < 1) {
			m_flightEngine.initAd();
		}

		// The views must exist before initRecFlight, because its FLIGHT_SPECIALFLIGHT result makes
		// the observer call initGrid, which uses m_gridView.
		initControl();

		m_flightEngine.initRecFlight();
	}

	/**
	 * Engine callbacks: FLIGHT_SPECIALFLIGHT rebuilds the route grid and REFRESH_AD redraws the ad
	 * pictures. Progress reports are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {
		@Override
		public void NotifyDataProcess(int taskId, int percent) {
		}

		@Override
		public void NotifyDataResult(int taskId) {
			switch (taskId) {
			case FlightEngine.FLIGHT_SPECIALFLIGHT:
				initGrid();
				break;

			case FlightEngine.REFRESH_AD:
				refreshAD1Picture();
				break;
			}
		}
	};

	/**
	 * Creates the engine only once per activity instance, but registers this screen's observer on
	 * every call, including each resume.
	 */
	private void initEngine() {
		if (m_flightEngine == null) {
			m_flightEngine = new FlightEngine(this);
		}
		m_flightEngine.setObserver(m_observer);
	}

	public void initControl() {
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(4, false);
		}

		m_gridView = (GridView) this.findViewById(R.id.gridView);
		m_start = (AutoCompleteTextView) this.findViewById(R.id.flight_start);
		m_end = (AutoCompleteTextView) this.findViewById(R.id.flight_end);

		imgBtn_start = (ImageButton) this.findViewById(R.id.imgbtn_start);
		imgBtn_end = (ImageButton) this.findViewById(R.id.imgbtn_end);
		imgBtn_date = (ImageButton) this.findViewById(R.id.imgbtn_date);
		m_date = (TextView) this.findViewById(R.id.txt_date);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		btn_history = (Button) this.findViewById(R.id.btn_history);
		btn_back_flight = (Button) this.findViewById(R.id.btn_back_flight);
		lin_date = (LinearLayout) this.findViewById(R.id.lin_date);
		img_ad1 = new ImageView[3];
		img_ad1[0] = (ImageView) this.findViewById(R.id.imgview_ad1_1);
		img_ad1[1] = (ImageView) this.findViewById(R.id.imgview_ad1_2);
		img_ad1[2] = (ImageView) this.findViewById(R.id.imgview_ad1_3);

		imgBtn_start.setOnClickListener(this);
		imgBtn_end.setOnClickListener(this);
		imgBtn_date.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_back_flight.setOnClickListener(this);
		lin_date.setOnClickListener(this);

		UiUtils.adjustImageView(this, img_ad1[0], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[1], 0, 0);
		UiUtils.adjustImageView(this, img_ad1[2], 0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		initEngine();
		initData();
		// The grid is rebuilt on each resume from whatever route data the engine already holds.
		initGrid();
	}

	@Override
	public void onClick(View v) {
		if (v == imgBtn_start) {
			// 出发城市
			btnType = 1;
			Intent intent = new Intent();
			intent.setClass(this, FlightCityAct.class);
			this.startActivityForResult(intent, SELECTCITY);
		} else if (v == imgBtn_end) {
			// 目的城市
			btnType = 2;
			Intent intent = new Intent();
			intent.setClass(this, FlightCityAct.class);
			this.startActivityForResult(intent, SELECTCITY);
		} else if (v == imgBtn_date || v == lin_date) {
			// 日历
			Intent intent = new Intent();
			intent.setClass(this, CalendarAct.class);
			this.startActivityForResult(intent, SELECTDATE);
		} else if (v == btn_search) {
			String start = String.valueOf(m_start.getText());
			String end = String.valueOf(m_end.getText());
			String date = String.valueOf(m_date.getText());
			searchFlight(start, end, date);
		} else if (v == btn_history) {
			// The history screen opens only when there is something to show. The engine is passed
			// through FlightHistory's static field, and type 1 selects flight history.
			ArrayList<String> strinfo = m_flightEngine.getSearchHistory();
			if (strinfo == null || strinfo.size() <= 0) {
				Toast.makeText(FlightMainActivity.this, "您当前没有查询历史", Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent();
				i.setClass(this, FlightHistory.class);
				FlightHistory.m_flightEngine = m_flightEngine;
				Bundle b = new Bundle();
				b.putInt("type", 1);
				i.putExtras(b);
				this.startActivityForResult(i, HISTORY);
			}
		} else if (v == btn_back_flight) {
			this.finish();
		}
	}

	public void initData() {
		// 广告
		if (refreshAD1()) {
			refreshAD1Picture();
			m_flightEngine.refreshTAdPicture(ads1);
		}

		// Only non-null pending values overwrite the text fields, so typed text survives a resume
		// when no picker answered.
		if (endCity != null) {
			m_end.setText(endCity);
		}
		if (startCity != null) {
			m_start.setText(startCity);
		}
		m_date.setText(searchDate);
	}

	private void initRecFlightData() {
		// Leaves the previous grid data unchanged when the engine has no route list yet.
		if (m_flightEngine.lpfList == null || m_flightEngine.lpfList.getLowPriceFlights() == null) {
			return;
		}

		lowpriceflightslist.clear();
		m_hashList.clear();
		lowpriceflightslist.addAll(m_flightEngine.lpfList.getLowPriceFlights());
		for (LowPriceFlights item : lowpriceflightslist) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("city", "");
			map.put("tocity", item.getToCity());
			map.put("fromcity", item.getFromCtiy());
			m_hashList.add(map);

			for (LowPriceFlight flight : item.getLowprices()) {
				HashMap<String, Object> map1 = new HashMap<String, Object>();

				map1.put("price", flight.getPrice());
				map1.put("date", flight.getDate());
				map1.put("tocity", item.getToCity());
				map1.put("fromcity", item.getFromCtiy());
				map1.put("details", "");
				m_hashList.add(map1);
			}
		}
	}

	private void initGrid() {
		m_gridAdapter = new GridViewAdapter(this);
		initRecFlightData();
		m_gridAdapter.setObjectList(m_hashList);

		int num = 0;
		// Rows are the size divided by 4, rounded up. For 9 maps, 9 % 4 = 1, so num = 3 and the
		// height is 3*50-5 = 145 pixels.
		if (m_hashList.size() % 4 == 0) {
			num = m_hashList.size() / 4;
		} else {
			num = m_hashList.size() / 4 + 1;
		}
		m_gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (num * 50 - 5)));
		m_gridView.setAdapter(m_gridAdapter);
		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Only price cells, which have "details" and no "city", start a search with their
				// route and date. Header cells are ignored.
				if (!item.containsKey("city")) {
					if (item.containsKey("details")) {
						String start = item.get("fromcity").toString();
						String end = item.get("tocity").toString();
						String date = item.get("date").toString();
						searchFlight(start, end, date);
					}
				}
			}
		});
	}

	public void searchFlight(String start, String end, String date) {
		// Empty city fields block the search with a toast. The date is checked separately
		// afterwards.
		if (start == null || start.length() < 1 || end == null || end.length() < 1) {
			Toast.makeText(this, "出发城市或者到达城市不能为空！！！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (date == null || date.length() < 1) {
			Toast.makeText(this, "日期不对", Toast.LENGTH_SHORT).show();
			return;
		}

		// The history entry is "start-end" encoded as UTF-8, then Base64, with ":" appended.
		// FlightHistory later splits the entries it receives on "-".
		String citydata = start + "-" + end;
		try {
			String data = Base64.encode(citydata.getBytes("UTF-8"));
			data = data + ":";
			m_flightEngine.setSearchHistory(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FlightSearchList.m_engine = m_flightEngine;
		Intent intent = new Intent();
		intent.setClass(this, FlightSearchList.class);
		Bundle bundle = new Bundle();
		bundle.putString("citystart", start);
		bundle.putString("cityend", end);
		bundle.putString("date", date);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results only update fields here. onResume, which Android runs after this callback,
		// copies them into the views.
		if (requestCode == HISTORY) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					startCity = bundle.getString("startCity");
					endCity = bundle.getString("endCity");
				}
			}
		} else if (requestCode == SELECTDATE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					searchDate = bundle.getString("date");
				}
			}
		} else if (requestCode == SELECTCITY) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String city = bundle.getString("city");
					if (btnType == 1) {
						startCity = city;
					} else if (btnType == 2) {
						endCity = city;
					}
				}
			}
		}
	}

	private boolean refreshAD1() {
		// Only the engine's ad list whose getAdPos equals this value feeds the three image views.
		int adType = 35;

		for (int i = 0; i < img_ad1.length; i++) {
			// All three views start hidden. refreshAD1Picture shows each one only when
			// RemoteResRefresh.exists reports its picture URL.
			img_ad1[i].setVisibility(View.GONE);
		}

		TAdList ads = null;
		if (m_flightEngine.mADList == null || m_flightEngine.mADList.size() < 1) {
			return false;
		} else {
			for (int i = 0; i < m_flightEngine.mADList.size(); i++) {
				ads = m_flightEngine.mADList.get(i);
				if (ads.getAdPos() != adType) {
					continue;
				} else {
					// If the matching list is empty, ads1 keeps the ads from the previous call.
					// Either way, the loop stops at the first list with a matching position.
					if (ads.getAds() != null && ads.getAds().size() > 0) {
						ads1.clear();
						ads1.addAll(ads.getAds());
					}
					break;
				}
			}
		}

		if (ads1.size() < 1) {
			return false;
		} else {
			int i = 0;
			// At most three ads get click handlers. Any ads beyond the number of image views are
			// ignored.
			for (i = 0; i < img_ad1.length && i < ads1.size(); i++) {
				final TAd ad = ads1.get(i);
				img_ad1[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = ad.getLink();
						// Links of one character or less do nothing. Other links go through
						// UiUtils.buildRedirectUrl and open with an ACTION_VIEW intent.
						if (url != null && url.length() > 1) {
							url = UiUtils.buildRedirectUrl(url);
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							FlightMainActivity.this.startActivity(myIntent);
						}
					}
				});
			}

			return true;
		}
	}

	private void refreshAD1Picture() {
		int i = 0;
		// Also called on REFRESH_AD, so pictures that become available later are shown. An
		// IOException leaves the view visible with whatever image it had.
		for (i = 0; i < img_ad1.length && i < ads1.size(); i++) {
			TAd ad = ads1.get(i);
			String link = ad.getADPic().picUrl;
			Bitmap bmp = null;
			if (RemoteResRefresh.exists(link)) {
				img_ad1[i].setVisibility(View.VISIBLE);
				try {
					bmp = RemoteResRefresh.getpic(link);
					img_ad1[i].setImageBitmap(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}

		// The observer is dropped and detached because the engine may still be held through other
		// screens' static fields, and it must not call into this destroyed activity.
		m_observer = null;
		if (m_flightEngine != null) {
			m_flightEngine.setObserver(null);
		}
		m_flightEngine = null;
	}

}
