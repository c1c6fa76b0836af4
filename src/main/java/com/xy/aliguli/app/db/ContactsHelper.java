/*
 * Reads contacts from the Android contacts provider and flattens them into SystemContactsEntity
 * objects, one per phone number, in localized name order. Each contact row with a phone drives a
 * second query on the phone table, keyed by that contact's id. loadContactsAfter repeats this with
 * an extra lower bound on the id and also records each contact id on the entities.
 */
package com.xy.aliguli.app.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.xy.aliguli.app.entity.SystemContactsEntity;

import java.util.ArrayList;

public class ContactsHelper {
	private static ContactsHelper instance = new ContactsHelper();

	private ContactsHelper() {
	}

	public static synchronized ContactsHelper getInstance() {
		if (instance == null) {
			instance = new ContactsHelper();
		}
		return instance;
	}

	/**
	 * Column order matters: the loops read the name at index 0 and the phone flag at index 1, so
	 * reordering this array changes what they read.
	 */
	String[] contactProjection = new String[] { Contacts.DISPLAY_NAME,// 0
			Contacts.HAS_PHONE_NUMBER,// 1
			Contacts._ID,// 2
	};

	/**
	 * Only NUMBER, at index 0, is read from the phone rows.
	 */
	String[] phoneProjection = new String[] {
			Phone.NUMBER,// 0
			Phone.DISPLAY_NAME,// 1
			Phone.TYPE// 2
	};
	

	public ArrayList loadContacts(Context context) {
		ArrayList<SystemContactsEntity> contacts = new ArrayList<SystemContactsEntity>();
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_URI,
				contactProjection,
				"((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
						+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
						+ Contacts.DISPLAY_NAME + " != '' ))", null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		// Returns null rather than an empty list when the provider yields no matching contacts.
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			int contactsid = cursor.getInt(cursor
					.getColumnIndex(Contacts._ID));
			// 是否有电话号码
			int phoneNum = cursor.getInt(1);
			// The selection already requires HAS_PHONE_NUMBER=1, so this check passes for every
			// row returned.
			if (phoneNum > 0) {
				// 联系人姓名
				String contactName = cursor.getString(0);
				Cursor phone = context.getContentResolver().query(
						Phone.CONTENT_URI,
						phoneProjection,
						Phone.CONTACT_ID + "=" + contactsid
								, null, null);
				if (phone.moveToFirst()) {
					// A contact with three numbers yields three entities sharing the same name.
					do {
						String phoneNumber = phone.getString(0);
						SystemContactsEntity contact = new SystemContactsEntity();
						contact.setContactsName(contactName);
						contact.setPhoneNumber(phoneNumber);
						contacts.add(contact);

					} while (phone.moveToNext());
				}
				if (phone != null) {
					phone.close();
				}
			}
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * Like loadContacts, but only for contact ids above lastContactId, and each entry also carries its
	 * contact id. The order is still by name, not by id.
	 */
	public ArrayList loadContactsAfter(Context context, int lastContactId) {
		ArrayList<SystemContactsEntity> contacts = new ArrayList<SystemContactsEntity>();
		// lastContactId is concatenated into the selection, so 120 gives _ID > 120. Results stay
		// sorted by name, so the largest id in the list, not the last entry's id, marks how far
		// the load reached.
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_URI,
				contactProjection,
				"((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
						+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
						+ Contacts.DISPLAY_NAME + " != '' ) AND ("
						+ Contacts._ID + " > " + lastContactId + " ))", null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			int contactsid = cursor.getInt(cursor
					.getColumnIndex(Contacts._ID));
			// 是否有电话号码
			int phoneNum = cursor.getInt(1);
			if (phoneNum > 0) {
				// 联系人姓名
				String contactName = cursor.getString(0);
				Cursor phone = context.getContentResolver().query(
						Phone.CONTENT_URI,
						phoneProjection,
						Phone.CONTACT_ID + "=" + contactsid
								, null, null);
				if (phone.moveToFirst()) {
					do {
						String phoneNumber = phone.getString(0);
						SystemContactsEntity contact = new SystemContactsEntity();
						contact.setContactsName(contactName);
						contact.setPhoneNumber(phoneNumber);
						contact.setId(contactsid);
						contacts.add(contact);

					} while (phone.moveToNext());
				}
				if (phone != null) {
					phone.close();
				}
			}
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}
}
