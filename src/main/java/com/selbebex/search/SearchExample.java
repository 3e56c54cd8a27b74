/*
 * Runs one query from the command line against an index folder, with minimum keyword length 2 and
 * at most 100 results, then prints a line per result and one per keyword.
 */
package com.selbebex.search;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Searches an index folder and prints the results, then the keywords to highlight.
 */
public class SearchExample {
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: SearchExample <indexFolder> <query> [sortType]");
			System.exit(1);
		}
		ArrayList resultList = new ArrayList();
		ArrayList keywordList = new ArrayList();
		AdvSearchEngine engine = new AdvSearchEngine(new SearchInfo(), 2, 100, args[0], new SearchFilter());
		// The optional third argument is the sortType, 0 when absent; no special characters are
		// mapped.
		engine.searchStart(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0, null, resultList, keywordList, 65001);

		for (Object item : resultList) {
			SearchResult result = (SearchResult)item;
			// Dates print zero-padded, the year to four digits.
			System.out.printf("%d %s %d bytes %04d-%02d-%02d%n", result.score, result.URL, result.getSize(),
					result.URLInfo.dateYear, result.URLInfo.dateMonth, result.URLInfo.dateDay);
		}
		for (Object item : keywordList) {
			String keyword = ((KeywordInfo)item).keyword;
			// keyword names are UTF-8 bytes, one per char
			System.out.println("keyword: " + new String(keyword.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}
}
