package com.selbebex.search;

import java.util.Comparator;

class ResultSortByTypeComparator extends ResultComparator {
	ResultSortByTypeComparator(boolean reverse) {
		super(Comparator.comparing((SearchResult result) -> getExtension(result.URL)), reverse);
	}

	// the text after the last '.' of the URL's last part, "" when there is none
	private static String getExtension(String URL) {
		int dot = URL.lastIndexOf('.');
		return dot > URL.lastIndexOf('/') ? URL.substring(dot + 1) : "";
	}
}
