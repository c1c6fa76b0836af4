/*
 * Orders contacts by their side-bar letter so the list groups by letter. Two "#" entries compare
 * equal, "#" sorts after every other letter, and other letters compare as strings, so "A" < "B" <
 * "#". The activity reference is stored but not read here.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.entity.SystemContactsEntity;

import java.util.Comparator;

/**
 * 联系人字母顺序排序
 * @ClassName: ContactsLetterComparator 
 */
public class ContactsLetterComparator implements
		Comparator<SystemContactsEntity> {

	final SelectSystemContactsActivity activity;

	public ContactsLetterComparator(SelectSystemContactsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int compare(SystemContactsEntity e1, SystemContactsEntity e2) {
		return compareLetters(e1, e2);
	}

	public int compareLetters(final SystemContactsEntity e1,
			final SystemContactsEntity e2) {
		int result = 0;
		// e1 letter vs "#" gives -1, so e1 comes first; "#" vs "#" gives 0.
		if (e2.getLetter().equals("#"))
			result = e1.getLetter().equals("#") ? 0 : -1;
		else if (e1.getLetter().equals("#"))
			result = 1;
		else
			result = e1.getLetter().compareTo(e2.getLetter());
		return result;
	}
}
