/*
 * Shows the people found by a nickname search, using whichever static search engine the caller set
 * before starting this activity. onCreate attaches an observer to that engine, takes the engine's
 * own userlist, clears it and starts the search. The adapter and the row click handler read that
 * same list. When the engine reports a result, the observer switches between the list and an
 * empty-result prompt and refreshes the adapter. onDestroy detaches the observers and nulls both
 * static engines, so each launch needs an engine set again.
 */
package belronor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import txke.adapter.BlogFellowtravelerAdapter;
import txke.control.MBottomBar;
import txke.functionEngine.BlogEngine;
import txke.functionEngine.EngineObserver;
import txke.functionEngine.TlrEngine;
import txke.resource.SResources;
import txke.tlr.MapLocation;

public class UserSearchResultActivity extends Activity {
	private ListView lv = null;
	private TextView txt_prompt;
	private Button btn_back;

	private BlogFellowtravelerAdapter adapter;

	private ArrayList<MapLocation> userlist;

	private String nickname;

	/**
	 * Callers assign one of these before starting the activity; if both are set, blogEngine wins,
	 * and if neither is, no search is started.
	 */
	public static BlogEngine blogEngine;
	public static TlrEngine m_tlrEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		adapter = new BlogFellowtravelerAdapter(UserSearchResultActivity.this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// nickname stays null when the intent carries no extras, and that null is what gets
			// passed to searchPerson.
			nickname = bundle.getString("nickname");
		}

		initControl();

		if (blogEngine != null) {
			initEngine();
			// The field points at the engine's own list, not a copy, so results the engine adds to
			// it are what the adapter and the click handler see.
			userlist = blogEngine.userlist;
			// Clearing before the search drops results left from an earlier search on the same
			// engine.
			userlist.clear();
			blogEngine.searchPerson(nickname, UserSearchResultActivity.this);
		} else if (m_tlrEngine != null) {
			initEngineTlr();
			userlist = m_tlrEngine.userlist;
			userlist.clear();
			m_tlrEngine.searchPerson(nickname, UserSearchResultActivity.this);
		}

		// Must run after the engine branch, because that branch is what assigns userlist before it
		// is handed to the adapter.
		initData();
	}

	/**
	 * Removes the observers this activity installed and releases the shared engines.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null)
			mb.unBindService();
		if (blogEngine != null)
			blogEngine.setObserver(null);
		if (m_tlrEngine != null)
			m_tlrEngine.setObserver(null);

		blogEngine = null;
		m_tlrEngine = null;
	}

	private void initControl() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv = (ListView) findViewById(R.id.listview_contact);
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSearchResultActivity.this.finish();
			}
		});
	}

	private void initData() {
		adapter.setList(userlist);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked position, used directly as an index into userlist.
				MapLocation blog = userlist.get(arg2);
				// Types "0", "1" and "3" open a profile screen; type "2" is matched but does
				// nothing.
				if (blog.type.equals("0") || blog.type.equals("1") || blog.type.equals("3")) {
					// A result whose name equals the logged-in username opens the personal centre,
					// and any other name opens CenterOther with its username, nickname and avatar
					// URL.
					if (blog.name.equals(SResources.userinfo.getUsername())) {
						Intent intent = new Intent();
						intent.setClass(UserSearchResultActivity.this, CenterPersonal.class);
						UserSearchResultActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(UserSearchResultActivity.this, CenterOther.class);
						Bundle bundle = new Bundle();
						bundle.putString("username", blog.name);
						bundle.putString("nickname", blog.nickname);
						bundle.putString("avatarid", blog.avatar.picUrl);
						intent.putExtras(bundle);
						UserSearchResultActivity.this.startActivity(intent);
					}
				} else if (blog.type.equals("2")) {
				}
			}
		});
	}

	/**
	 * Attaches the observer to the engine handed in, or to one this activity builds; onDestroy
	 * detaches the observer from any engine still set.
	 */
	private void initEngine() {
		if (blogEngine != null) {
			blogEngine.setObserver(m_observer);
		} else {
			blogEngine = new BlogEngine(this);
			blogEngine.setObserver(m_observer);
		}
	}

	private void initEngineTlr() {
		if (m_tlrEngine != null) {
			m_tlrEngine.setObserver(m_observerTlr);
		} else {
			m_tlrEngine = new TlrEngine(this);
			m_tlrEngine.setObserver(m_observerTlr);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaches the observer again each time the activity comes back, with the same blog-first
		// order as onCreate.
		if (blogEngine != null) {
			initEngine();
		} else if (m_tlrEngine != null) {
			initEngineTlr();
		}
	}

	/**
	 * On each result, a null or empty list hides the ListView and shows the prompt, and otherwise
	 * the reverse; progress callbacks are ignored.
	 */
	private EngineObserver m_observer = new EngineObserver() {

		@Override
		public void NotifyDataResult(int eventType) {
			if (userlist == null || userlist.size() < 1) {
				lv.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			} else {
				lv.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void NotifyDataProcess(int process, int len) {
		}
	};

	/**
	 * Same behaviour as m_observer, installed on the Tlr engine instead.
	 */
	private EngineObserver m_observerTlr = new EngineObserver() {

		@Override
		public void NotifyDataResult(int eventType) {
			if (userlist == null || userlist.size() < 1) {
				lv.setVisibility(View.GONE);
				txt_prompt.setVisibility(View.VISIBLE);
			} else {
				lv.setVisibility(View.VISIBLE);
				txt_prompt.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void NotifyDataProcess(int process, int len) {
		}
	};

}
