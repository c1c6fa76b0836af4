/*
 * Loads the device contacts on a worker thread and tags each with a side-bar letter from the
 * pinyin initial of its name. It then sorts them with ContactsLetterComparator so "#" entries come
 * last. On the UI thread it hides loading, appends the contacts to the list, refreshes the adapter
 * and stores the result in the app object.
 */
package com.xy.aliguli.app.activity;

import android.os.AsyncTask;

import com.xy.aliguli.app.db.ContactsHelper;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.PinyinInitials;

import java.util.ArrayList;
import java.util.Collections;

class LoadContactsTask extends AsyncTask<Object, Void, ArrayList<SystemContactsEntity>> {

	final SelectSystemContactsActivity activity;

	LoadContactsTask(SelectSystemContactsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 加载联系人列表
	 * 
	 * @Title loadContacts
	 * @param params
	 */
	protected ArrayList<SystemContactsEntity> loadContacts(Object... params) {
		ArrayList<SystemContactsEntity> items = ContactsHelper
				.getInstance().loadContacts(activity);
		// A null or empty list skips tagging and sorting and is returned unchanged.
		if (items != null && items.size() > 0) {
			for (SystemContactsEntity contacts : items) {
				String initialLetter = PinyinInitials
						.getInitial(contacts.getContactsName());
				// The comparator sorts on this side-bar letter, not on the raw initial.
				contacts.setLetter(activity.toSideLetter(initialLetter));
			}
			
			// 对列表进行分组排序
			Collections.sort(items, new ContactsLetterComparator(activity));
		}

		return items;
	}

	protected void showContacts(ArrayList<SystemContactsEntity> result) {
		activity.dismissLoading();
		if (result != null && result.size() > 0) {
			// Contacts are appended to whatever contactList already holds. A null or empty result
			// adds nothing, but the adapter is still notified.
			activity.contactList.addAll(result);
		}

		activity.contactsAdapter.notifyDataSetChanged();

		// Both branches leave systemContacts equal to result, which may be null.
		if (activity.app.systemContacts != null) {
			activity.app.systemContacts = result;
		} else {
			activity.app.systemContacts = new ArrayList<SystemContactsEntity>();
			activity.app.systemContacts = result;
		}
		

		super.onPostExecute(result);
	}

	/**
	 * Runs on a worker thread, so ContactsHelper and PinyinInitials are called off the UI thread.
	 */
	@Override
	protected ArrayList<SystemContactsEntity> doInBackground(Object... params) {
		return loadContacts(params);
	}

	@Override
	protected void onPostExecute(ArrayList<SystemContactsEntity> result) {
		showContacts(result);
	}

}
