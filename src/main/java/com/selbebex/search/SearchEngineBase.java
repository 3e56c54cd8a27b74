package com.selbebex.search;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search engines: holds the opened index and what a search is bounded by.
 */
public abstract class SearchEngineBase {
	SearchInfo si;
	int minKeywordLength;
	int maxResults;
	String baseDirectoryPath;
	SearchFilter searchFilter;

	SearchEngineBase(SearchInfo si, int minKeywordLength, int maxResults, String baseDirectoryPath, SearchFilter searchFilter) {
		this.si = si;
		this.minKeywordLength = minKeywordLength;
		this.maxResults = maxResults;
		this.baseDirectoryPath = baseDirectoryPath;
		this.searchFilter = searchFilter;
		si.open(baseDirectoryPath);
	}

	/**
	 * ASCII chars other than letters, digits and '_' end a word.
	 */
	boolean isTerminatingCharacter(char ch, int codepage) {
		return ch < 0x80 && !Character.isLetterOrDigit(ch) && ch != '_';
	}

	/**
	 * When the char at pos of s is a 'from' of the (from, to) pairs of specialCharacters, out gets
	 * its 'to' in UTF-8 and srcChars the length of the char at pos.
	 */
	boolean checkSpecialCharacter(String s, int pos, char[] specialCharacters, Str out, Int srcChars) {
		if (specialCharacters == null) {
			return false;
		}
		int ch = Str.getUnicodeValue(s, pos, srcChars);
		for (int i = 0; i + 1 < specialCharacters.length; i += 2) {
			if (specialCharacters[i] == ch) {
				out.s = Str.getUTF8Value(specialCharacters[i + 1]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the URL with its size and date to resultList.
	 */
	void searchAddResult(SearchInfo si, int URLID, int score, int sortType, SearchFilter filter, List resultList) {
		IndexPosInfo pos = new IndexPosInfo();
		Int row = new Int();
		URLIndexRecord URLRecord = new URLIndexRecord();

		if (!SearchInfo.searchFindPosIn24_32IndexEx(si.URLIndexDB, pos, URLID, 0, si.URLIndexDB.getSize() - 1, row) ||
			!si.URLIndexDB.getAt(row.i, URLRecord)) {
			return;
		}

		SearchResult result = new SearchResult();
		result.URL = si.URLDB.getText(pos, StandardCharsets.UTF_8);
		result.score = score;
		result.URLInfo = new URLIndexInfo();
		result.URLInfo.startPos = pos.startPos;
		result.URLInfo.endPos = pos.endPos;
		result.URLInfo.sizeFlags = URLRecord.sizeFlags;
		result.URLInfo.sizeFraction = URLRecord.sizeFraction;
		result.URLInfo.sizeMain = URLRecord.sizeMain;
		result.URLInfo.dateYear = URLRecord.dateYear;
		result.URLInfo.dateMonth = URLRecord.dateMonth;
		result.URLInfo.dateDay = URLRecord.dateDay;
		resultList.add(result);
	}

	/**
	 * Searches keywords, adding a SearchResult to resultList per URL found and a KeywordInfo to
	 * keywordList per query keyword.
	 */
	public abstract boolean searchStart(String keywords, int sortType, char[] specialCharacters, ArrayList resultList, ArrayList keywordList, int codepage);
}
