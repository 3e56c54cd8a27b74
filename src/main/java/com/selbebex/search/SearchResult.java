package com.selbebex.search;

/**
 * A URL found by a search, with its score, size and date.
 */
public class SearchResult {
	public String URL;
	public int score;
	public URLIndexInfo URLInfo;

	long getSize() {
		return (long)URLInfo.sizeMain * (URLInfo.sizeFraction == 0 ? 1 : URLInfo.sizeFraction);
	}
}
