package com.selbebex.search;

import java.nio.charset.StandardCharsets;

/**
 * A keyword of the index: its ID (0 when the word is not in the index), its first posting
 * (data1) and posting count (data2), and its name as UTF-8 bytes, one per char.
 */
class KeywordDetails {
	int keywordId;
	int data1;
	int data2;
	String keyword;

	/**
	 * Looks token up in the index, its ASCII letters lower-cased as the index's keywords are.
	 */
	void getFromString(SearchInfo si, String token) {
		String name = toLowerCaseASCII(token);

		int row = General.binarySearch(0, si.keywordIndex2DB.getSize() - 1, i -> {
			readAt(si, i);
			return keyword.compareTo(name);
		});
		if (row < 0) {
			keywordId = 0;
			data1 = 0;
			data2 = 0;
			keyword = name;
		}
	}

	/**
	 * Fills this from record row of keywordIndex2DB.
	 */
	void readAt(SearchInfo si, int row) {
		IndexPosInfo pos = new IndexPosInfo();
		SearchInfo.getPosAt(si.keywordIndex2DB, row, pos);
		keyword = si.keywordDB.getText(pos, StandardCharsets.ISO_8859_1);
		keywordId = si.keywordIndex2DB.getNumber(row, 0, 4);
		data1 = si.keywordIndex2DB.getNumber(row, 8, 4);
		data2 = si.keywordIndex2DB.getNumber(row, 12, 4);
	}

	static String toLowerCaseASCII(String string) {
		char[] chars = string.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 'A' && chars[i] <= 'Z') {
				chars[i] += 'a' - 'A';
			}
		}
		return new String(chars);
	}
}
