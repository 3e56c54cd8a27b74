package com.selbebex.search;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

/**
 * The opened index: one DB a file of the index folder. Every number in the files is a 4-byte
 * big-endian int; texts are UTF-8 bytes, one after another, each ending where the next one's
 * offset starts. The (key, start) records of an index are sorted by key.
 */
public class SearchInfo {
	static final String KEYWORD_FILE = "keywords";               // keyword names, in ID order
	static final String KEYWORD_INDEX_FILE = "keywordIndex";     // ID, name offset, first posting, posting count
	static final String POSTINGS_FILE = "postings";              // URL ID, score, section mask; per keyword
	static final String URL_INDEX_FILE = "urlIndex";             // URL ID, URL offset, size flags, fraction, main, year, month, day
	static final String URL_FILE = "urls";                       // the URLs, in URL ID order
	static final String POSITIONS_INDEX1_FILE = "positionsIndex1"; // URL ID, first record in positionsIndex2
	static final String POSITIONS_INDEX2_FILE = "positionsIndex2"; // keyword ID, first record in positions; per URL
	static final String POSITIONS_FILE = "positions";            // word positions, per URL and keyword
	static final String SETTINGS_FILE = "settings.properties";   // sectionsSize

	DB keywordDB;
	DB keywordIndex2DB;
	DB SBKPostingsDB;
	DB URLIndexDB;
	DB URLDB;
	DB positionsByURLIndex1DB;
	DB positionsByURLIndex2DB;
	DB positionsByURLDB;
	Settings settings = new Settings();

	void open(String baseDirectoryPath) {
		File folder = new File(baseDirectoryPath);
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, SETTINGS_FILE))) {
			properties.load(in);
		} catch (IOException e) {
			// no settings file: an index without sections
		}
		settings.sectionsSize = General.stringToInt(properties.getProperty("sectionsSize", "0"));

		keywordDB = new DB(new File(folder, KEYWORD_FILE), 1);
		keywordIndex2DB = new DB(new File(folder, KEYWORD_INDEX_FILE), 16);
		SBKPostingsDB = new DB(new File(folder, POSTINGS_FILE), 8 + settings.sectionsSize);
		URLIndexDB = new DB(new File(folder, URL_INDEX_FILE), 32);
		URLDB = new DB(new File(folder, URL_FILE), 1);
		positionsByURLIndex1DB = new DB(new File(folder, POSITIONS_INDEX1_FILE), 8);
		positionsByURLIndex2DB = new DB(new File(folder, POSITIONS_INDEX2_FILE), 8);
		positionsByURLDB = new DB(new File(folder, POSITIONS_FILE), 4);
	}

	/**
	 * Adds to out, as KeywordDetails in keyword order, each index keyword at least minKeywordLength
	 * long that matches wildcard, at most maxCount of them.
	 */
	boolean getKeywordsFromWildcardString(String wildcard, int minKeywordLength, int maxCount, List out) {
		String wildcardLowerCase = KeywordDetails.toLowerCaseASCII(wildcard);

		for (int row = 0; row < keywordIndex2DB.getSize() && out.size() < maxCount; row++) {
			KeywordDetails keywordDetails = new KeywordDetails();
			keywordDetails.readAt(this, row);
			if (keywordDetails.keyword.length() >= minKeywordLength &&
				Str.compareStringWithWildcardString(keywordDetails.keyword, wildcardLowerCase)) {
				out.add(keywordDetails);
			}
		}

		return true;
	}

	/**
	 * The name in names of the record of index whose key is id, as UTF-8 bytes one per char.
	 */
	static boolean searchFindStringNameFromId(DB index, DB names, int id, Str out, boolean bUTF8) {
		IndexPosInfo pos = new IndexPosInfo();

		if (!searchFindPosIn24_32Index(index, id, pos)) {
			return false;
		}
		out.s = names.getText(pos, StandardCharsets.ISO_8859_1);
		return true;
	}

	static boolean searchFindPosIn24_32Index(DB index, int key, IndexPosInfo out) {
		return searchFindPosIn24_32IndexEx(index, out, key, 0, index.getSize() - 1, new Int());
	}

	/**
	 * Searches the records first..last of index for key; found gets the record's index.
	 */
	static boolean searchFindPosIn24_32IndexEx(DB index, IndexPosInfo out, int key, int first, int last, Int found) {
		found.i = General.binarySearch(first, last, row -> Integer.compare(index.getNumber(row, 0, 4), key));
		if (found.i < 0) {
			return false;
		}
		getPosAt(index, found.i, out);
		return true;
	}

	/**
	 * startPos is the start of record row, endPos the next record's start, or -1 for the last one.
	 */
	static void getPosAt(DB index, int row, IndexPosInfo out) {
		out.startPos = index.getNumber(row, 4, 4);
		out.endPos = row + 1 < index.getSize() ? index.getNumber(row + 1, 4, 4) : -1;
	}
}
