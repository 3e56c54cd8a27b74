package com.selbebex.search;

/**
 * Base of the records of an index file, which DB.getAt fills.
 */
abstract class Record {
	abstract int compare(Record rec, int compareMethod);
}
