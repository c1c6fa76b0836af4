/*
 * Raw Comparator that orders SystemContactsEntity items by their letter string. compare casts both
 * arguments, so any other type throws ClassCastException.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.entity.SystemContactsEntity;

import java.util.Comparator;

public class SystemContactsComparator implements Comparator{
    final HomeFragment fragment;

    public SystemContactsComparator(HomeFragment homefragment) {
    super();
    fragment = homefragment;
    }

    public int compareByLetter(final SystemContactsEntity item1, final SystemContactsEntity item2) {
        // "#" sorts after every letter
        if (item2.getLetter().equals("#"))
            return item1.getLetter().equals("#") ? 0 : -1;
        if (item1.getLetter().equals("#"))
            return 1;

        // For example, "A" against "#" gives -1 and "#" against "#" gives 0; two ordinary letters
        // fall through to String.compareTo.
        return item1.getLetter().compareTo(item2.getLetter());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByLetter((SystemContactsEntity)left, (SystemContactsEntity)right);
    }
}
