package com.selbebex.search;

import java.util.Comparator;

/**
 * Base of the ResultSortBy...Comparator classes: an order of SearchResult objects, or its reverse.
 */
class ResultComparator implements Comparator<SearchResult> {
	private final Comparator<SearchResult> order;

	ResultComparator(Comparator<SearchResult> order, boolean reverse) {
		this.order = reverse ? order.reversed() : order;
	}

	@Override
	public int compare(SearchResult result1, SearchResult result2) {
		return order.compare(result1, result2);
	}
}
