package com.selbebex.search;

public class URLIndexRecord extends Record {
	int sizeFlags;
	int sizeFraction; // 0 if bytes, 10^3 if kB, etc.
	int sizeMain;     // 1 (single), 7 (a-g), etc.
	int dateYear;
	int dateMonth;
	int dateDay;
	int data24;
	int data32;

	@Override
	int compare(Record rec, int compareMethod)
	{
		// Orders by data24 only and ignores compareMethod. rec must be a URLIndexRecord, or the
		// cast throws.
		return data24 - ((URLIndexRecord)rec).data24;
	}
	
}
