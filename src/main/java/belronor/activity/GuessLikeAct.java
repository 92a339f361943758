/*
 * Lists the tag strings of "guess like" results for a given sell id, fetched through a static
 * special or hotel engine chosen by the "type" extra. onCreate attaches mObserver to the engines,
 * clears the engine's result list and starts the download. When the engine reports
 * MSGWHAT_GUESSLIKE, the observer appends each result's tag to mStrList and refreshes the adapter.
 * Tapping a row hands the engine and the matching result to a detail screen through its static
 * fields. onNewIntent repeats the fetch for new extras, and onDestroy clears the results and
 * releases the engines.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import txke.adapter.FlightHistoryAdapter;
import txke.control.MBottomBar;
import txke.entity.HotelDetails;
import txke.entity.SpecialDetails;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.HotelHomepageEngine;
import txke.functionEngine.SpecialHomepageEngine;

public class GuessLikeAct extends Activity implements View.OnClickListener{
	
	/**
	 * Values of the "type" extra; any other value, including 0 when the extra is missing, starts
	 * no download and ignores every callback.
	 */
	public static final int TYPE_SPECIAL = 1;
	public static final int TYPE_HOTEL = 2;
	
	private Button btn_back;
	private ListView listview_product;
	private String mSellId;
	private int type;
	/**
	 * Set by the launching screen before start, and also handed on to the detail screens; they are
	 * set to null only when this screen really finishes.
	 */
	public static SpecialHomepageEngine mSpecialEngine;
	public static HotelHomepageEngine mHotelEngine;
	private FlightHistoryAdapter mAdapter;
	private ArrayList<String> mStrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guesslike);
		// The list exists before any download starts because the observer appends tags to it.
		mStrList = new ArrayList<String>();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			mSellId = bundle.getString("sellid");
			type = bundle.getInt("type");
		}
		// The observer is attached before the download is requested so that the result reaches
		// this screen.
		initEngine();

		if(type == TYPE_SPECIAL){
			// The engine list is reset so that the observer's loop sees only the new results.
			mSpecialEngine.mGuessLikeList.reset();
			mSpecialEngine.downloadSpecialGuessLike(mSellId, this);
		}else if(type == TYPE_HOTEL){
			mHotelEngine.mGuessLikeList.reset();
			mHotelEngine.downloadHotelGuessLike(mSellId, this);
		}

		initControl();
		initData();
	}
	
	private void initEngine(){
		if(mSpecialEngine!=null){
			mSpecialEngine.setObserver(mObserver);
		}
		if(mHotelEngine!=null){
			mHotelEngine.setObserver(mObserver);
		}
	}


	private EngineObserver mObserver = new EngineObserver(){

		@Override
		public void NotifyDataProcess(int taskId, int percent) {
		}

		@Override
		public void NotifyDataResult(int taskId)
		{
			if(type == TYPE_SPECIAL)
			{
				switch(taskId)
				{ 
				case SpecialHomepageEngine.MSGWHAT_GUESSLIKE:
					if(mSpecialEngine.mGuessLikeList!=null){
						// Rows are appended in engine order, so row position i matches engine item
						// i, which the click handler relies on. mStrList itself is not cleared
						// here; onNewIntent clears it before fetching again.
						for (int i = 0; i < mSpecialEngine.mGuessLikeList.getSpecials().size(); i++) {
							SpecialDetails special = mSpecialEngine.mGuessLikeList.getSpecials().get(i);
							mStrList.add(special.getTag());
						}
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			else if(type == TYPE_HOTEL)
			{
				switch(taskId)
				{ 
				case HotelHomepageEngine.MSGWHAT_GUESSLIKE:
					for (int i = 0; i < mHotelEngine.mGuessLikeList.getHotels().size(); i++) {
						HotelDetails hotel = mHotelEngine.mGuessLikeList.getHotels().get(i);
						mStrList.add(hotel.getTag());
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	
	private void initControl(){
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb != null){
			mb.setParent(4,false);
		}
        btn_back = (Button)this.findViewById(R.id.btn_back);
        listview_product = (ListView)this.findViewById(R.id.listview_product);
        btn_back.setOnClickListener(this);
	}
	
	private void initData(){
		// The observer adds to mStrList and calls notifyDataSetChanged to show new rows.
		mAdapter = new FlightHistoryAdapter(this);
		mAdapter.setStrList(mStrList);
		listview_product.setAdapter(mAdapter);
		listview_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(type==TYPE_SPECIAL){
					// The bound check skips rows that have no matching engine item.
					if(position<mSpecialEngine.mGuessLikeList.getSpecials().size()){
						SpecialDetails special = mSpecialEngine.mGuessLikeList.getSpecials().get(position);
						Intent intent = new Intent();
						// The detail screen gets its data through static fields rather than intent
						// extras. Only the special branch finishes this screen; the hotel branch
						// leaves it in place.
						SpecialDetail.specialEngine = mSpecialEngine;
						SpecialDetail.detail = special;
						intent.setClass(GuessLikeAct.this, SpecialDetail.class);
						startActivity(intent);
						finish();
					}
				}
				else if(type==TYPE_HOTEL){
					if(position<mHotelEngine.mGuessLikeList.getHotels().size()){
						HotelDetails hotel = mHotelEngine.mGuessLikeList.getHotels().get(position);
						Intent intent = new Intent();
						HotelDetail.hotelEngine = mHotelEngine;
						HotelDetail.detail = hotel;
						intent.setClass(GuessLikeAct.this, HotelDetail.class);
						startActivity(intent);
					}
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			mSellId = bundle.getString("sellid");
			type = bundle.getInt("type");
			// Old rows are cleared and shown empty before the new download, so results from the
			// previous sell id do not mix in.
			mStrList.clear();
			mAdapter.notifyDataSetChanged();
			if(type == TYPE_SPECIAL){
				mSpecialEngine.mGuessLikeList.reset();
				mSpecialEngine.downloadSpecialGuessLike(mSellId, this);
			}else if(type == TYPE_HOTEL){
				mHotelEngine.mGuessLikeList.reset();
				mHotelEngine.downloadHotelGuessLike(mSellId, this);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The observer is attached again on each resume, since another screen holding the same
		// engine can replace it.
		if(mSpecialEngine!=null){
			mSpecialEngine.setObserver(mObserver);
		}
		if(mHotelEngine!=null){
			mHotelEngine.setObserver(mObserver);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar)this.findViewById(R.id.mb);
		if(mb != null){
			mb.unBindService();
		}
		// The engine's result list is cleared on every destroy, including a rebuild after a
		// configuration change.
		if(type == TYPE_SPECIAL){
			mSpecialEngine.mGuessLikeList.reset();
		}else if(type == TYPE_HOTEL){
			mHotelEngine.mGuessLikeList.reset();
		}
		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// The next launch has to set these fields again before starting this screen.
		mHotelEngine=null;
		mSpecialEngine=null;
	}
}
