/*
 * Orders search results by getSize, smallest first unless reversed.
 */
package com.selbebex.search;

import java.util.Comparator;

class ResultSortBySizeComparator extends ResultComparator {
	ResultSortBySizeComparator(boolean reverse) {
		super(Comparator.comparingLong(SearchResult::getSize), reverse);
	}
}
