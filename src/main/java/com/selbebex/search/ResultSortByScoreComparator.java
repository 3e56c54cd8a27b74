/*
 * Orders search results by score, negated so that the unreversed order descends.
 */
package com.selbebex.search;

import java.util.Comparator;

class ResultSortByScoreComparator extends ResultComparator {
	ResultSortByScoreComparator(boolean reverse) {
		// highest score first
		super(Comparator.comparingInt((SearchResult result) -> -result.score), reverse);
	}
}
