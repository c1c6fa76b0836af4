/*
 * Contact picker that lists phone contacts with check boxes, a search box and a letter side bar,
 * and returns the chosen ones as JSON. initViews copies the app-wide contact cache into
 * contactList or, if that cache is empty, starts LoadContactsTask on a thread pool, and the
 * adapter is built over contactList. The complete button counts the selection through the adapter,
 * allows at most 5 contacts unless the "noMax" extra is true, and returns the selection under
 * "jsonStr". The back icon clears selection flags before finishing.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.SystemContactsAdapter;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * @category 通讯录列表页
 */
public class SelectSystemContactsActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private Button rightButton;
	ListView contactsListView;
	private SideBar letterSideBar;
	EditText searchInput;
	ImageView clearSearchImage;
	LinearLayout popupLayout, popupBottomLayout;
	private CheckBox selectAllBox;
	private ScrollView popupScroll;
	ArrayList<SystemContactsEntity> contactList;
	Handler handler = new Handler();
	TextView popupTopText;
	SystemContactsAdapter contactsAdapter;
	/**
	 * Read from the "noMax" extra; when false, more than 5 selected contacts are refused with a
	 * toast.
	 */
	private boolean noMaxLimit = false;// 是否有选择最大限制默认有限制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_system_contacts);
		noMaxLimit = getIntent().getBooleanExtra("noMax", false);
		initViews();
		bindListeners();
	}

	protected void initViews() {
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.contact_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setText(getString(R.string.complete));
		rightButton.setVisibility(View.VISIBLE);
		clearSearchImage = (ImageView) findViewById(R.id.iv_text_clear);
		clearSearchImage.setVisibility(View.GONE);
		selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
		searchInput = (EditText) findViewById(R.id.et_search_input);
		letterSideBar = (SideBar) findViewById(R.id.right_letter_bar);
		letterSideBar.setFocusLetter(0);
		popupLayout = (LinearLayout) findViewById(R.id.ll_letter_bar_poptip);
		popupTopText = (TextView) findViewById(R.id.tv_letter_bar_poptip_top);
		popupScroll = (ScrollView) findViewById(R.id.sv_letter_bar_poptip_bottom_scoll);
		popupBottomLayout = (LinearLayout) findViewById(R.id.ll_letter_bar_poptip_bottom);
		contactsListView = (ListView) findViewById(R.id.lv_contacts_list);
		contactList = new ArrayList<SystemContactsEntity>();
		// The cached contacts are reused when present, and only an empty or missing cache triggers
		// a background load. addAll copies references, so the selection flags set here are also
		// seen through app.systemContacts.
		if (app.systemContacts != null && app.systemContacts.size() > 0) {
			contactList.addAll(app.systemContacts);
		} else {
			loadContacts();
		}
		contactsAdapter = new SystemContactsAdapter(contactList, this);
		contactsListView.setAdapter(contactsAdapter);
	}

	protected void bindListeners() {
		searchInput.addTextChangedListener(new SearchTextWatcher(SelectSystemContactsActivity.this));
		contactsListView.setOnItemClickListener(new SelectContactsItemClick(SelectSystemContactsActivity.this));
		letterSideBar.setOnLetterTouchListener(new ContactsLetterListener(SelectSystemContactsActivity.this));
	}

	/**
	 * The progress dialog is shown before the task starts; each call creates a new cached thread
	 * pool, and the task is passed to addTask.
	 */
	private void loadContacts() {
		showProgress("正在加载...");
		LoadContactsTask loadTask = new LoadContactsTask(this);
		loadTask.executeOnExecutor(Executors.newCachedThreadPool(), null);
		addTask(loadTask);
	}

	/**
	 * Maps a name to its side-bar letter by the first character after upper-casing: codes 65 to 90
	 * (A to Z) are kept, and anything else gives 35 ('#'). For example "li" gives "L", a Chinese
	 * character gives "#", and null or empty gives "#".
	 */
	public String toSideLetter(String p) {
		int asc = 35;
		if (p != null && p.length() > 0) {
			p = p.toUpperCase();
			try {
				asc = p.charAt(0);
				if (asc >= 97 && asc <= 122) {
					asc = asc - 97;
					asc = asc + 65;
				}
				if (asc > 90 || asc < 65) {
					asc = 35;
				}
			} catch (Exception e) {
				asc = 35;// #:35
			}
		}
		return String.valueOf((char) asc);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			//解决点击图标取消界面会出现有处于选中状态的项问题
			if (contactsAdapter.getSelectedItems().size() > 0) {
				for (SystemContactsEntity contacts : (ArrayList<SystemContactsEntity>) contactsAdapter.getSelectedItems()) {
					contacts.setSelected(false);
				}
			}
			finish();
			break;
		case R.id.public_titlebar_button_right:
			// collectSelected returns the selected count. Zero does nothing; 6 picks without noMax
			// shows the limit toast and stays; otherwise the selected items go back as JSON under
			// "jsonStr".
			int count = contactsAdapter.collectSelected(contactList);
			if (count != 0) {
				if (!noMaxLimit && count > 5) {
					showToast(getString(R.string.select_max));
				} else {
					Intent data = new Intent();
					data.putExtra("jsonStr", JSON.toJSONString(contactsAdapter.getSelectedItems()));
					CrashLogger.writeLog(CrashLogger.getLogFile(), "SelectSystemContactsActivity", "selected " + count, null);
					setResult(RESULT_OK, data);
					finish();
				}
			}
			break;
		case R.id.cb_select_all:
			// Every flag is set to the box state, and then the adapter's selection is rebuilt from
			// contactList.
			contactsAdapter.setAllSelected(selectAllBox.isChecked());
			contactsAdapter.collectSelected(contactList);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects contactList grouped by letter. It gathers the distinct first characters of names in
	 * the first run of that letter, using the phone number when the name is empty, and returns
	 * where the run ends. For example, "张三", "张四", "赵五" under "Z" gives ["张", "赵"].
	 */
	final List<String> getNamesForLetter(String letter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < contactList.size(); i++) {
			String name = contactList.get(i).getContactsName();
			if (StringUtils.isNullOrEmpty(contactList.get(i).getContactsName())) {
				name = contactList.get(i).getPhoneNumber();
			}
			if (!contactList.get(i).getLetter().equals(letter))
				continue;
			if (!names.contains(name.substring(0, 1)))
				names.add(name.substring(0, 1));
			if (i < contactList.size() - 1) {
				if (!contactList.get(i + 1).getLetter().equals(contactList.get(i).getLetter())) {
					return names;
				}
			}
		}
		return names;
	}
}
