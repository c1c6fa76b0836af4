/*
 * Stands in for the phone's contacts provider under Robolectric. fill stores name and number pairs
 * in a shared static list and registers a new instance under the contacts authority, and query
 * answers from that list. A person's id is their position in the list plus one, so the by-name
 * listing and the per-id number lookup agree as long as fill is not called between them. Writes
 * are ignored and report that nothing changed.
 */
package com.xy.aliguli.app.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's contacts provider as a test fills it: one number a person, answering the two queries the
 * app makes (people with a phone number, by name; the numbers of one contact_id).
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * Shared by every instance and by fill; each entry is {name, number}, and its index plus one
	 * is that person's contact id.
	 */
	static final List<String[]> people = new ArrayList<String[]>();

	/** Registers the provider holding the given name, number pairs. */
	public static void fill(String... nameNumber) {
		people.clear();
		// Steps through the arguments two at a time; an odd count throws
		// ArrayIndexOutOfBoundsException on the last, unpaired name.
		for (int i = 0; i < nameNumber.length; i += 2) {
			people.add(new String[] { nameNumber[i], nameNumber[i + 1] });
		}
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Registers the instance under ContactsContract.AUTHORITY, so resolver queries on contacts
		// URIs reach query below.
		Robolectric.buildContentProvider(PhoneContacts.class).create(info);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Any URI under the phone-data path is answered as the numbers of one contact; every other
		// URI gets the whole list.
		if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
			// Parses the id from the text after the first '=' of the selection, e.g. "contact_id =
			// 2" gives 2 and reads people.get(1); a non-numeric tail throws NumberFormatException.
			int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
			cursor.addRow(row(projection, id, people.get(id - 1)));
			return cursor;
		}
		List<String[]> byName = new ArrayList<String[]>(people);
		// Sorts a copy, so people keeps fill's order and the ids taken from it stay as fill gave
		// them.
		Collections.sort(byName, (a, b) -> a[0].compareTo(b[0]));
		for (String[] person : byName) {
			// indexOf compares arrays by identity, so two people sharing a name still get their
			// own ids.
			cursor.addRow(row(projection, people.indexOf(person) + 1, person));
		}
		return cursor;
	}

	private static Object[] row(String[] projection, int id, String[] person) {
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			String column = projection[i];
			// Any column not matched here gets the name; HAS_PHONE_NUMBER is always 1 and TYPE
			// always mobile.
			row[i] = column.equals(Contacts._ID) ? (Object) id : column.equals(Contacts.HAS_PHONE_NUMBER) ? (Object) 1
					: column.equals(Phone.NUMBER) ? person[1] : column.equals(Phone.TYPE) ? (Object) Phone.TYPE_MOBILE : person[0];
		}
		return row;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
