/*
 * Common base for the app's fragments. onCreate fills the shared helpers: application, contexts,
 * network checker, screen metrics, loading and confirm dialogs, toast and preferences.
 * onCreateView then calls initViews and initData in that order and returns rootView, so a subclass
 * sets rootView by then; findView also searches it. AsyncTasks registered with addTask are
 * cancelled together in onDestroy, and the confirm dialog is dismissed in onDestroyView. onResume
 * and onPause report page start and end to Umeng analytics.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.dialog.ButtonDialog;
import com.xy.aliguli.app.dialog.LoadingDialog;
import com.xy.aliguli.app.util.CustomToast;
import com.xy.aliguli.app.util.NetworkChecker;
import com.xy.aliguli.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
	
	protected BaseApplication app;
	protected Activity activity;
	protected Context context;
	protected NetworkChecker connectionHelper;
	protected View rootView;
	protected int screenWidth;
	protected int screenHeight;
	protected float density;
	protected SharedPrefs settings;
	protected CustomToast toast;
	protected LoadingDialog progressDialog;
	protected ButtonDialog confirmDialog;
	/**
	 * Raw list of AsyncTask objects; cancelTasks casts each one back.
	 */
	protected List asyncTasks = new ArrayList();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Valid only once rootView is set; before that it throws a NullPointerException.
	 */
	public View findView(int resId) {
		return rootView.findViewById(resId);
	}
	
	protected abstract void initViews();
	
	protected abstract void initData();
	
	protected void addTask(AsyncTask task) {
		asyncTasks.add(task);
	}
	
	protected void cancelTasks() {
		// Tasks already cancelled are skipped, and cancel(true) lets a running task's thread be
		// interrupted. The list is cleared afterwards, so a second call does nothing.
		for(Object task : asyncTasks) {
			if (task != null && !((AsyncTask)task).isCancelled()) {
				((AsyncTask)task).cancel(true);
			}
		}
		asyncTasks.clear();
	}
	
	protected void hideProgress() {
		// Exceptions are printed and dropped, such as the one from a call made before onCreate has
		// created the dialog.
		try {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showProgress(String message) {
		try {
			if(message != null) {
				progressDialog.setMessage(message);
			}
			// Cancelable, so the back key can close the loader.
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showMessageRes(int resId) {
		showToast(getString(resId));
	}
	
	protected void showMessage(String message) {
		showToast(message);
	}
	
	protected void showToast(String message) {
		toast.showMessage(message);
	}

	protected void showConfirmDialog(String title, String message, int iconResId, View.OnClickListener listener) {
		try {
			// With a null title or message, the dialog keeps its previous content and is still
			// shown.
			if (title != null && message != null) {
				confirmDialog.setupContent(title, message, iconResId, listener);
			}
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void hideConfirmDialog() {
		try {
			if(confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setButtonTexts(int btn1Res, int btn2Res) {
		try {
			confirmDialog.setButtonTexts(btn1Res, btn2Res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActivity() is non-null here because a fragment's onCreate runs after it is attached.
		app = (BaseApplication)this.getActivity().getApplication();
		activity = getActivity();
		context = activity.getApplicationContext();
		connectionHelper = new NetworkChecker(context);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        progressDialog = new LoadingDialog(activity);
        confirmDialog = new ButtonDialog(activity);
        toast = new CustomToast(activity);
        settings = SharedPrefs.getInstance(BaseApplication.getInstance());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews();
		initData();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		hideConfirmDialog();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		cancelTasks();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// The page name is the concrete subclass's full class name, so each fragment is counted
		// under its own name.
		MobclickAgent.onPageStart(this.getClass().getName());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getName());
		super.onPause();
	}
	
}
