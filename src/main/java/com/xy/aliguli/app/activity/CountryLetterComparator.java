package com.xy.aliguli.app.activity;

import com.xy.aliguli.app.entity.CounryEntity;

import java.util.Comparator;

public class CountryLetterComparator implements Comparator {
	final CountryCodeActivity activity;

	public CountryLetterComparator(CountryCodeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sorts by letter, with "#" placed after every other letter. For example, "A" < "Z" < "#", and
	 * two "#" entries compare equal.
	 */
	public int compareLetters(CounryEntity positions, CounryEntity positions2) {
		if (positions2.getLetter().equals("#")
				&& !positions.getLetter().equals("#")) {
			return -1;
		} else if (positions.getLetter().equals("#")
				&& !positions2.getLetter().equals("#")) {
			return 1;
		} else {
			return positions.getLetter().compareTo(positions2.getLetter());
		}
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareLetters((CounryEntity) arg0, (CounryEntity) arg1);
	}
}
