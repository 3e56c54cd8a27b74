/*
 * Orders search results by date, year then month then day, ascending unless reversed.
 */
package com.selbebex.search;

import java.util.Comparator;

class ResultSortByDateComparator extends ResultComparator {
	ResultSortByDateComparator(boolean reverse) {
		super(Comparator.comparingInt((SearchResult result) -> result.URLInfo.dateYear)
				.thenComparingInt(result -> result.URLInfo.dateMonth)
				.thenComparingInt(result -> result.URLInfo.dateDay), reverse);
	}
}
