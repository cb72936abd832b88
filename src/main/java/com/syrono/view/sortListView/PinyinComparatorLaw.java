/*
 * Sort order for lawyer lists, keyed on each lawyer's sort letter.
 */
package com.syrono.view.sortListView;

import com.syrono.chat.entity.User;

import java.util.Comparator;

/**
 * Orders lawyers by their sort letter, A to Z, with "#" last.
 */
public class PinyinComparatorLaw implements Comparator<User> {

	public int compare(User o1, User o2) {
		// Both letters must be non-null, since equals is called on them. Other values are compared
		// in String order, so "A" comes before "B" and every uppercase letter before any lowercase
		// one.
		if (o1.getSortLetters().equals("#")) {
			return o2.getSortLetters().equals("#") ? 0 : 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
