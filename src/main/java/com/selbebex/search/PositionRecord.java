package com.selbebex.search;

/**
 * A record of positionsByURLDB: one word position.
 */
class PositionRecord extends Record {
	int value;

	int getValue() {
		return value;
	}

	@Override
	int compare(Record rec, int compareMethod) {
		return value - ((PositionRecord)rec).value;
	}
}
