/*
 * Loads the names the activity lists for one letter on a worker thread. Back on the UI thread, it
 * fills the popup's lower area with one clickable TextView per name, scrolls the contact list to
 * the letter's first entry and schedules the popup to hide. keyword carries the letter from the
 * background step to onPostExecute.
 */
package com.xy.aliguli.app.activity;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.DimensionUtils;

import java.util.List;

class ContactsLetterTask extends AsyncTask<String, Void, List<String>> {

	String keyword = "";
	final ContactsLetterListener listener;

	ContactsLetterTask(ContactsLetterListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * 查询某个字母对应的二级侧边栏条目
	 * 
	 * @Title loadContactsByLetter
	 * @param keywords
	 */
	protected List<String> loadContactsByLetter(String... keywords) {
		// Only the first argument is used, and it is kept in keyword for showLetters.
		keyword = keywords[0];
		List<String> items = listener.activity
				.getNamesForLetter(keyword);
		return items;
	}

	protected void showLetters(List<String> result) {
		// A null result leaves the popup's earlier items in place, but the list is still scrolled
		// and hiding is still scheduled.
		if (result != null) {
			listener.activity.popupBottomLayout
					.removeAllViews();
			// 显示二级侧边栏
			for (String letter : result) {
				TextView text = new TextView(listener.activity);
				text.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				text.setText(letter);
				text.setPadding(
						0,
						DimensionUtils.dpToPx(
								listener.activity, 12f),
						0,
						DimensionUtils.dpToPx(
								listener.activity, 12f));
				text.setPadding(
						0,
						DimensionUtils.dpToPx(
								listener.activity, 12f),
						0,
						DimensionUtils.dpToPx(
								listener.activity, 12f));
				text.setGravity(Gravity.CENTER);
				text.setTextSize(19f);
				text.setBackgroundResource(R.drawable.sidebar_pop_hanzi_bg);
				listener.activity.popupBottomLayout
						.addView(text);
				// Clicking an item scrolls the list to the first contact with that item's initial.
				text.setOnClickListener(new LetterItemClick(this));
			}
		}

		// 跳转到输入的字符处
		int first = listener.activity.contactsAdapter
				.getPositionForLetter(keyword.charAt(0));
		// -1 means the adapter found no entry for this letter, so the list stays where it is.
		if (first != -1) {
			listener.activity.contactsListView.setSelection(first);
		}

		// The popup is hidden 5000 ms after this task has shown its results.
		listener.activity.handler.postDelayed(new LetterHideRunnable(this), 5000);

		super.onPostExecute(result);
	}

	/**
	 * getNamesForLetter is reached from here, so it runs off the UI thread.
	 */
	@Override
	protected List<String> doInBackground(String... params) {
		return loadContactsByLetter(params);
	}

	@Override
	protected void onPostExecute(List<String> result) {
		showLetters(result);
	}
}
