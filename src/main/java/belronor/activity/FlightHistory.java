/*
 * Lists the saved search history for flights or hotels, chosen by the "type" extra, and reads and
 * changes that history through a static engine field that the caller sets before starting the
 * screen. onResume rebuilds the adapter from the engine's list each time. Tapping an entry splits
 * it on "-" and returns the two parts to the caller as a result. A long press deletes one entry
 * after a confirm dialog, and the delete button clears all entries after one. When the history is
 * empty, the list is hidden and a prompt text is shown instead.
 */
package belronor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import txke.adapter.FlightHistoryAdapter;
import txke.control.MBottomBar;
import txke.functionEngine.FlightEngine;
import txke.functionEngine.HotelHomepageEngine;

public class FlightHistory extends Activity implements View.OnClickListener {

	/**
	 * Defaults to flights when the intent has no extras. A bundle without the key gives getInt's
	 * default of 0, which initData treats as hotels because it tests only for 1.
	 */
	private int type = 1;	// 1代表飞机，2代表酒店

	private Button btn_back_history;
	private Button btn_delete;
	private ListView listview_hisory;
	private TextView txt_prompt;

	private ArrayList<String> strList;
	private FlightHistoryAdapter historyAdapter;

	/**
	 * Static so the launching screen can hand its engine over before starting this one. The field
	 * for the current type must be non-null when onResume runs, and onDestroy resets both fields
	 * only when the screen is finishing.
	 */
	public static FlightEngine m_flightEngine;
	public static HotelHomepageEngine hotelEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_history);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		}

		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate picks up history that changed while this screen was
		// in the background.
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back_history) {
			this.finish();
		} else if (v == btn_delete) {
			// With nothing to clear, the screen shows the empty-state prompt and a toast instead
			// of the confirm dialog.
			if (strList == null || strList.size() < 1) {
				listview_hisory.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
				Toast.makeText(FlightHistory.this, "当前没有搜索历史记录", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(this).setTitle("删除历史记录").setMessage("删除所有历史记录？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The engine's history is cleared first, then the local list and
								// the adapter, so the view matches the stored state.
								if (type == 1) {
									m_flightEngine.clearSearchHistory();
								} else if (type == 2) {
									hotelEngine.clearSearchHistory();
								}

								strList.clear();
								listview_hisory.setVisibility(View.GONE);
								txt_prompt.setVisibility(View.VISIBLE);
								historyAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			}
		}
	}

	public void initControl() {
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(4, false);
		}

		btn_back_history = (Button) this.findViewById(R.id.btn_back_history);
		btn_delete = (Button) this.findViewById(R.id.btn_delete);
		listview_hisory = (ListView) this.findViewById(R.id.listview_hisory);
		txt_prompt = (TextView) this.findViewById(R.id.txt_prompt);

		btn_back_history.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	public void initData() {
		// A fresh adapter is built on each resume. When the engine returns null or an empty list,
		// setStrList is not called and the adapter keeps its initial contents.
		historyAdapter = new FlightHistoryAdapter(this);

		if (type == 1) {
			strList = m_flightEngine.getSearchHistory();
		} else {
			strList = hotelEngine.getSearchHistory();
		}

		if (strList != null && strList.size() > 0) {
			historyAdapter.setStrList(strList);
		}

		listview_hisory.setAdapter(historyAdapter);
		listview_hisory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries are read as "X-Y". For flights X becomes startCity and Y becomes
				// endCity; for hotels they become city and keyword. An entry that does not split
				// into exactly two parts is ignored, and the screen stays open.
				String[] str = strList.get(position).split("-");
				if (str != null && str.length == 2) {
					Intent intent = new Intent();
					if (type == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("startCity", str[0]);
						bundle.putString("endCity", str[1]);
						intent.putExtras(bundle);
					} else if (type == 2) {
						Bundle bundle = new Bundle();
						bundle.putString("city", str[0]);
						bundle.putString("keyword", str[1]);
						intent.putExtras(bundle);
					}

					// The caller reads these extras in onActivityResult. A type other than 1 or 2
					// returns an intent with no extras.
					setResult(Activity.RESULT_OK, intent);
					FlightHistory.this.finish();
				}
			}
		});

		listview_hisory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(FlightHistory.this).setTitle("删除搜索历史").setMessage("您确定要删除此条搜索历史吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The position is captured as final so the dialog callback passes
								// the long-pressed entry to the adapter. The engine is then handed
								// the current list to store.
								historyAdapter.delItem(strList.get(position));
								if (type == 1) {
									m_flightEngine.deleteSearchHistory(strList);
								} else if (type == 2) {
									hotelEngine.deleteSearchHistory(strList);
								}

								// Visibility follows the size of strList after the delete, so the
								// prompt appears when the last entry goes.
								if (strList == null || strList.size() < 1) {
									listview_hisory.setVisibility(View.GONE);
									txt_prompt.setVisibility(View.VISIBLE);
								} else {
									listview_hisory.setVisibility(View.VISIBLE);
									txt_prompt.setVisibility(View.GONE);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The bottom bar unbinds its service on every destroy, including one caused by a
		// configuration change.
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (mb != null) {
			mb.unBindService();
		}

		// A screen made again after a turn keeps what its caller handed over.
		if (!isFinishing())
			return;
		// Clearing the statics on finish drops the references to the caller's engines, so the next
		// launch must set them again.
		m_flightEngine = null;
		hotelEngine = null;
	}
}
