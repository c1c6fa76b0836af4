/*
 * Runs the sign-in screen: onCreate reads the app version and lowercased locale, prepares
 * AsyncHttpUtil, then either opens registration (request 2001) or starts a version check before
 * building and wiring the views. attemptLogin checks the two inputs, stores country code, phone
 * number and udid in the person info, and sends a login request whose handler object is given this
 * activity. saveLoginInfo and enterMainActivity use the response to store credentials, open the IM
 * connection and move on to MainActivity. The update path goes from showUpdateDialog to
 * downloadApk and then installApk, all sharing downloadUrl, downloadDir and the progress views
 * held in fields.
 */
package com.xy.aliguli.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.download.DownloadTask;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.EncryptUtils;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.OnKeyBoardStateListener;
import com.xy.aliguli.app.view.RoundImageView;
import com.xy.aliguli.app.view.SoftKeyBoardSatusView;

import java.io.File;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		OnKeyBoardStateListener {
	private TextView countryCodeView;
	private TextView findPasswordView;
	private TextView registerView;
	private EditText usernameInput;
	ImageView deleteIcon;
	EditText passwordInput;
	private ScrollView rootScroll;
	private SoftKeyBoardSatusView keyBoardView;
	private RoundImageView appIcon;
	CheckBox rememberAccount;
	String phoneNumber;
	private Handler handler;
	String password;
	String encryptedPassword;

	private String username;
	String udid;
	boolean passwordFocused = false;
	/**
	 * Country codes are kept in a four-character form and shown with the first two characters
	 * removed, so "0086" appears as "+86".
	 */
	String countryCode = "0086";
	private String userId = "";
	private String token = "";
	private String versionName = "";
	private String locale = "";
	private boolean checkNewVersion = false;
	boolean downloadCancelled = false;
	String downloadUrl = "";
	int downloadProgress;
	Dialog updateDialog;
	ProgressBar progressBar;
	TextView progressText;
	private String downloadDir;

	/**
	 * Gets this activity so its callbacks can reach the non-private fields and methods below.
	 */
	Handler callbackHandler = new LoginHandler(this);

	/**
	 * Reads userid and token from the login reply. A missing or empty "mobile" clears the app's
	 * old info, which later makes enterMainActivity add the NO_IMEI extra. AsyncHttpUtil is set up
	 * again so later requests carry the new userId and token rather than the empty values used in
	 * onCreate.
	 */
	void saveLoginInfo(JSONObject json) {
		MobclickAgent.onEvent(this, "login");
		userId = json.getString("userid");
		token = json.getString("token");
		String mobile = "";
		if (json.containsKey("mobile")) {
			mobile = json.getString("mobile");
		}

		if (!StringUtils.isNullOrEmpty(mobile)) {
			OldInfoEntity oldInfoEntity = new OldInfoEntity();
			oldInfoEntity.setImei(mobile);
			// The key is built from the username set in attemptLogin, so a username "u1" gives
			// "u1_oldinfo_imei".
			settings.putString(username + "_" + "oldinfo_imei",
					mobile);
			app.setOldInfo(oldInfoEntity);
		} else {
			app.setOldInfo(null);
		}

		app.getPersonInfo().setUserId(userId);

		AsyncHttpUtil.init(userId, token, Build.VERSION.RELEASE + "",
				versionName, locale);
		settings.putString("country_code",
				countryCode);
		settings.putString("phone_number",
				usernameInput.getText().toString());
		settings.putString("password", passwordInput
				.getText().toString());
	}

	// load avatar image
	final void loadAvatar(String account, String avatar) {
		// The account argument is not used; only the avatar URL is shown in the app icon view.
		ImageLoader.getInstance().displayImage(avatar, appIcon);
	}

	/**
	 * Expects a reply holding "ip" and "port"; fastjson's getIntValue gives 0 for a missing port.
	 * It relies on the username set by attemptLogin, which names the account for the IM service
	 * and the crash log.
	 */
	void enterMainActivity(JSONObject json) {
		dismissLoading();
		ImServiceCommands
				.sendLoginState(app, true);
		ImServiceCommands.connect(app, json.getString("ip"),
				json.getIntValue("port"));

		ImServiceCommands.setAccount(app, username);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "LoginActivity", "login:"
				+ username, null);

		Intent intent = new Intent();
		// No old info means saveLoginInfo found no mobile number in the reply.
		if (app.getOldInfo() == null) {
			intent.putExtra("NO_IMEI", true);
		}
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so Back from MainActivity does not come back to it.
		finish();
	}

	final void installApk(String fileName) {
		// downloadDir is set by downloadApk, so this only finds the file after a download has run.
		// If the file is missing, nothing happens.
		File file = new File(downloadDir, fileName);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Both fields must be non-empty, or a toast is shown and no request is sent.
	 */
	private void attemptLogin() {
		phoneNumber = usernameInput.getText().toString();
		password = passwordInput.getText().toString();
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			showToast(getString(R.string.number_null));
			return;
		}

		if (StringUtils.isNullOrEmpty(password)) {
			showToast(getString(R.string.password_null));
			return;
		}

		showLoading(getString(R.string.logining));

		app.getPersonInfo().setCountryCode(countryCode);
		app.getPersonInfo().setPhoneNumber(phoneNumber);

		// Depends on the country code and phone number set just above, because the person info
		// builds the username from them.
		username = app.getPersonInfo().getUsername(this);
		udid = DeviceUtils.getUdid(this);
		// The signed value joins udid, username, password and a fixed suffix in that order, so the
		// server must join them in the same order.
		encryptedPassword = EncryptUtils.encrypt(udid + username
				+ password + "#1QWE");
		app.getPersonInfo().setUdid(udid);
		System.out.println("---------->udid=" + udid);
		RequestParams params = new RequestParams();
		params.put("udid", udid);
		params.put("user", username);
		params.put("upass", password);
		params.put("pwd", encryptedPassword);
		params.put("country", countryCode);

		// The reply is handled by LoginResponseHandler, which receives this activity.
		AsyncHttpUtil.get("http://api.service.example//user/login.php", params,
				new LoginResponseHandler(this));
	}

	// load gk list info
	final void fetchGkList() {
		RequestParams params = new RequestParams();
		params.put("format", "json");

		AsyncHttpUtil.get("http://api.service.example//api/gklist.php", params,
				new GkListResponseHandler(this));
	}

	private void checkVersion() {
		// The loading indicator is shown here, and the version reply goes to
		// VersionCheckResponseHandler.
		showLoading(getString(R.string.check_version));
		AsyncHttpUtil.get("http://api.service.example//api/update.php",
				new VersionCheckResponseHandler(this));
	}

	final void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(R.string.app_updating);
		View updateView = LayoutInflater.from(LoginActivity.this).inflate(
				R.layout.app_update_progress, null);
		// Progress views are kept in fields so the download listener, which holds this activity,
		// can update them while the dialog is open.
		progressBar = (ProgressBar) updateView
				.findViewById(R.id.update_progress);
		progressText = (TextView) updateView
				.findViewById(R.id.update_progress_text);
		builder.setView(updateView);
		// The cancel button is handled by LoginDialogClickListener.
		builder.setNegativeButton(R.string.app_update_cancel,
				new LoginDialogClickListener(this));
		updateDialog = builder.create();
		updateDialog.show();
		// The download starts as soon as the dialog is shown, so downloadUrl must already be set.
		startDownload();
	}
	
	//开始下载
	private void startDownload() {
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// Stored in a field so installApk looks in the same folder the file was saved to.
		downloadDir = StoragePaths.getApkDir();
		String apkPath = downloadDir + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		DownloadTask localTask = new DownloadTask(downloadUrl,new LoginDownloadListener(this));
		localTask.setSavePath(apkPath);
		localTask.start();
	}

	/**
	 * These keyboard callbacks are empty and exist only to satisfy OnKeyBoardStateListener.
	 */
	@Override
	public void onKeyBoardStateChanged(int state) {

	}

	@Override
	public void onKeyBoardShown(int w, int h, int oldw, int oldh) {
	}

	@Override
	public void onKeyBoardHidden(int state) {

	}

	protected void initViews() {
		appIcon = (RoundImageView) findViewById(R.id.iv_app_icon);

		countryCodeView = (TextView) findViewById(R.id.tv_country_code);
		countryCodeView.setText("+86");
		// Matches "it" anywhere in the lowercased locale, for example "it_it", and switches the
		// default code to "0039".
		if (locale.contains("it")) {
			countryCode = "0039";
			countryCodeView.setText("+39");
		}

		findPasswordView = (TextView) findViewById(R.id.tv_find_password);
		registerView = (TextView) findViewById(R.id.tv_register);
		deleteIcon = (ImageView) findViewById(R.id.delete_icon);

		usernameInput = (EditText) findViewById(R.id.et_username);
		passwordInput = (EditText) findViewById(R.id.et_password);

		rememberAccount = (CheckBox) findViewById(R.id.remember_account);

		keyBoardView = (SoftKeyBoardSatusView) findViewById(R.id.key);
		keyBoardView.setSoftKeyBoardListener(this);
		rootScroll = (ScrollView) findViewById(R.id.root);
		rootScroll.fullScroll(ScrollView.FOCUS_DOWN);

		// Saved account info is comma-separated. Fields 1, 2 and 4 are read as account, password
		// and country code, so at least five fields are expected.
		String accountInfo = settings.getStringWithDefault(
				"account_info", "");
		if (!StringUtils.isNullOrEmpty(accountInfo)) {
			String[] accountInfos = accountInfo.split(",");
			String account = accountInfos[1];
			String passWord = accountInfos[2];
			countryCode = accountInfos[4];

			usernameInput.setText(account);
			usernameInput.setSelection(usernameInput.getText().toString()
					.length());
			passwordInput.setText(passWord);
			passwordInput.setSelection(passwordInput.getText().toString()
					.length());
			// The avatar key is country code plus account plus "_account_header", for example
			// "0039" and "123" give "0039123_account_header".
			String avatar = settings.getStringWithDefault(countryCode
					+ account + "_" + "account_header", "");
			if (!avatar.equals("")) {
				loadAvatar(countryCode + account, avatar);
			}

			deleteIcon.setVisibility(View.VISIBLE);
			countryCodeView.setText("+" + countryCode.substring(2));
		}
	}

	/**
	 * Must run after initViews, because the views are only looked up there.
	 */
	protected void bindListeners() {
		countryCodeView.setOnClickListener(this);
		findPasswordView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		usernameInput.addTextChangedListener(new LoginAccountWatcher(this));
		passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
		deleteIcon.setOnClickListener(new LoginClearAccountListener(this));
		usernameInput
				.setOnFocusChangeListener(new LoginAccountFocusClearListener(this));
		passwordInput.setOnFocusChangeListener(new LoginPasswordFocusListener(
				this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2000 returns from the country picker, and 2001 returns from registration.
		if (requestCode == 2000
				&& resultCode == RESULT_OK) {
			data.getStringExtra("name");
			countryCode = data.getStringExtra("code");
			countryCodeView.setText("+" + countryCode.substring(2));
		} else if (requestCode == 2001) {
			if (resultCode == RESULT_OK) {
				usernameInput.setText(data.getStringExtra("username"));
				passwordInput.setText(data.getStringExtra("password"));
				countryCode = data.getStringExtra("countryCode");
				countryCodeView.setText("+" + countryCode.substring(2));
			}
			// Registration postpones the version check in onCreate, so it runs here once
			// registration returns, whether or not it succeeded.
			if (checkNewVersion) {
				checkVersion();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_country_code:
			Intent countryCodeIntent = new Intent();
			countryCodeIntent.setClass(this, CountryCodeActivity.class);
			// The picked code comes back in onActivityResult under request 2000.
			startActivityForResult(countryCodeIntent, 2000);
			break;
		case R.id.btn_login:
			attemptLogin();
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			startActivityForResult(registerIntent, 2001);
			break;
		case R.id.tv_find_password:
			Intent findPasswordIntent = new Intent();
			findPasswordIntent
					.setClass(this, FindPasswordActivity.class);
			startActivity(findPasswordIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		handler = new Handler();
		PackageManager pManager = getPackageManager();
		PackageInfo pInfo = null;
		try {
			pInfo = pManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		versionName = pInfo.versionName + "";
		// Lowercased, so a locale of "it_IT" becomes "it_it" before the check in initViews.
		locale = getResources().getConfiguration().locale.toString()
				.toLowerCase();

		// Runs with the empty userId and token, since no login has happened yet.
		AsyncHttpUtil.init(userId, token, Build.VERSION.RELEASE + "",
				versionName, locale);

		if (getIntent().getBooleanExtra("isLogout", false)) {
			showToastResId(R.string.login_elsewhere);
		}

		AsyncHttpUtil.setUserAgent(Build.VERSION.RELEASE + "", versionName,
				locale);

		checkNewVersion = settings.getBoolean("check_new_version", true);

		// Defaults to true, so a first launch opens registration and leaves the version check to
		// onActivityResult.
		if (settings.getBoolean("is_reg", true)) {
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			startActivityForResult(registerIntent, 2001);
		} else if (checkNewVersion) {
			checkVersion();
		}

		// startActivityForResult does not block, so the views are still built and wired in this
		// call.
		initViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing this screen, and
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Each time this screen becomes visible, both the stored flag and the app flag are set to
		// logged out.
		settings.putBoolean("logined",
				false);
		app.loggedIn = false;
		super.onResume();
	}
}
