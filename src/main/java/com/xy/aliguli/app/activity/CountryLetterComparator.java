/*
 * Orders country entities by their index letter and places "#" after every other letter.
 */
package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.entity.CounryEntity;

import java.util.Comparator;

public class CountryLetterComparator implements Comparator {
	final CountryCodeActivity activity;

	public CountryLetterComparator(CountryCodeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns -1 when only e2 is "#", 1 when only e1 is "#", and the plain string order otherwise.
	 * For example, "B" against "#" gives -1, and two "#" entries compare equal.
	 */
	public int compareLetters(CounryEntity e1, CounryEntity e2) {
		if (e2.getLetter().equals("#")
				&& !e1.getLetter().equals("#")) {
			return -1;
		} else if (e1.getLetter().equals("#")
				&& !e2.getLetter().equals("#")) {
			return 1;
		} else {
			return e1.getLetter().compareTo(e2.getLetter());
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareLetters((CounryEntity) o1, (CounryEntity) o2);
	}
}
