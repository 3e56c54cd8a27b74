package com.selbebex.search;

/**
 * Carries the same size and date fields as URLIndexRecord, plus a position range.
 */
public class URLIndexInfo {
	int startPos;
	int endPos;
	int sizeFlags;
	int sizeFraction; // 0 if bytes, 10^3 if kB, etc.
	int sizeMain;     // 1 (single), 7 (a-g), etc.
	int dateYear;
	int dateMonth;
	int dateDay;
}
