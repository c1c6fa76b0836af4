/*
 * Settings screen that shows the installed version and a new-version marker set by the caller. It
 * has entries for update check, feedback, help, about and logout. An update check shows a loading
 * state and issues an asynchronous GET whose handler is given this activity. showUpdateDialog
 * builds a progress dialog and starts a download into the app's APK directory. installApk reads
 * from that directory, so it depends on downloadUpdate having run. Logout is confirmed through a
 * yes/no radio dialog whose callback is bound to this activity, and logout() performs the
 * teardown.
 */
package com.xy.aliguli.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.callbacks.HomeFragment;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.download.DownloadTask;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.util.StoragePaths;

import java.io.File;

public class AboutAliguliActivity extends BaseActivity implements
		View.OnClickListener {

	Dialog updateDialog;
	TextView updateProgressText;
	ProgressBar progressBar;

	private TextView versionText;
	private TextView titleText;
	private Button rightButton;
	private ImageView backImage;

	private RelativeLayout checkUpdateLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout helpLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout logoutLayout;

	private ImageView newVersionImage;

	private String downloadDir;
	/**
	 * Stays empty until set from outside this class; downloadUpdate derives the saved file name
	 * from its last path segment.
	 */
	String downloadUrl = "";
	int downloadProgress;
	private boolean hasNewVersion = false;
	/**
	 * Reset to false at the start of every download.
	 */
	boolean downloadCancelled = false;
	/** The listener of the download the update dialog shows; a cancelled one's events are dropped. */
	AboutAliguliDownloadListener downloadListener;

	/**
	 * Created once at field initialization and bound to this activity.
	 */
	Handler handler = new AboutAliguliHandler(this);

	protected void initViews() {
		versionText = (TextView) findViewById(R.id.version);

		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.about_aliguli));

		backImage = (ImageView) findViewById(R.id.public_titlebar_image_left);
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setVisibility(View.GONE);

		checkUpdateLayout = (RelativeLayout) findViewById(R.id.rl_setting_check_update);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_setting_help);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_setting_about);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_setting_logout);
		newVersionImage = (ImageView) findViewById(R.id.new_version);
		// INVISIBLE rather than GONE keeps the marker's space in the layout, so the row does not
		// shift.
		if (hasNewVersion) {
			newVersionImage.setVisibility(View.VISIBLE);
		} else {
			newVersionImage.setVisibility(View.INVISIBLE);
		}
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			// Any failure to read package info is printed and leaves the version text as laid out.
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionText.setText(pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void bindListeners() {
		backImage.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Shared by the feedback and help cases; the about case builds its own intent.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.public_titlebar_image_left: {
			finish();
			break;
		}
		case R.id.rl_setting_check_update: {
			checkVersion();
			break;
		}

		case R.id.rl_setting_feedback: {
			intent = new Intent();
			intent.setClass(AboutAliguliActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_setting_help: {
			 intent = new Intent();
			 intent.setClass(AboutAliguliActivity.this, HtmlActivity.class);
			 intent.putExtra("type", "help");
			 startActivity(intent);
			break;
		}
		case R.id.rl_setting_about: {
			Intent intent1 = new Intent();
			intent1.setClass(AboutAliguliActivity.this, HtmlActivity.class);
			intent1.putExtra("type", "about");
			startActivity(intent1);
			break;
		}
		case R.id.rl_setting_logout: {
			DialogUtils.showRadioDialog(this, getString(R.string.alert_if_logout), getResources()
                    .getStringArray(R.array.yes_o_no_menu), new AboutOptionCallback(this), false, null);
			break;
		}
		default:
			break;
		}
	}

	final void logout() {
		// Builds the logout message from the current timestamp and username, sends it, then asks
		// for a disconnect, in that order.
		ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
		String body = builder.buildLogoutMessage(builder.currentTimestamp(),
				app.getPersonInfo().getUsername(this));
		System.out.println("body=" + body);
		ImServiceCommands.sendRequest(this, body);
		ImServiceCommands.disconnect(this);
		// Clears the same saved account and cached info that the logout broadcast in the
		// application receiver clears.
		settings.putString("remember_account", "");
		app.setOldInfo(null);
		app.loggedIn = false;
		if (HomeFragment.handler != null) {
			HomeFragment.handler.sendEmptyMessage(109);
		}
		// Login is started before this screen finishes, so a screen is always in front after
		// logout.
		startActivity(new Intent(this, LoginActivity.class));
		app.cancelAllNotifications();
		finish();

	}

	private void checkVersion() {
		// The loading message is shown before the request goes out.
		showLoading(getString(R.string.check_version));
		AsyncHttpUtil.get("http://api.service.example//api/update.php", new AboutVersionCheckHandler(this));
	}

	final void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_updating);
		View progressView = LayoutInflater.from(this).inflate(
				R.layout.app_update_progress, null);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.update_progress);
		updateProgressText = (TextView) progressView
				.findViewById(R.id.update_progress_text);
		builder.setView(progressView);
		builder.setNegativeButton(R.string.app_update_cancel,
				new AboutAliguliDialogClick(this));
		updateDialog = builder.create();
		updateDialog.show();
		// The download starts only after the dialog is shown, so its progress views already exist.
		startUpdate();
	}

	private void startUpdate() {
		downloadUpdate();
	}

	private void downloadUpdate() {
		downloadDir = StoragePaths.getApkDir();
		// The file name is everything after the last slash, e.g. a URL ending in "/files/app.apk"
		// yields downloadDir + "/app.apk".
		String downloadPath = downloadDir
				+ File.separator
				+ downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		downloadCancelled = false;
		// A fresh listener per download lets events from an earlier, cancelled download be told
		// apart.
		downloadListener = new AboutAliguliDownloadListener(this);
		DownloadTask task = new DownloadTask(downloadUrl,
				downloadListener);
		task.setSavePath(downloadPath);
		task.start();
	}

	final void installApk(String apkName) {
		// The APK name is resolved against downloadDir as set by the latest downloadUpdate; if the
		// file does not exist, nothing happens.
		File file = new File(downloadDir, apkName);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package installer is started in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_aliguli);
		// Read before initViews because initViews decides the marker's visibility from it.
		hasNewVersion = getIntent().getBooleanExtra("isHaveNewVersion", false);
		initViews();
		bindListeners();
	}

}
