package com.selbebex.search;

/**
 * A keyword of a phrase while its positions in one URL are scanned.
 */
class SingleExpressionInfo {
	int keywordID;
	IndexPosInfo keywordInfo = new IndexPosInfo();
	int currentPos;
	int currentValue;
	PositionRecord rec = new PositionRecord();
}
