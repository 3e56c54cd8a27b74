/*
 * Orders search results by URL string, lexicographically by UTF-16 char, unless reversed.
 */
package com.selbebex.search;

import java.util.Comparator;

class ResultSortByURLNameComparator extends ResultComparator {
	ResultSortByURLNameComparator(boolean reverse) {
		super(Comparator.comparing((SearchResult result) -> result.URL), reverse);
	}
}
