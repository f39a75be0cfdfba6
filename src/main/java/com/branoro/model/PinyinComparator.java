/*
 * Compares two SortModel entries first on whether getLetters equals "#", then with
 * String.compareTo on getPinyin.
 */
package com.branoro.model;

import java.util.Comparator;

/**
 * Sorts by pinyin, with entries under "#" placed last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o, SortModel o2) {
		// Both getLetters values must be non-null, since equals is called on each.
		if (o.getLetters().equals("#")) {
			return o2.getLetters().equals("#") ? 0 : 1;
		} else if (o2.getLetters().equals("#")) {
			return -1;
		} else {
			return o.getPinyin().compareTo(o2.getPinyin());
		}
	}

}
