/*
 * Base class for activities that share setup and teardown. onCreate reads the screen metrics,
 * creates the loading dialog, confirm dialog and toast helper, and registers an ActionReceiver for
 * the location-tips and message broadcasts. onDestroy unregisters that receiver, dismisses the
 * dialogs and cancels every AsyncTask passed to addTask. onResume and onPause report page start
 * and end to the analytics agent, and onResume shows the fence tips dialog once when its
 * preference flag is set. The toast and dialog helpers rely on objects made in onCreate.
 */
package com.xy.aliguli.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;
import com.xy.aliguli.app.activity.GuideActivity;
import com.xy.aliguli.app.dialog.ButtonDialog;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.dialog.LoadingDialog;
import com.xy.aliguli.app.util.CustomToast;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity {

	public BaseApplication app;// 应用程序化实例
	protected float screenDensity;
	protected int screenHeight;
	protected int screenWidth;
	public SharedPrefs settings;

	protected Dialog alertDialog;
	protected ActionReceiver receiver;
	protected ButtonDialog confirmDialog;
	protected LoadingDialog loadingDialog;
	/**
	 * Holds only tasks registered through addTask; cancelTasks stops them all in onDestroy.
	 */
	protected List asyncTasks = new ArrayList();
	protected CustomToast toaster;

	public void dismissLoading() {
		try {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void addTask(AsyncTask task){
		asyncTasks.add(task);
	}

	public void showToast(String text) {
		showToastMessage(text);
	}

	protected void dismissConfirmDialog() {
		try {
			if (confirmDialog != null) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets the user cancel the dialog; it does nothing when loadingDialog is null, as it is before
	 * onCreate.
	 */
	protected void showLoading(String text) {
		if (loadingDialog != null) {
			if (text != null)
				loadingDialog.setMessage(text);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
	}


	/**
	 * Null and already-cancelled entries are skipped; cancel(true) may interrupt a running task.
	 * The list is then emptied, so a second call finds nothing.
	 */
	protected void cancelTasks() {
	    for (AsyncTask task : (List<AsyncTask>)asyncTasks) {
	      if ((task != null)
	          && (!task.isCancelled()))
	        task.cancel(true);
	    }

	    asyncTasks.clear();
	}

	public void showToastResId(int resId) {
		showToastMessage(getString(resId));
	}


	/**
	 * Unlike showLoading, this keeps touches outside the dialog from closing it, and it prints any
	 * exception instead of throwing.
	 */
	protected void showProgress(String text) {
		try {
			if (loadingDialog != null) {
				if (text != null)
					loadingDialog.setMessage(text);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	protected CharSequence getResourceText(int id) {
		return getResources().getText(id);
	}

	/**
	 * A new Timer runs FinishActivityTask after 1500 ms, so finish is called from the Timer's
	 * thread.
	 */
	public void scheduleFinish() {
		Timer timer = new Timer();
		timer.schedule(new FinishActivityTask(this), 1500);
	}

	/**
	 * toaster is created in onCreate, so every toast helper depends on onCreate having run.
	 */
	public void showToastMessage(String msg) {
		toaster.showMessage(msg);
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) this.getApplication();
		settings = SharedPrefs.getInstance(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;

		loadingDialog = new LoadingDialog(this);
		toaster = new CustomToast(this);
		confirmDialog = new ButtonDialog(this);

		// The receiver is unregistered in onDestroy; any exception there is ignored.
		receiver = new ActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.ACTION_LOCATION_TIPS");
		filter.addAction("com.aliguli.im.MESSAGE_RECEIVED");
		registerReceiver(receiver, filter);
	}


	protected void onDestroy() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}

		// Teardown order: the receiver goes first, then the dialogs, then the tracked tasks,
		// before super.onDestroy.
		dismissLoading();
		dismissConfirmDialog();
		cancelTasks();

		super.onDestroy();
	}

	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		// GuideActivity and its subclasses never show the fence tips dialog.
		if (!GuideActivity.class.isAssignableFrom(getClass())) {
			if (settings.getBoolean("electronic_fence_tips", false)) {
				if (app.getOldInfo() != null) {
					// The flag is cleared before the dialog is shown, so it appears at most once
					// per time the flag is set.
					settings.putBoolean("electronic_fence_tips", false);
					alertDialog = DialogUtils.showRadioDialog(BaseActivity.this, null, 
							new String[] { getText(R.string.electronic_fence_tips).toString(), getText(R.string.electronic_fence_content) + (StringUtils.isNullOrEmpty(app.getOldInfo().getNickname()) ? "他/她" : app.getOldInfo().getNickname()) + getText(R.string.electronic_fence_content2).toString() },
							null, true, new BaseActivityClickListener(this));
				}
			}
		}
		super.onResume();
	}
}
