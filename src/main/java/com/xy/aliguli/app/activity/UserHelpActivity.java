/*
 * Help screen that starts two independent GET requests on creation. The help list request shows a
 * loading indicator and its entries fill the list view. The about request is sent without a
 * loading indicator. Replies arrive through HelpResponseHandler and HelpInfoResponseHandler. Only
 * the back button is handled, since the right button is hidden.
 */
package com.xy.aliguli.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.UserHelpAdapter;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.UserHelpEntity;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class UserHelpActivity extends BaseActivity implements View.OnClickListener {

	private Button rightButton;
	private TextView titleView;
	TextView contentView, contactView;
	private ListView listView;
	private UserHelpAdapter adapter;
	/**
	 * The list handed to the adapter, which loadEntries adds to.
	 */
	private ArrayList entries = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help);
		initViews();
		initListeners();
		// Both requests start together, and their replies can arrive in either order.
		fetchHelp();
		fetchAbout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		default:
			break;
		}
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.user_help_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_q_a);
		adapter = new UserHelpAdapter(this, entries);
		listView.setAdapter(adapter);
		contentView = (TextView) findViewById(R.id.content);
		contactView = (TextView) findViewById(R.id.contact);
	}

	protected void initListeners() {
	}

	/**
	 * Each array element becomes one UserHelpEntity appended after any existing entries; an empty
	 * array only triggers a refresh.
	 */
	void loadEntries(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserHelpEntity userHelpEntity = new UserHelpEntity(object);
			entries.add(userHelpEntity);
		}
		// The adapter is notified once, after the whole array has been added.
		adapter.notifyDataSetChanged();
	}

	private void fetchHelp() {
		showLoading(getString(R.string.loading));
		RequestParams params = new RequestParams();
		AsyncHttpUtil.get("http://api.service.example//api/help.php",
				params, new HelpResponseHandler(this));
	}
	
	private void fetchAbout() {
		RequestParams params = new RequestParams();
		AsyncHttpUtil.get("http://api.service.example//api/about.php",
				params, new HelpInfoResponseHandler(this));
	}
}
