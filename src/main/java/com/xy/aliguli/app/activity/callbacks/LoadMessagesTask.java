/*
 * Loads one page of chat messages off the main thread and merges it into OralMessageFragment.
 * doInBackground takes the IMEI from the selected watch, or else from the value saved under
 * "<userId>_oldinfo_imei". It then asks messageStore for page pageIndex of size pageSize.
 * onPostExecute inserts that page at the top of the list and ends the pull-to-refresh.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.os.AsyncTask;

import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.util.List;

class LoadMessagesTask extends AsyncTask {
	
	final OralMessageFragment fragment;
	
	LoadMessagesTask(OralMessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	protected List loadMessages(Object ... params) {
		try {
			String imei = null;
			if (fragment.app.getOldInfo() != null && !StringUtils.isNullOrEmpty(fragment.app.getOldInfo().getImei())) {
				imei = fragment.app.getOldInfo().getImei();
			} else {
				imei = fragment.settings.getString(fragment.userId + "_" + "oldinfo_imei");
			}
			if (!StringUtils.isNullOrEmpty(imei)) {
				List messages = fragment.messageStore.getMessagePage(imei, fragment.pageSize, fragment.pageIndex, fragment.userId);
				return messages;
			}
		} catch (Exception e) {}
		// Null when no IMEI is found or the query throws.
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadMessages(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showMessages((List)result);
	}
	
	protected void showMessages(List messageList) {
		// When viewCreated is false, the result is dropped and refreshList is not completed
		// either.
		if (!fragment.viewCreated) {
			return;
		}
		try {
			if (messageList != null) {
				if (fragment.adapter != null && fragment.listView != null) {
					for(MessageEntity message : (List<MessageEntity>)messageList) {
						System.out.println(message.getId());
						// 只显示当前用户发送的或者对方发送给当前用户的消息
						// 看消息是对方发的还是我发的
						// 如果是对方发的，就display
						if (message.getComeFlag() != 0) {
							// Each message goes to index 0, so the page's order is reversed: its
							// last accepted message ends up first on screen.
							fragment.messages.add(0, message);
						} else {
							// 如果是我发的，但给哪个用户，是由用户ID来决定的
							if (message.getUserId().equals(fragment.userId)) {
								fragment.messages.add(0, message);
							}
						}
					}
					fragment.adapter.notifyDataSetChanged();
					// Only the first page scrolls to the last item; later pages leave the scroll
					// position alone.
					if (fragment.pageIndex == 1) {
						fragment.listView.setSelection(fragment.messages.size() - 1);
					}
				}
			}
			// a null page (no watch saved, or the query failed) ends the pull too
			if (fragment.refreshList != null && fragment.listView != null) {
				fragment.refreshList.onRefreshComplete();
			}
		} catch (Exception e) {
			System.out.println("------------抛出异常----------");
			e.printStackTrace();
		}
	}

}
